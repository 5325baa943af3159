/*
 * Loads the events returned by EventApi.getMyEvents, sorts them and shows them in one RecyclerView
 * split into past and upcoming groups by separator rows. A tapped event opens by id, and the
 * create button opens the editor. onStart calls loadEvents on every start. Its success callback
 * parses the JSON with Gson and hands the list to showEvents, which builds the row list and the
 * separator positions for the adapter. The progress bar is shown before each request and hidden in
 * both the success and the finish callbacks, and a retry repeats the whole load.
 */
package com.galvalin.guidefinder.android.screens.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DateConverter;
import unnamed.ListDividerItemDecoration;
import unnamed.ErrorDialogHandler;
import unnamed.EventApi;
import unnamed.EventListAdapter;
import unnamed.MyEventsActivityViews;

public class MyEventsActivity extends ActionBarActivity implements EventListAdapter.OnEventClickListener {

    /**
     * Created in onCreate after setContentView; every later method reads the toolbar, list, create
     * button, progress bar and empty text from it.
     */
    private MyEventsActivityViews views;
    /**
     * One adapter is kept for the activity's life; each load replaces its contents through
     * setEvents rather than creating a new adapter.
     */
    private EventListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events);
        views = new MyEventsActivityViews(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        views.recyclerView.addItemDecoration(new ListDividerItemDecoration(this, 1));
        // Starts with no rows and no separators; the first successful load fills it.
        adapter = new EventListAdapter(this, new ArrayList<Event>(), new HashSet<Integer>(), this);
        views.recyclerView.setAdapter(adapter);

        views.createEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyEventsActivity.this, EventEditActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // reload each time, the events may have changed on the event or edit screens
        loadEvents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setLoading(boolean isLoading) {
        views.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void loadEvents() {
        setLoading(true);
        EventApi.getInstance(this).getMyEvents(true, ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        setLoading(false);
                        // Gson needs the TypeToken to keep the List<Event> element type, which
                        // erasure would otherwise drop.
                        List<Event> events = new Gson().fromJson(response, new TypeToken<List<Event>>() {}.getType());
                        showEvents(events);
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoading(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        // Starts a fresh request with a new handler, so the progress bar is shown
                        // again.
                        loadEvents();
                    }
                }));
    }

    private void showEvents(List<Event> events) {
        Collections.sort(events);

        // separators between the upcoming and the past events
        List<Event> items = new ArrayList<>();
        Set<Integer> separatorPositions = new HashSet<>();
        DateTime today = DateConverter.today();
        // Null until the first event, so the first event always gets a separator; after that a
        // separator is inserted each time the past or upcoming state changes from one event to the
        // next.
        Boolean lastPast = null;
        for (Event event : events) {
            // An event whose start date is not before today counts as upcoming.
            boolean past = DateConverter.parseIsoDate(event.getDateFrom()).isBefore(today);
            if (lastPast == null || lastPast != past) {
                Event separator = new Event();
                separator.setSeparatorTitle(getString(past ? R.string.my_events_past : R.string.my_events_upcoming));
                // The separator's index is the size of items before it is added. For example,
                // sorted events [past A, past B, upcoming C] give items [past header, A, B,
                // upcoming header, C] and positions {0, 3}.
                separatorPositions.add(items.size());
                items.add(separator);
                lastPast = past;
            }
            items.add(event);
        }

        adapter.setEvents(items, separatorPositions);
        // Tested on events, not items, so the empty text shows only when the reply held no events;
        // items is then empty too.
        views.emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEventClick(Event event, int position) {
        // Only the event's id is passed on.
        Intent intent = new Intent(this, EventActivity.class);
        intent.putExtra("extra_event_id", event.getId());
        startActivity(intent);
    }
}

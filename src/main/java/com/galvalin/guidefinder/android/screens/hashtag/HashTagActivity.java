/*
 * Shows featured hashtags in a RecyclerView. After searchEvents runs for a hashtag, the same
 * RecyclerView switches to the matching events from today to one year ahead. Which adapter is
 * installed is the only record of which list is shown: back and the up button return from the
 * results to the hashtag adapter and restore its title, and they leave the screen only from the
 * hashtag list. A search shows the progress bar, parses the JSON reply with Gson, sorts it and
 * installs a new EventListAdapter whose clicks open the event by id.
 */
package com.galvalin.guidefinder.android.screens.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import unnamed.DateConverter;
import unnamed.ErrorDialogHandler;
import unnamed.EventApi;
import unnamed.EventListAdapter;
import unnamed.HashTagAdapter;
import unnamed.HashTagViews;
import unnamed.StartScreenManager;

public class HashTagActivity extends ActionBarActivity implements EventListAdapter.OnEventClickListener {

    private HashTagViews views;
    /**
     * Created once and reused, so onBackPressed can compare the RecyclerView's adapter to it by
     * identity to tell which list is shown.
     */
    private HashTagAdapter hashTagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag);
        views = new HashTagViews(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The adapter gets the screen width in pixels and the featured tags from the start info
        // that StartScreenManager holds.
        hashTagAdapter = new HashTagAdapter(this, metrics.widthPixels,
                StartScreenManager.getInstance(getApplicationContext()).getStartInfoLoader().getData().getFeaturedTags());
        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        views.recyclerView.setAdapter(hashTagAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed, so the up arrow also leaves the search results first
            // instead of finishing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // from the search results back to the hashtags
        if (views.recyclerView.getAdapter() != hashTagAdapter) {
            views.recyclerView.setAdapter(hashTagAdapter);
            setTitle(R.string.start_tour_specials);
        } else {
            super.onBackPressed();
        }
    }

    private void setLoading(boolean isLoading) {
        views.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Public, so code outside this class can start a search; hashTagId is kept for the retry and
     * later used as the screen title.
     */
    public void searchEvents(final String hashTagId) {
        setLoading(true);
        DateTime today = DateConverter.today();
        // The range runs from today to the same day one year later, both as ISO date strings.
        EventApi.getInstance(this).searchEvents(hashTagId, DateConverter.formatIsoDate(today), DateConverter.formatIsoDate(today.plusYears(1)),
                ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCached) {
                        setLoading(false);
                        List<Event> events = new Gson().fromJson(response, new TypeToken<List<Event>>() {}.getType());
                        Collections.sort(events);
                        // The title changes only once results arrive, so a failed search keeps the
                        // hashtag list and its title.
                        setTitle(hashTagId);
                        // Each search gets a new adapter with an empty separator set, so the
                        // results show without section rows; this activity receives the clicks.
                        views.recyclerView.setAdapter(new EventListAdapter(HashTagActivity.this, events, new HashSet<Integer>(), HashTagActivity.this));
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
                        // Repeats the search for the same hashtag.
                        searchEvents(hashTagId);
                    }
                }));
    }

    @Override
    public void onEventClick(Event event, int position) {
        Intent intent = new Intent(this, EventActivity.class);
        intent.putExtra("extra_event_id", event.getId());
        startActivity(intent);
    }
}

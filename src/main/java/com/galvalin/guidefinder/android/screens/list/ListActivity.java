/*
 * Shows the map screen's search as a list of guides and events, sorted by distance from the search
 * location. All search state lives in the SearchController singleton. onCreate inits it with this
 * screen's search drawer, onStart registers this activity as listener and runs a search, onPause
 * saves the criteria, and onStop passes the stop on. Results arrive in onResultsReady, which
 * refills the shared item list in place and notifies the adapter. Item taps open a guide profile
 * or an event, and calendar taps open the guide calendar.
 */
package com.galvalin.guidefinder.android.screens.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.screens.DrawerActivity;
import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.map.models.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DistanceComparator;
import unnamed.ListDividerItemDecoration;
import unnamed.GuideEventAdapter;
import unnamed.ListViewHolder;
import unnamed.SearchController;
import unnamed.StartScreenManager;

public class ListActivity extends DrawerActivity implements SearchController.SearchListener,
        GuideEventAdapter.ItemSelectionListener, GuideEventAdapter.CalendarSelectionListener {

    public boolean drawerEnabled = true;

    private ListViewHolder views;
    /**
     * Event read from extra_event, null when none was passed; onStart tells the controller whether
     * one is present.
     */
    private Event event;
    /**
     * The same list object is handed to the adapter, so it has to be changed in place, not
     * replaced.
     */
    private List<ObjectWithLocation> items = new ArrayList<ObjectWithLocation>();
    private GuideEventAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        startScreenManager = StartScreenManager.getInstance(getApplicationContext());
        initDrawer();

        views = new ListViewHolder(this);
        event = getIntent().getParcelableExtra("extra_event");
        views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        views.recyclerView.addItemDecoration(new ListDividerItemDecoration(this, 1));
        adapter = new GuideEventAdapter(this, items, this, this);
        views.recyclerView.setAdapter(adapter);

        // continues with the criteria of the map
        SearchController.getInstance().init(this, views.searchDrawer.getRootView(), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes search mode 0 and the event flag on every start; the search runs right away
        // because a list has no map to wait for.
        SearchController.getInstance().onStart(this, views.searchDrawer.getRootView(), this, 0, event != null, false);
        SearchController.getInstance().search(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on pause so the criteria are kept when another screen takes over the shared
        // controller.
        SearchController.getInstance().onSaveState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SearchController.getInstance().onStop(this);
    }

    @Override
    public void onDrawerHidden() {
        SearchController.getInstance().setVisible(true);
    }

    public void openSearch(int mode) {
        // Refreshes the controller for the given mode, then searches again with the updated
        // criteria.
        SearchController.getInstance().refresh(mode, false);
        SearchController.getInstance().search(this);
    }

    @Override
    public void onSearchStarted(Criteria criteria, boolean facebookRequired) {
        setProgressVisible(true);
    }

    @Override
    public void onSearchCriteria(Criteria criteria) {
        // Criteria without results only end the loading state; the list keeps its previous rows.
        setProgressVisible(false);
    }

    @Override
    public void onResultsReady(List<ObjectWithLocation> results) {
        setProgressVisible(false);
        Criteria criteria = SearchController.getInstance().getCriteria();
        items.clear();
        items.addAll(results);
        // Sorted by distance from the criteria's latitude and longitude, read when the results
        // arrive.
        Collections.sort(items, new DistanceComparator(criteria.getLatitude(), criteria.getLongitude()));
        // A full refresh, because the whole contents were replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchReset() {
    }

    @Override
    public void onDrawerOpen() {
    }

    @Override
    public void onDrawerClose() {
    }

    @Override
    public void onItemSelected(ObjectWithLocation object) {
        // Guides open through MapActivity.openGuide, so the search start date and the event travel
        // along; any other object is treated as an Event and opened by id.
        if (object instanceof GuideProfile) {
            MapActivity.openGuide(this, GuideProfileActivity.class, ((GuideProfile) object).getId(), event);
        } else {
            Intent intent = new Intent(this, EventActivity.class);
            intent.putExtra("extra_event_id", ((Event) object).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onCalendarSelected(String id) {
        // The calendar gets the same guide id, search start date and event as the profile.
        MapActivity.openGuide(this, GuideCalendarActivity.class, id, event);
    }
}

/*
 * Shows search results from the SearchController singleton as clustered markers on a Google map,
 * with an info panel for a tapped guide or event. When the snow toggle is on, it also draws a
 * weather tile overlay chosen from a layer pager. The map arrives asynchronously, so map stays
 * null until onMapReady: searches and camera moves wait for it, and onMapReady runs the first
 * search. updateTileOverlay rebuilds the overlay from layerType, timeStep, timePeriod, metaData
 * and the toggle, and it is called whenever any of these change, including from a broadcast
 * receiver that is registered in onStart and unregistered in onStop.
 */
package com.galvalin.guidefinder.android.screens.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.MetGisParameter;
import com.galvalin.guidefinder.android.models.MetgisTmsMetaData;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.screens.DrawerActivity;
import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.list.ListActivity;
import com.galvalin.guidefinder.android.screens.map.models.Criteria;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;

import unnamed.ClusterMarkerRenderer;
import unnamed.ImageLoader;
import unnamed.LayerPagerAdapter;
import unnamed.LocationHelper;
import unnamed.MapMarkerItem;
import unnamed.MapViews;
import unnamed.MetGisBaseFragment;
import unnamed.MetGisDefaultFragment;
import unnamed.SearchController;
import unnamed.SnowTileProvider;
import unnamed.StartScreenManager;
import unnamed.WeatherTileProvider;

public class MapActivity extends DrawerActivity implements SearchController.SearchListener,
        MetGisDefaultFragment.IDefaultMetGisFragmentListener, OnMapReadyCallback, LocationHelper.OnLocationListener {

    private MapViews views;
    /**
     * Search mode from the SEARCH_MODE extra, 0 when absent; it is passed to the controller on
     * each start.
     */
    private int mode;
    /**
     * Event from extra_event, null unless one was passed; it is forwarded to the list, guide
     * profile and calendar screens.
     */
    private Event event;
    /**
     * Optional forecast item from the intent; when present, the snow layer starts switched on, and
     * it also feeds the default time period and the layer pager.
     */
    private ForecastResponse.ForecastItem forecastItem;
    private GoogleMap map;
    private ClusterManager<MapMarkerItem> clusterManager;
    private ClusterMarkerRenderer renderer;
    private LocationHelper locationHelper;
    private LayerPagerAdapter layerAdapter;
    /**
     * The current layer: FreshSnow uses the snow tile provider, and every other type needs
     * metaData first.
     */
    private MetGisParameter.Type layerType = MetGisParameter.Type.FreshSnow;
    private MetgisTmsMetaData metaData;
    private TileOverlay tileOverlay;
    /**
     * The chosen time step; 0 means none is chosen, and the overlay then uses the metadata's
     * default step.
     */
    private int timeStep;
    private String timePeriod;

    /**
     * Handles action.parameter.changed broadcasts while the activity is started.
     */
    private BroadcastReceiver parameterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current value serves as the default, so a broadcast without a time step keeps
            // the old one.
            timeStep = intent.getIntExtra("extra.timestep", timeStep);
            if (intent.hasExtra("extra.timeperiod")) {
                // The period is replaced only when the extra is present.
                timePeriod = intent.getStringExtra("extra.timeperiod");
            }
            updateTileOverlay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        startScreenManager = StartScreenManager.getInstance(getApplicationContext());
        initDrawer();

        views = new MapViews(this);
        mode = getIntent().getIntExtra("SEARCH_MODE", 0);
        event = getIntent().getParcelableExtra("extra_event");
        forecastItem = getIntent().getParcelableExtra("extra_forecast_item");
        // Derived from forecastItem, which may be null.
        timePeriod = MetgisTmsMetaData.getDefaultTimePeriod(forecastItem);

        // The last argument is true only on a fresh start, not when the activity is recreated from
        // saved state.
        SearchController.getInstance().init(this, views.searchDrawer.getRootView(), savedInstanceState == null);
        locationHelper = new LocationHelper(this);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        layerAdapter = new LayerPagerAdapter(getSupportFragmentManager(), forecastItem);
        views.layerViewPager.setAdapter(layerAdapter);
        views.layerTabLayout.setViewPager(views.layerViewPager);
        views.layerTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index is used directly as an index into MetGisParameter.Type.values(),
                // so the pager's pages must follow the enum's order.
                layerType = MetGisParameter.Type.values()[position];
                updateTileOverlay();
                ((MetGisBaseFragment) layerAdapter.getCachedPage(position)).reload();
            }
        });

        // Shown only when the snow finder is active.
        views.snowLayerToggle.setVisibility(startScreenManager.isSnowFinderActive() ? View.VISIBLE : View.GONE);
        views.snowLayerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The layer menu is visible exactly while the layer is switched on.
                views.layerMenu.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                updateTileOverlay();
            }
        });
        // Set after the listener is attached, so with a forecast item this call fires it and shows
        // the layer menu; the overlay still waits, because map is null this early.
        views.snowLayerToggle.setChecked(forecastItem != null);

        views.myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The found location comes back through onLocation, which moves the camera.
                locationHelper.requestLocation(MapActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so time parameter broadcasts are handled only
        // while the screen is started.
        registerReceiver(parameterReceiver, new IntentFilter("action.parameter.changed"));
        locationHelper.setListener(this);
        SearchController.getInstance().onStart(this, views.searchDrawer.getRootView(), this, mode, event != null, false);
        // Before the map is ready the search is skipped; onMapReady runs it instead.
        if (map != null) {
            SearchController.getInstance().search(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // saved before the next screen starts, which continues with these criteria
        SearchController.getInstance().onSaveState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(parameterReceiver);
        locationHelper.disconnect();
        SearchController.getInstance().onStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 with a granted first result is handled; a denial or an empty
        // result array changes nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationHelper.onPermissionGranted(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_list) {
            Intent intent = new Intent(this, ListActivity.class);
            // The list screen reads extra_event, so the event carries over to it.
            intent.putExtra("extra_event", event);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The cluster manager receives camera changes and marker clicks, and the renderer both
        // draws the markers and handles taps on single items.
        clusterManager = new ClusterManager<MapMarkerItem>(this, map);
        renderer = new ClusterMarkerRenderer(this, map, clusterManager);
        clusterManager.setRenderer(renderer);
        clusterManager.setOnClusterItemClickListener(renderer);
        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the bare map clears the marker selection.
                renderer.deselectMarker(true);
            }
        });
        // The first point where the overlay can be drawn, since every earlier call returned early
        // without a map.
        updateTileOverlay();
        SearchController.getInstance().search(this);
    }

    @Override
    public void onDrawerHidden() {
        SearchController.getInstance().setVisible(true);
    }

    public void switchSearchMode(int mode) {
        SearchController.getInstance().refresh(mode, false);
        SearchController.getInstance().search(this);
    }

    @Override
    public void onSearchStarted(Criteria criteria, boolean facebookRequired) {
        setProgressVisible(true);
        // Old markers are cleared and reclustered at once, so stale results disappear while the
        // new search runs.
        clusterManager.clearItems();
        clusterManager.cluster();
        // Moves to the criteria location only if the map is ready.
        moveCamera(criteria.getLatitude(), criteria.getLongitude());
    }

    @Override
    public void onSearchCriteria(Criteria criteria) {
        setProgressVisible(false);
    }

    @Override
    public void onResultsReady(List<ObjectWithLocation> results) {
        setProgressVisible(false);
        // Each result set replaces the previous markers instead of adding to them.
        clusterManager.clearItems();
        for (ObjectWithLocation result : results) {
            clusterManager.addItem(new MapMarkerItem(result));
        }
        clusterManager.cluster();
    }

    @Override
    public void onSearchReset() {
        // A reset hides both info panels.
        hideGuideInfo();
        hideEventInfo();
    }

    @Override
    public void onDrawerOpen() {
        // Null before onMapReady, while the drawer can already be opened.
        if (renderer != null) {
            renderer.deselectMarker(true);
        }
    }

    @Override
    public void onDrawerClose() {
    }

    @Override
    public void onLocation(Location location) {
        moveCamera(location.getLatitude(), location.getLongitude());
    }

    private void moveCamera(double latitude, double longitude) {
        // before onMapReady there is no map yet; its first search moves the camera
        if (map != null) {
            // A fixed zoom level of 9 is used for both search moves and location moves.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 9));
        }
    }

    public void showObjectInfo(ObjectWithLocation object) {
        // The list item height serves as both width and height of the guide image and is also
        // passed to the event panel.
        int size = (int) getResources().getDimension(R.dimen.list_item_height);
        if (object instanceof GuideProfile) {
            final GuideProfile profile = (GuideProfile) object;
            // Only one panel shows at a time: showing a guide hides the event panel, and showing
            // an event hides the guide panel.
            hideEventInfo();
            new ImageLoader(this, ImageLoader.ImageType.CIRCULAR_GUIDE, size, size, views.guideInfoViews.profileImage, profile.getProfileImagelink(), true).load();
            views.guideInfoViews.nameText.setText(profile.getName());
            views.guideInfoViews.baselineText.setText(profile.getBaselineText());
            views.guideInfoViews.cityText.setText(profile.getHomeTown());
            // Any availability other than Available and NotAvailable gets the unknown styling.
            switch (profile.getAvailability()) {
                case Available:
                    views.guideInfoViews.calendarButton.setBackgroundResource(R.drawable.button_background_list_available);
                    views.guideInfoViews.availabilityMark.setBackgroundColor(ContextCompat.getColor(this, R.color.available));
                    break;
                case NotAvailable:
                    views.guideInfoViews.calendarButton.setBackgroundResource(R.drawable.button_background_list_not_available);
                    views.guideInfoViews.availabilityMark.setBackgroundColor(ContextCompat.getColor(this, R.color.not_available));
                    break;
                default:
                    views.guideInfoViews.calendarButton.setBackgroundResource(R.drawable.button_background_list_unknown);
                    views.guideInfoViews.availabilityMark.setBackgroundColor(ContextCompat.getColor(this, R.color.unknown));
                    break;
            }
            views.guideInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGuide(MapActivity.this, GuideProfileActivity.class, profile.getId(), event);
                }
            });
            views.guideInfoViews.calendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGuide(MapActivity.this, GuideCalendarActivity.class, profile.getId(), event);
                }
            });
            views.guideInfo.setVisibility(View.VISIBLE);
        } else if (object instanceof Event) {
            final Event ev = (Event) object;
            hideGuideInfo();
            SparseArray<SportActivity> activityById = new SparseArray<>();
            // Builds an id-to-activity lookup from the start info each time an event is shown; ids
            // are cast to int for the SparseArray keys.
            for (SportActivity activity : startScreenManager.getStartInfoLoader().getData().getActivities()) {
                activityById.put((int) activity.getId(), activity);
            }
            views.eventInfoViews.bind(this, ev, activityById, size);
            views.eventInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapActivity.this, EventActivity.class);
                    intent.putExtra("extra_event_id", ev.getId());
                    startActivity(intent);
                }
            });
            views.eventInfo.setVisibility(View.VISIBLE);
        }
    }

    // guide profile or calendar for the search dates; with an event in invite mode
    public static void openGuide(Activity activity, Class<?> target, String guideId, Event event) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("extra_guide_id", guideId);
        // The start date is read from the controller's current criteria at call time.
        intent.putExtra("extra_start_date", SearchController.getInstance().getCriteria().getDateFrom());
        intent.putExtra("extra_event", event);
        activity.startActivity(intent);
    }

    public void hideGuideInfo() {
        views.guideInfo.setVisibility(View.GONE);
    }

    public void hideEventInfo() {
        views.eventInfo.setVisibility(View.GONE);
    }

    public void setMetGisMetaData(MetgisTmsMetaData metaData) {
        this.metaData = metaData;
        // The overlay is rebuilt so that weather layers waiting for metadata can appear.
        views.providerText.setText(metaData.getAttribution());
        updateTileOverlay();
    }

    private void updateTileOverlay() {
        // The old overlay is always removed first, so turning the toggle off or changing the layer
        // never leaves two overlays.
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        if (map == null || !views.snowLayerToggle.isChecked()) {
            return;
        }
        if (layerType == MetGisParameter.Type.FreshSnow) {
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new SnowTileProvider(this, layerType, timePeriod)));
        } else if (metaData != null) {
            // With timeStep 3 the provider gets 3; with timeStep 0 it gets
            // metaData.getDefaultTimestep().
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(
                    new WeatherTileProvider(this, layerType, isTimeStepEnabled() ? timeStep : metaData.getDefaultTimestep())));
        }
        views.legendImage.setImageResource(layerType.getLegendResId());
    }

    @Override
    public boolean isTimeStepEnabled() {
        // Any positive step counts as chosen; 0, the initial value, does not.
        return timeStep > 0;
    }

    @Override
    public int getSelectedTimeStep() {
        return timeStep;
    }
}

/*
 * End-to-end Robolectric tests against a local server. Each test opens the map through the start
 * screen with openMap and then exercises one feature: the combined guides-and-tours mode,
 * switching modes from the menu in place, the guide card's calendar, the list sorted by distance,
 * and picking a place by name. Helpers capture the GoogleMap, turn markers into sorted position
 * strings and list rows into ordered names, and poll through ServerSupport.await or awaitStep
 * until the screen matches. Some tests start the server again from a copy of its seed data with
 * the snow finder switched off, which changes the menu entries the start screen offers.
 * SearchController's shared criteria and the renderer's private count views are read directly to
 * check state the screens don't expose.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.list.ListActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.map.models.Criteria;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import unnamed.ClusterMarkerRenderer;
import unnamed.SearchController;
import unnamed.StartScreenManager;

/** Jobs 6 to 10: mode 3, the menu's mode switch on the map, the card's calendar, the list sorted by distance, picking a place by name. */
@RunWith(RobolectricTestRunner.class)
public class SearchModesListPlaceJobTest {

    @Before
    public void setUp() throws Exception {
        // This starts the server with its seed data; tests that need the snow finder off call
        // startServerWithoutSnowFinder, which starts it again with other data.
        ServerSupport.start();
    }

    // the server without the snow finder: the menu offers Find guide and Find events instead of Find guides & tours
    private void startServerWithoutSnowFinder() throws Exception {
        // The edited copy goes into a temp file that is deleted when the JVM exits, so the seed
        // file itself is never changed.
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // The replace matches only this exact text, with one space after the colon; if the seed is
        // formatted any other way the flag stays true.
        Files.write(data.toPath(), seed.replace("\"isSnowFinderActive\": true", "\"isSnowFinderActive\": false").getBytes(StandardCharsets.UTF_8));
        // The data path is passed through a system property and cleared in finally, so it can't
        // leak into a later start even if this one throws.
        System.setProperty("guidefinder.server.data", data.getPath());
        try {
            ServerSupport.start();
        } finally {
            System.clearProperty("guidefinder.server.data");
        }
    }

    // the start screen loads its data, then its map button or menu item opens the map
    private ActivityController<MapActivity> openMap(int buttonId) throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.await("start data", new Callable<Boolean>() {
            public Boolean call() {
                return StartScreenManager.finished;
            }
        });
        // The button must be visible first, because which entries the start screen shows depends
        // on the server's snow finder flag.
        assertEquals(View.VISIBLE, start.findViewById(buttonId).getVisibility());
        start.findViewById(buttonId).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity, so tests can pause, stop and
        // restart the map around other screens.
        return Robolectric.buildActivity(MapActivity.class, intent).setup();
    }

    private GoogleMap map(MapActivity activity) {
        // A one-element array lets the anonymous callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idles the main looper so that a callback posted there has run before the map is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private List<String> positions(GoogleMap map) {
        List<String> positions = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            LatLng position = marker.getPosition();
            // Locale.ROOT keeps a dot as the decimal sign whatever the default locale; with four
            // decimals, a longitude of 13.055 becomes "13.0550".
            positions.add(String.format(Locale.ROOT, "%.4f,%.4f", position.latitude, position.longitude));
        }
        // Positions are sorted so the check does not depend on the order the map returns its
        // markers in.
        Collections.sort(positions);
        return positions;
    }

    private void awaitMarkers(final GoogleMap map, final String... expected) throws Exception {
        ServerSupport.await("markers at " + Arrays.toString(expected), new Callable<Boolean>() {
            public Boolean call() {
                // The expected positions are copied before sorting, so the caller's array stays as
                // it was passed.
                List<String> sorted = new ArrayList<String>(Arrays.asList(expected));
                Collections.sort(sorted);
                return positions(map).equals(sorted);
            }
        });
    }

    // the names the list shows, top to bottom (laid out tall enough for all rows)
    private List<String> listNames(ListActivity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        // A RecyclerView creates only the rows that fit, so a 480 by 10000 exact measure and
        // layout makes room for every row and getChildCount covers the whole list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 10000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = (TextView) rv.getChildAt(i).findViewById(R.id.tvName);
            // Rows without a tvName view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private void awaitList(final ListActivity list, final String... expected) throws Exception {
        ServerSupport.await("the list " + Arrays.toString(expected), new Callable<Boolean>() {
            public Boolean call() {
                // Unlike the marker check, the list check compares in order, because the sort
                // order is what is being tested.
                return listNames(list).equals(Arrays.asList(expected));
            }
        });
    }

    // the map's list action; the map pauses before and stops after the list starts, as on a device
    private ListActivity openList(ActivityController<MapActivity> mapController) {
        MapActivity map = mapController.get();
        shadowOf(map).clickMenuItem(R.id.action_list);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing the map before the list is built and stopping it afterwards gives the map its
        // lifecycle calls in the same order a device would.
        mapController.pause();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        mapController.stop();
        return list;
    }

    @Test
    public void theSnowCampaignsGuidesAndToursShowsBothOnOneMap() throws Exception {
        MapActivity activity = openMap(R.id.gfBtnFindGuideAndTours).get();
        GoogleMap map = map(activity);

        // six guides and the week's two events; the ski tour at Innsbruck and the snowshoe walk at Mayrhofen share their
        // guide's spot and show as one cluster marker each, counting one event and one guide available in that week
        awaitMarkers(map, "47.2692,11.4041", "47.1667,11.8667", "47.8095,13.0550", "47.1296,10.2683", "45.9237,6.8694", "46.4983,11.3548");
        // The four counts are events, available, not available and unknown; they match the
        // Innsbruck cluster of one event and one available guide.
        assertEquals(Arrays.asList("1", "1", "0", "0"), clusterCounts(activity));
    }

    // the counts (events, available, not available, unknown) the renderer drew on its last cluster icon
    private List<String> clusterCounts(MapActivity activity) throws Exception {
        // The renderer is a private field of MapActivity and its count views are private too, so
        // both are read through reflection.
        Field rendererField = MapActivity.class.getDeclaredField("renderer");
        rendererField.setAccessible(true);
        Object renderer = rendererField.get(activity);
        List<String> counts = new ArrayList<String>();
        for (String name : new String[] {"eventCountView", "availableCountView", "notAvailableCountView", "unknownCountView"}) {
            Field field = ClusterMarkerRenderer.class.getDeclaredField(name);
            field.setAccessible(true);
            TextView count = (TextView) field.get(renderer);
            // A hidden view is reported as "-", so it can't be confused with one that shows "0".
            counts.add(count.getVisibility() == View.VISIBLE ? count.getText().toString() : "-");
        }
        return counts;
    }

    @Test
    public void theMenusFindEventsAndFindGuideSwitchTheMapInPlace() throws Exception {
        startServerWithoutSnowFinder();
        MapActivity activity = openMap(R.id.itemFindGuide).get();
        GoogleMap map = map(activity);
        awaitMarkers(map, "47.2692,11.4041", "47.1667,11.8667", "47.8095,13.0550", "47.1296,10.2683", "45.9237,6.8694", "46.4983,11.3548");

        // Find events: this map searches events
        assertEquals(View.VISIBLE, activity.findViewById(R.id.itemFindEvents).getVisibility());
        activity.findViewById(R.id.itemFindEvents).performClick();
        // Find events leaves only the second of the two modes active in the shared criteria.
        assertArrayEquals(new boolean[] {false, true}, SearchController.getInstance().getCriteria().getActiveModes());
        // No activity was started, so the switch happened on the same map.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Find guide: the six guides again
        activity.findViewById(R.id.itemFindGuide).performClick();
        awaitMarkers(map, "47.2692,11.4041", "47.1667,11.8667", "47.8095,13.0550", "47.1296,10.2683", "45.9237,6.8694", "46.4983,11.3548");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theGuideCardsCalendarButtonOpensTheGuidesCalendar() throws Exception {
        startServerWithoutSnowFinder();
        MapActivity activity = openMap(R.id.itemFindGuide).get();
        GoogleMap map = map(activity);
        awaitMarkers(map, "47.2692,11.4041", "47.1667,11.8667", "47.8095,13.0550", "47.1296,10.2683", "45.9237,6.8694", "46.4983,11.3548");
        for (Marker marker : map.getMarkers()) {
            // The Tyrol-west marker is found by its latitude within 1e-4, the same precision the
            // position strings use.
            if (Math.abs(marker.getPosition().latitude - 47.1296) < 1e-4) {
                map.performMarkerClick(marker);
            }
        }
        View card = activity.findViewById(R.id.guideInfo);
        assertEquals("Thomas Steiner", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        card.findViewById(R.id.ibtnCalendar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideCalendarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("thomas-steiner", next.getStringExtra("extra_guide_id"));
        // The calendar opens at the default start day from Criteria.createDefault, not at some
        // other date.
        assertEquals(Criteria.createDefault(), next.getSerializableExtra("extra_start_date"));
    }

    @Test
    public void listShowsTheResultsByDistanceOpensThemAndSearchesFromTheDrawer() throws Exception {
        startServerWithoutSnowFinder();
        ActivityController<MapActivity> mapController = openMap(R.id.itemFindGuide);
        final GoogleMap map = map(mapController.get());
        ServerSupport.await("the server's guides", new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for six markers so the search results exist before the list is
                // opened.
                return map.getMarkers().size() == 6;
            }
        });

        // nearest to Innsbruck first
        ListActivity list = openList(mapController);
        awaitList(list, "Anna Berger", "Markus Hofer", "Peter Wallner", "Thomas Steiner", "Lisa Gruber", "Julia Moser");

        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        // The fifth row is Lisa Gruber in the expected order; a click on a row opens that guide's
        // profile.
        rv.getChildAt(4).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GuideProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lisa-gruber", next.getStringExtra("extra_guide_id"));
        // The calendar button inside a row opens the calendar instead of the profile.
        rv.getChildAt(0).findViewById(R.id.ibtnCalendar).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(GuideCalendarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("anna-berger", next.getStringExtra("extra_guide_id"));

        // the menu's Find events searches again in the list
        assertEquals(View.VISIBLE, list.findViewById(R.id.itemFindEvents).getVisibility());
        list.findViewById(R.id.itemFindEvents).performClick();
        // The same list reloads in place with the two events, and nothing new is started.
        awaitList(list, "First ski tour", "Snowshoe sunset walk");
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(list).getNextStartedActivity());
        // The second row is the snowshoe walk, which opens the event screen with its id.
        rv.getChildAt(1).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ev-snowshoe-full", next.getStringExtra("extra_event_id"));
    }

    // the places the drop-down under the field shows
    private List<String> shownPlaces(AutoCompleteTextView input) {
        List<String> shown = new ArrayList<String>();
        // The adapter can still hold items while the drop-down is closed, so only a showing popup
        // counts as shown places.
        if (input.isPopupShowing()) {
            for (int i = 0; i < input.getAdapter().getCount(); i++) {
                shown.add((String) input.getAdapter().getItem(i));
            }
        }
        return shown;
    }

    // task by task: a progress bar left spinning keeps an idling main looper busy for ever
    private static void awaitStep(String what, Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of a 10 ms sleep plus one main-looper task, roughly two seconds; the
        // sleeps give background work time to post its result, and the final check fails with the
        // name of what was awaited.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    private void awaitPlaces(final AutoCompleteTextView input, final String... expected) throws Exception {
        ServerSupport.await("the places " + Arrays.toString(expected), new Callable<Boolean>() {
            public Boolean call() {
                // the field waits for a pause in typing
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shownPlaces(input).equals(Arrays.asList(expected));
            }
        });
    }

    @Test
    public void aPlacePickedByNameBecomesTheSearchLocation() throws Exception {
        startServerWithoutSnowFinder();
        ActivityController<MapActivity> mapController = openMap(R.id.itemFindGuide);
        MapActivity activity = mapController.get();
        final GoogleMap map = map(activity);
        ServerSupport.await("the server's guides", new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 6;
            }
        });

        // the search panel's place button
        activity.findViewById(R.id.btnSearchLocation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class.getName(), request.intent.getComponent().getClassName());
        // The map starts the place screen for a result with code 1010, and the same request intent
        // is later used to deliver that result back.
        assertEquals(1010, request.requestCode);
        mapController.pause();
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, request.intent).setup().get();
        mapController.stop();

        // the screen in front is visible with the window focus and the field has the input focus, as on a device
        ViewRootImpl root = places.getWindow().getDecorView().getViewRootImpl();
        // AutoCompleteTextView opens its drop-down for filter results only when the view has focus
        // and its window has window focus, so both are set by hand here.
        root.dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        AutoCompleteTextView input = (AutoCompleteTextView) places.findViewById(R.id.etPlace);
        input.requestFocus();

        // typing lists the server's matching places under the field
        input.setText("innsbruck");
        // Both of the server's matches for "innsbruck" must appear, in this order.
        awaitPlaces(input, "Innsbruck, Austria", "Innsbruck Airport, Innsbruck, Austria");

        // an empty text asks the server nothing: the last answer stays, nothing is shown
        input.setText("");
        // Two seconds of looper time, then a real second for any background lookup to return, then
        // an idle to run what it posted, so a stray request would have shown up by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter still holds the two Innsbruck entries, yet the popup is closed.
        assertEquals(2, input.getAdapter().getCount());
        assertEquals(Arrays.asList(), shownPlaces(input));
        assertEquals(View.INVISIBLE, places.findViewById(R.id.progressBar).getVisibility());

        // with the server out of reach the list empties, and a picked place gets no coordinates: the screen stays
        String server = System.getProperty("guidefinder.server");
        // Port 1 on the loopback address is where the test expects no server, so the lookup fails.
        System.setProperty("guidefinder.server", "http://127.0.0.1:1");
        input.setText("salz");
        // The failed lookup empties the adapter.
        awaitStep("the failed lookup", () -> input.getAdapter().getCount() == 0);
        // The address is restored before typing again, so the next lookup reaches the server.
        System.setProperty("guidefinder.server", server);
        input.setText("salzburg");
        awaitPlaces(input, "Salzburg, Austria");
        // The drop-down list is captured once here and clicked for both picks below.
        ListView dropDown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The server is cut off only after the suggestions have arrived, so only the details
        // request fails.
        System.setProperty("guidefinder.server", "http://127.0.0.1:1");
        dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
        awaitStep("the failed details", () -> places.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        // A failed details lookup keeps the place screen open rather than returning a place
        // without coordinates.
        assertFalse(places.isFinishing());
        System.setProperty("guidefinder.server", server);

        // picking a place returns its coordinates
        input.setText("salzburg");
        awaitPlaces(input, "Salzburg, Austria");
        dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
        final PlaceAutocompleteActivity finishing = places;
        ServerSupport.await("the place's coordinates", new Callable<Boolean>() {
            public Boolean call() {
                // Finishing is the sign that the screen has set its result.
                return finishing.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        Intent data = shadowOf(places).getResultIntent();
        assertEquals("Salzburg, Austria", data.getStringExtra("extra_name"));
        assertEquals(47.8095, data.getDoubleExtra("extra_lat", 0), 1e-6);
        assertEquals(13.055, data.getDoubleExtra("extra_lon", 0), 1e-6);
        // the request carried the manifest's Places key, which the app masks in its log
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains("details/json?key=<key>&placeid=")));

        // back on the map the search is set to Salzburg
        mapController.restart();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        mapController.resume();
        // The returned coordinates are now the shared search location.
        assertEquals(47.8095, SearchController.getInstance().getCriteria().getLatitude(), 1e-6);
        assertEquals(13.055, SearchController.getInstance().getCriteria().getLongitude(), 1e-6);
    }
}

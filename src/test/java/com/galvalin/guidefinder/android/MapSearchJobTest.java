/*
 * Tests the map screen in both modes the start screen opens: guide search and event search.
 * openMap waits for the start screen to finish loading, presses a button and builds MapActivity
 * from the recorded intent. map obtains the GoogleMap through its async callback, and markerAt
 * polls the map's markers for one at given coordinates. The tests filter guides by activity,
 * narrow events by date range, tap a marker to show its info card, and tap the card to open the
 * profile or event screen. They also stop the server to check the cached search and the
 * no-connection dialog.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import server.ReplacementServer;
import unnamed.StartScreenManager;

/** Jobs 6 and 7: the start screen opens the map, the search runs against the server, a marker shows the card, the card opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchJobTest {

    /**
     * Kept so a test can stop the server and make the next search fail.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerSupport.start();
    }

    // the start screen loads its data, then its map button opens the map in the given mode
    private MapActivity openMap(int buttonId) throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.await("start data", new Callable<Boolean>() {
            public Boolean call() {
                return StartScreenManager.finished;
            }
        });
        start.findViewById(buttonId).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the recorded intent keeps the mode that the button chose.
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /**
     * Obtains the map without waiting on the server: getMapAsync delivers through a callback, and
     * idling the main looper runs it. The result is null if the callback has not run by then.
     */
    private GoogleMap map(MapActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private Marker markerAt(final GoogleMap map, final double lat, final double lon) throws Exception {
        final Marker[] found = new Marker[1];
        // Polls because markers appear only after the search answers. A marker matches when both
        // coordinates are within 1e-4 degrees, which absorbs rounding in the stored positions; if
        // several match, the last one wins.
        ServerSupport.await("a marker at " + lat + "," + lon, new Callable<Boolean>() {
            public Boolean call() {
                for (Marker marker : map.getMarkers()) {
                    LatLng position = marker.getPosition();
                    if (Math.abs(position.latitude - lat) < 1e-4 && Math.abs(position.longitude - lon) < 1e-4) {
                        found[0] = marker;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void guideMapFiltersTheServersGuidesByActivityAndOpensAProfile() throws Exception {
        final MapActivity activity = openMap(R.id.gfBtnFindGuide);
        final GoogleMap map = map(activity);

        // the search starts around the default location, Innsbruck, with all six of the server's guides
        ServerSupport.await("the server's guides", new Callable<Boolean>() {
            public Boolean call() {
                // The search is unfiltered, so one marker appears per guide returned.
                return map.getMarkers().size() == 6;
            }
        });
        // The progress bar is hidden once the results are drawn.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The camera target is the default location, since the test gives no device location.
        assertEquals(47.267339, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(11.473257, map.getCameraPosition().target.longitude, 1e-6);

        // the drawer's second availability toggle, checked, draws its indicator within itself
        View notAvailable = activity.findViewById(R.id.btnNotAvailable);
        // indicatorDrawable is a private field read through reflection. Its right bound equal to
        // the view's width means the indicator does not spill past the toggle.
        assertEquals(notAvailable.getWidth(), ((ShapeDrawable) ReflectionHelpers.getField(notAvailable, "indicatorDrawable")).getBounds().right);

        // climbing only: Lisa Gruber (Salzburg) and Julia Moser (Chamonix)
        ViewGroup activities = (ViewGroup) activity.findViewById(R.id.activityContainer);
        // The activity chips are tagged with Long ids, and findViewWithTag compares with equals,
        // so the tag must be 4L; an Integer 4 would match nothing.
        activities.findViewWithTag(4L).performClick();
        // Chip choices take effect only when Apply runs a new search.
        activity.findViewById(R.id.btnApply).performClick();
        ServerSupport.await("the climbing guides", new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        // The result is unused; the call asserts that the second guide's marker is present, while
        // the other marker is tapped.
        markerAt(map, 45.9237, 6.8694);
        map.performMarkerClick(markerAt(map, 47.8095, 13.055));

        View card = activity.findViewById(R.id.guideInfo);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Lisa Gruber", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        // A tap on the card starts the profile screen for that guide, with the id passed as an
        // extra.
        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lisa-gruber", next.getStringExtra("extra_guide_id"));

        // offline, the search shows the cached answer: Lisa (free on weekends) stays available
        int available = ContextCompat.getColor(activity, R.color.available);
        // The card's availability mark is a plain ColorDrawable, so its color can be compared with
        // the resource color.
        assertEquals(available, ((ColorDrawable) card.findViewById(R.id.availabilityMark).getBackground()).getColor());
        server.stop();
        activity.findViewById(R.id.btnApply).performClick();
        // With the server stopped, Apply's search fails and shows the no-connection dialog.
        ServerSupport.await("the no-connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button closes the dialog and keeps the results already loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        map.performMarkerClick(markerAt(map, 47.8095, 13.055));
        // The same marker still shows available, so the card reads the earlier answer after the
        // failed search.
        assertEquals(available, ((ColorDrawable) card.findViewById(R.id.availabilityMark).getBackground()).getColor());
    }

    @Test
    public void noConnectionDialogShowsAgainAfterItsMapIsClosed() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ServerSupport.await("start data", () -> StartScreenManager.finished);
        // The server is stopped before the map opens, so the first search fails at once.
        server.stop();
        start.findViewById(R.id.gfBtnFindGuide).performClick();
        ActivityController<MapActivity> first = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        ServerSupport.await("the no-connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog firstDialog = ShadowAlertDialog.getLatestAlertDialog();
        // the map is closed while its dialog shows; the next map's failed search shows its own
        first.pause().stop().destroy();
        start.findViewById(R.id.gfBtnFindGuide).performClick();
        Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // The identity check ends the wait only on a new dialog, not on the first map's dialog.
        ServerSupport.await("the next map's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != firstDialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void eventMapShowsTheServersEventsInTheDateRangeAndOpensOne() throws Exception {
        // The events button opens the map in event mode, with a default date range of one week.
        final MapActivity activity = openMap(R.id.gfBtnFindGroupEvents);
        final GoogleMap map = map(activity);

        // the first week: the ski tour above Innsbruck (+3) and the snowshoe walk at Mayrhofen (+7)
        ServerSupport.await("the week's events", new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        // Both calls assert presence only; together with the count above, they fix which two
        // events are shown.
        markerAt(map, 47.1667, 11.8667);
        markerAt(map, 47.2692, 11.4041);

        // two weeks: the powder week at St. Anton (+10 to +12) as well
        activity.findViewById(R.id.btnDateEnd).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moves the end of the range to 14 days ahead.
        DateTime end = new DateTime().plusDays(14);
        // DatePickerDialog takes a zero-based month and Joda gives a one-based month, so a March
        // date passes 2.
        picker.updateDate(end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's date-set callback, so the new end date is in place before
        // Apply.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnApply).performClick();
        // markerAt waits for the new search, so the tap lands on a marker that exists only in the
        // longer range.
        map.performMarkerClick(markerAt(map, 47.1296, 10.2683));

        View card = activity.findViewById(R.id.eventInfo);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Powder week Arlberg", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        // The event is passed to EventActivity by id, in the extra_event_id extra.
        assertEquals("ev-powder-week", next.getStringExtra("extra_event_id"));
    }
}

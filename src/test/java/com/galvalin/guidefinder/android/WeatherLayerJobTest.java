/*
 * Drives the app under Robolectric from the start screen to the map and checks that the layer
 * menu's choices reach the map's single tile overlay. Both tests start a replacement server
 * through ServerSupport, wait for the start screen's button, click it, and build a MapActivity
 * from the intent that click started. The first test checks the snow layer's URL, legend and
 * period. It then stops the server to show that the temperature tab opens from metadata already
 * loaded, restarts the server on the same port, and steps the time forward. The second test lets a
 * metadata load fail, recreates the screen, destroys it mid-load, and expects a freshly opened map
 * to load its metadata.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ReplacementServer;
import unnamed.MetGisTileProvider;
import unnamed.SnowTileProvider;
import unnamed.WeatherTileProvider;

/** Job 27: the map's layer menu switches from fresh snow to temperature and steps its time forward; the overlay follows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLayerJobTest {

    /**
     * Fails the test unless exactly one tile overlay is on the map, so a layer switch that adds a
     * second overlay instead of replacing the first is caught here.
     */
    private static TileProvider onlyOverlay(GoogleMap map) {
        assertEquals(1, map.getTileOverlays().size());
        return map.getTileOverlays().get(0).getTileProvider();
    }

    /**
     * Builds the URL of tile x 270, y 178 at zoom 9, the same tile every check uses; the cast
     * throws ClassCastException for any provider that is not a MetGisTileProvider.
     */
    private static String tileUrl(TileProvider provider) {
        return ((MetGisTileProvider) provider).buildUrl(270, 178, 9).toString();
    }

    /**
     * Reads which drawable resource the legend image was created from, through Robolectric's
     * drawable shadow, so each layer can be told apart by its legend.
     */
    private static int legendRes(MapActivity map) {
        return shadowOf(((ImageView) map.findViewById(R.id.ivLayerMenuLegend)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void temperatureLayerStepsForward() throws Exception {
        ReplacementServer server = ServerSupport.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final View mapButton = start.findViewById(R.id.gfBtnFindGuideAndTours);
        ServerSupport.await("the guide and tours button", () -> mapButton.getVisibility() == View.VISIBLE);
        mapButton.performClick();
        // Robolectric does not launch the next activity itself, so the test takes the intent the
        // click started and builds MapActivity from it.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        final MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // A one-element array lets the callback lambda hand the map out, since a lambda may only
        // capture effectively final locals.
        final GoogleMap[] maps = new GoogleMap[1];
        ((SupportMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> maps[0] = m);
        ServerSupport.await("the map", () -> maps[0] != null);
        final GoogleMap map = maps[0];
        // No layer is chosen yet, so the map starts without overlays.
        assertEquals(0, map.getTileOverlays().size());

        // the snow-layer toggle shows the layer menu with fresh snow for 24-24 h and the server's attribution
        mapActivity.findViewById(R.id.tbtnSnowLayer).performClick();
        assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.layerMenu).getVisibility());
        final TextView provider = (TextView) mapActivity.findViewById(R.id.tvLayerMenuProvider);
        ServerSupport.await("the TMS metadata", () -> provider.getText().length() > 0);
        assertEquals("Forecast data: MetGIS (replacement)", provider.getText().toString());
        assertTrue(onlyOverlay(map) instanceof SnowTileProvider);
        assertEquals("https://tms.metgis.example/snow/hr_sn/24-24/9/270/178.png?key=guidefinder-android", tileUrl(onlyOverlay(map)));
        assertEquals(R.drawable.legend_hr_sn, legendRes(mapActivity));
        mapActivity.findViewById(R.id.tb_0_48).performClick();
        // The new period reaches the overlay asynchronously, so the test polls for it in the URL
        // instead of asserting at once.
        ServerSupport.await("the 0-48 h period", () -> tileUrl(onlyOverlay(map)).contains("/hr_sn/0-48/"));
        assertNotNull(onlyOverlay(map).getTile(270, 178, 9));

        // the metadata is cached: the temperature tab opens without the server
        View page = mapActivity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.layerMenuViewPager + ":1").getView();
        // The temperature page was looked up first, under the pager's fragment tag for position 1.
        // Stopping the server now makes any further metadata request fail.
        server.stop();
        // The sliding tab layout's first child holds the tab views; its child 1 is the temperature
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mapActivity.findViewById(R.id.layerMenuSlidingTabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // a request to the stopped server would hide the controls while it runs and show the error text after
        assertEquals(View.VISIBLE, page.findViewById(R.id.llLayerControls).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.errorText).getVisibility());
        ServerSupport.await("the temperature layer", () -> onlyOverlay(map) instanceof WeatherTileProvider);
        assertEquals(R.drawable.legend_tmp2m, legendRes(mapActivity));
        assertEquals("Temperature", ((TextView) page.findViewById(R.id.tvLayerMenuType)).getText().toString());
        TextView timeLabel = (TextView) page.findViewById(R.id.tvLayerMenuValue);
        String firstTime = timeLabel.getText().toString();
        // Group 1 captures the time offset after tmp2m/; for example, .../tmp2m/3/9/270/178.png
        // gives 3.
        Pattern weatherUrl = Pattern.compile("https://tms\\.metgis\\.example/weather/tmp2m/(\\d+)/9/270/178\\.png\\?key=guidefinder-android");
        server = ReplacementServer.start(Integer.parseInt(server.baseUrl().replaceAll(".*:", "")));
        Matcher first = weatherUrl.matcher(tileUrl(onlyOverlay(map)));
        assertTrue(first.matches());

        // one time step forward: the overlay asks for the next offset, which the server draws
        page.findViewById(R.id.ibnLayerMenuIncrease).performClick();
        // group(0) is the whole first URL. Waiting for any different URL avoids racing the click,
        // and the lines below check that it is exactly one offset later.
        ServerSupport.await("the next time step", () -> !tileUrl(onlyOverlay(map)).equals(first.group(0)));
        Matcher next = weatherUrl.matcher(tileUrl(onlyOverlay(map)));
        assertTrue(next.matches());
        // For example, an offset of 3 before the click must be 4 after it.
        assertEquals(Integer.parseInt(first.group(1)) + 1, Integer.parseInt(next.group(1)));
        assertNotEquals(firstTime, timeLabel.getText().toString());
        assertNotNull(onlyOverlay(map).getTile(270, 178, 9));
        server.stop();
    }

    @Test
    public void layerPagesOutliveFailedLoadsAndTheirScreen() throws Exception {
        ReplacementServer server = ServerSupport.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final View mapButton = start.findViewById(R.id.gfBtnFindGuideAndTours);
        ServerSupport.await("the guide and tours button", () -> mapButton.getVisibility() == View.VISIBLE);
        mapButton.performClick();
        // The controller is kept rather than the activity, so the test can recreate and destroy
        // this screen later.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup();

        // offline, the layers' metadata fails to load; the screen is recreated (a rotation) before any load succeeds
        server.stop();
        map.get().findViewById(R.id.tbtnSnowLayer).performClick();
        // findViewById can return null until a page holding the error text is in the view tree,
        // hence the null check before reading visibility.
        ServerSupport.await("the load error", () -> map.get().findViewById(R.id.errorText) != null
                && map.get().findViewById(R.id.errorText).getVisibility() == View.VISIBLE);
        // Recreates the screen as a rotation would. Later calls to map.get() return the new
        // activity, not the one that saw the error.
        map.recreate();

        // back online, the temperature tab loads again, and the map is closed before the answer comes
        server = ReplacementServer.start(Integer.parseInt(server.baseUrl().replaceAll(".*:", "")));
        ((ViewGroup) ((ViewGroup) map.get().findViewById(R.id.layerMenuSlidingTabLayout)).getChildAt(0)).getChildAt(1).performClick();
        // The map screen is destroyed while the temperature request it just started may still be
        // pending.
        map.pause().stop().destroy();
        // mapButton belongs to the start activity, which is still alive, so clicking it again
        // yields a new intent for a fresh MapActivity.
        mapButton.performClick();
        MapActivity next = Robolectric.buildActivity(MapActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        next.findViewById(R.id.tbtnSnowLayer).performClick();
        final TextView provider = (TextView) next.findViewById(R.id.tvLayerMenuProvider);
        // Passes only if the new screen's layer menu fills the provider text from the restarted
        // server.
        ServerSupport.await("the TMS metadata", () -> provider.getText().length() > 0);
        server.stop();
    }
}

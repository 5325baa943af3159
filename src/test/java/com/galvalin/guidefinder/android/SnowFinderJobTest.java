/*
 * Opens the snow finder from the start screen, then again from the drawer's powder alert with the
 * server stopped, checks the list's order and its first row, and follows that row to the map.
 * openSnowFinder builds the started SnowFinderActivity and waits for its five rows. The server is
 * restarted on the same port for the map's part and stopped at the end.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.snowfinder.SnowFinderActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import unnamed.SnowTileProvider;

/** Job 26: the powder alert lists the forecast's regions by fresh snow; a region opens the map there with the fresh-snow layer. */
@RunWith(RobolectricTestRunner.class)
public class SnowFinderJobTest {

    /**
     * Checks the target before building, then waits until the list has laid out five rows, one per
     * region checked below.
     */
    private SnowFinderActivity openSnowFinder(Intent intent) throws Exception {
        assertEquals(SnowFinderActivity.class.getName(), intent.getComponent().getClassName());
        SnowFinderActivity snowFinder = Robolectric.buildActivity(SnowFinderActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) snowFinder.findViewById(R.id.recyclerView);
        ServerSupport.await("the regions", () -> list.getChildCount() == 5);
        return snowFinder;
    }

    @Test
    public void snowFinderOpensTheMapAtTheSnowiestRegion() throws Exception {
        ReplacementServer server = ServerSupport.start();
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final View snowFinderButton = start.findViewById(R.id.gfBtnSnowFinder);
        // await returns at once if the button is already visible, otherwise it drains the main
        // looper until it is.
        ServerSupport.await("the snow finder button", () -> snowFinderButton.getVisibility() == View.VISIBLE);
        snowFinderButton.performClick();
        SnowFinderActivity snowFinder = openSnowFinder(shadowOf(start).getNextStartedActivity());

        // the forecast is younger than 24 h: the drawer's powder alert shows it again without the server
        server.stop();
        start.findViewById(R.id.itemPowderAlert).performClick();
        snowFinder = openSnowFinder(shadowOf(start).getNextStartedActivity());
        server = ReplacementServer.start(Integer.parseInt(server.baseUrl().replaceAll(".*:", "")));
        RecyclerView list = (RecyclerView) snowFinder.findViewById(R.id.recyclerView);

        // Arlberg 18+25+6, Kaprun 5+20+12, Chamonix 30+4+0, Zillertal 10+14+2, Nordkette 8+12+0
        String[] regions = {"Arlberg", "Kaprun", "Chamonix", "Zillertal", "Nordkette"};
        // The sums are 49, 37, 34, 26 and 20, so the rows are in descending order of fresh snow.
        for (int i = 0; i < regions.length; i++) {
            assertEquals(regions[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvRegion)).getText().toString());
        }
        assertEquals("Tirol", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // 49 is the top row's 18 + 25 + 6.
        assertEquals("49 cm", ((TextView) list.getChildAt(0).findViewById(R.id.tvDepth)).getText().toString());
        assertEquals("in 2100 m", ((TextView) list.getChildAt(0).findViewById(R.id.tvAltitude)).getText().toString());

        list.getChildAt(0).findViewById(R.id.container).performClick();
        Intent intent = shadowOf(snowFinder).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // getMapAsync delivers the map in a callback, and the one-element array carries it out of
        // the lambda.
        final GoogleMap[] maps = new GoogleMap[1];
        ((SupportMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> maps[0] = m);
        ServerSupport.await("the map", () -> maps[0] != null);
        final GoogleMap map = maps[0];
        // The fresh-snow layer is added after the map is ready, so its overlay is awaited too.
        ServerSupport.await("the fresh-snow layer", () -> map.getTileOverlays().size() == 1);

        assertTrue(((ToggleButton) mapActivity.findViewById(R.id.tbtnSnowLayer)).isChecked());
        assertEquals(View.VISIBLE, mapActivity.findViewById(R.id.layerMenu).getVisibility());
        TileOverlay overlay = map.getTileOverlays().get(0);
        assertTrue(overlay.getTileProvider() instanceof SnowTileProvider);
        // buildUrl takes x 270, y 178 and zoom 9, while the path puts the zoom first: 9/270/178.
        assertEquals("https://tms.metgis.example/snow/hr_sn/0-72/9/270/178.png?key=guidefinder-android",
                ((SnowTileProvider) overlay.getTileProvider()).buildUrl(270, 178, 9).toString());
        LatLng target = map.getCameraPosition().target;
        // The camera target is compared with a tolerance of 1e-6 degrees.
        assertEquals(47.1296, target.latitude, 1e-6);
        assertEquals(10.2683, target.longitude, 1e-6);
        assertEquals("Tirol, Arlberg", ((TextView) mapActivity.findViewById(R.id.btnSearchLocation).findViewById(R.id.tvText2)).getText().toString());
        // ServerSupport still holds the server stopped above, so the restarted one is stopped
        // here; the next start() would not reach it.
        server.stop();
    }
}

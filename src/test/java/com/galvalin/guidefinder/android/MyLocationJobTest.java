/*
 * Drives the app from the start screen to the map under Robolectric, against the server started in
 * setUp, and checks that a granted fine-location permission turns the device's last known GPS fix
 * into the search location. StartActivity loads its data, and the intent from its find-guide
 * button is used to build MapActivity by hand. The GoogleMap is captured through getMapAsync, and
 * the test waits for six markers before it plants the fix in the shadow LocationManager. The
 * permission request is answered by the test itself, and the camera is checked both before and
 * after Apply to show that only the search moves the map. The nested shadow keeps Play services'
 * availability check answering success, so the map can connect on the host.
 */
package com.galvalin.guidefinder.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.start.StartActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import unnamed.SearchController;
import unnamed.StartScreenManager;

/** Job 11: the search panel's my-location button asks for the location permission, and once granted Android's last known location becomes the search location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationJobTest.ShadowPlayServicesAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class MyLocationJobTest {

    // host stand-in for the Play services app, which GoogleApiClient asks before it connects
    @Implements(className = "com.google.android.gms.common.zzc")
    public static class ShadowPlayServicesAvailability {
        /**
         * Robolectric runs this method in place of the one in the named class, which it can
         * intercept because its package is listed in instrumentedPackages.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context c) {
            // 0 is ConnectionResult.SUCCESS, so callers carry on as if Play services were
            // installed and up to date.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test needs the local server the screens load from, and it must be running before
        // any activity is built.
        ServerSupport.start();
    }

    @Test
    public void myLocationBecomesTheSearchLocationOnceThePermissionIsGranted() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The find-guide button is clicked only after the start screen reports that its data has
        // finished loading.
        ServerSupport.await("start data", new Callable<Boolean>() {
            public Boolean call() {
                return StartScreenManager.finished;
            }
        });
        start.findViewById(R.id.gfBtnFindGuide).performClick();
        // Robolectric records the started intent instead of launching it, so the map activity is
        // built from that intent by hand.
        Intent intent = shadowOf(start).getNextStartedActivity();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // A one-element array lets the anonymous callback hand the map out to the test.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        ServerSupport.await("the server's guides", new Callable<Boolean>() {
            public Boolean call() {
                // Six markers mean the server's guides have arrived, so the map is fully set up
                // before the location comes into play.
                return map[0] != null && map[0].getMarkers().size() == 6;
            }
        });

        // the device knows it is in Salzburg
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.8095);
        here.setLongitude(13.055);
        here.setTime(System.currentTimeMillis());
        // The fix is planted before the button is clicked, so it is already there when the app
        // reads the last known location after the grant.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // the search panel's location button asks for the permission (100); the user grants it
        activity.findViewById(R.id.ibtnUserLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric only records the request and shows no dialog, so the test checks its code
        // and permission, grants it and delivers the result itself.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The permission is granted before the callback runs, so any permission check the activity
        // makes while handling the result succeeds.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // the panel shows the location, the map stays where it is until the search runs
        final TextView locationText = (TextView) activity.findViewById(R.id.btnSearchLocation).findViewById(R.id.tvText2);
        ServerSupport.await("the location in the search panel", new Callable<Boolean>() {
            public Boolean call() {
                // The panel writes the fix as latitude, comma, space, longitude, with the values
                // exactly as set on the Location.
                return locationText.getText().toString().equals("47.8095, 13.055");
            }
        });
        // The camera is still at its earlier latitude, 47.267339, which shows that the fix alone
        // does not move the map.
        assertEquals(47.267339, map[0].getCameraPosition().target.latitude, 1e-6);

        // Apply searches around it
        activity.findViewById(R.id.btnApply).performClick();
        // Drains the main looper so the search posted by Apply has run before the criteria and
        // camera are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(47.8095, SearchController.getInstance().getCriteria().getLatitude(), 1e-6);
        assertEquals(47.8095, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(13.055, map[0].getCameraPosition().target.longitude, 1e-6);
    }
}

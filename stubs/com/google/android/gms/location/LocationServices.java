// Stand-in for play-services-location's com.google.android.gms.location.LocationServices (not served; the fused
// provider needs the Play services app): API connects at once, and the last location is the newest last known
// location of Android's LocationManager (which Robolectric lets a test set).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.standin.LocalApi;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : manager.getAllProviders()) {
                // A provider without permission is skipped here, which can leave null. The fused
                // API throws SecurityException instead.
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
            return last;
        }
    };

    private LocationServices() {
    }
}

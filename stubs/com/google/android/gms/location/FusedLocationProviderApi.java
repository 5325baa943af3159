// Stand-in for play-services-location's com.google.android.gms.location.FusedLocationProviderApi (not served).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Declares only getLastLocation, unlike the real interface, which has more methods.
 */
public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);
}

// Stand-in for play-services-maps' com.google.android.gms.maps.model.LatLng (not served): a plain position value.
package com.google.android.gms.maps.model;

/**
 * No equals or hashCode here, so two LatLng with the same coordinates are not equal, unlike the
 * real LatLng.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180 <= longitude && longitude < 180) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180) % 360 + 360) % 360 - 180;
        }
        this.latitude = Math.max(-90, Math.min(90, latitude));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

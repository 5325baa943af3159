// Stand-in for play-services-maps' com.google.android.gms.maps.model.BitmapDescriptor (not served): a marker icon;
// nothing is drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

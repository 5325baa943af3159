// Stand-in for play-services-maps' com.google.android.gms.maps.CameraUpdate (not served): a change of the camera
// that GoogleMap.moveCamera applies to its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}

// Stand-in for play-services-maps' com.google.android.gms.maps.model.TileOverlay (not served): an overlay kept in its
// map's list (GoogleMap.getTileOverlays()); a test reads the tiles through getTileProvider().
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> shownOn;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
        shownOn.add(this);
    }

    public void remove() {
        shownOn.remove(this);
    }

    // Not in the real API: the provider the overlay draws from, for tests.
    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }
}

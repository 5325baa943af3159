// Stand-in for play-services-maps' com.google.android.gms.maps.model.TileOverlay (not served): an overlay kept in its
// map's list (GoogleMap.getTileOverlays()); a test reads the tiles through getTileProvider().
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> shownOn;
    private boolean visible;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
        visible = options.isVisible();
        shownOn.add(this);
    }

    public void remove() {
        shownOn.remove(this);
    }

    public void clearTileCache() {
        // no tiles are cached
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    // Not in the real API: the provider the overlay draws from, for tests.
    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }
}

// Stand-in for play-services-maps' com.google.android.gms.maps.model.TileOverlayOptions (not served).
package com.google.android.gms.maps.model;

/**
 * Keeps only the provider; the real options also set z-index, visibility and more.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}

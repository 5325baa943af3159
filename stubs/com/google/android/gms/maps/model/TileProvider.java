// Stand-in for play-services-maps' com.google.android.gms.maps.model.TileProvider (not served).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

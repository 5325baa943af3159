// Stand-in for play-services-maps' com.google.android.gms.maps.Projection (not served): Web Mercator projection of
// the camera onto a nominal view of VIEW_WIDTH x VIEW_HEIGHT pixels (no tilt or bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Has no toScreenLocation, which the real Projection offers, so only screen-to-map conversion and
 * the visible region can be read from this stub.
 */
public final class Projection {
    static final int VIEW_WIDTH = 1080;
    static final int VIEW_HEIGHT = 1920;
    // pixels per 256-unit tile at zoom 0 (density 3)
    private static final double TILE_PIXELS = 256 * 3;

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    private static double worldSize(double zoom) {
        return TILE_PIXELS * Math.pow(2, zoom);
    }

    // x, y in [0, 1) of the world
    private static double[] toWorld(LatLng latLng) {
        double x = latLng.longitude / 360 + 0.5;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{x, y};
    }

    private static LatLng fromWorld(double x, double y) {
        double lng = (x - 0.5) * 360;
        double lat = 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
        return new LatLng(lat, lng);
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom);
        double[] c = toWorld(camera.target);
        return fromWorld(c[0] + (point.x - VIEW_WIDTH / 2.0) / size, c[1] + (point.y - VIEW_HEIGHT / 2.0) / size);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, VIEW_HEIGHT));
        LatLng nearRight = fromScreenLocation(new Point(VIEW_WIDTH, VIEW_HEIGHT));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(VIEW_WIDTH, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude), new LatLng(farRight.latitude, farRight.longitude)));
    }
}

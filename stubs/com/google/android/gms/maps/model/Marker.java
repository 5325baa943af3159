// Stand-in for play-services-maps' com.google.android.gms.maps.model.Marker (not served): a marker kept in its map's
// list of markers (GoogleMap.getMarkers()); remove() takes it out of that list. Nothing is drawn, so its icon and
// visibility change nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> shownOn;
    private LatLng position;
    private String title;
    private String snippet;

    public Marker(MarkerOptions options, List<Marker> shownOn) {
        this.shownOn = shownOn;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        shownOn.add(this);
    }

    public void remove() {
        shownOn.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setVisible(boolean visible) {
    }
}

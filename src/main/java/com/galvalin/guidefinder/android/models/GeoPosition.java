/*
 * Latitude and longitude pair for Google Maps. Both are parcelled as two doubles, latitude first,
 * and toLatLng builds a fresh Maps LatLng from them.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class GeoPosition implements Parcelable {

    private double lat;
    private double lon;

    public static final Creator<GeoPosition> CREATOR = new Creator<GeoPosition>() {
        @Override
        public GeoPosition createFromParcel(Parcel in) {
            return new GeoPosition(in);
        }

        @Override
        public GeoPosition[] newArray(int size) {
            return new GeoPosition[size];
        }
    };

    public GeoPosition() {

    }

    /**
     * Must read in the same order writeToParcel writes: lat, then lon.
     */
    public GeoPosition(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public LatLng toLatLng() {
        // Maps' LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so
        // out-of-range values come back changed.
        return new LatLng(lat, lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }
}

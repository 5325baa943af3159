/*
 * Place details nested as result, then geometry, then location with lat and lng. Reading
 * coordinates means calling getResult().getGeometry().getLocation(), and each level can be null.
 * Unset coordinates stay 0.0 because they are primitives.
 */
package com.galvalin.guidefinder.android.models.autocomplete;

public class DetailResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {

        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {

        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}

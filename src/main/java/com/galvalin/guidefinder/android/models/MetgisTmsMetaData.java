/*
 * Holds the metadata of a tiled weather forecast and derives time and map values from it. The
 * forecast issue time and the time step in hours define a 1-based sequence of steps.
 * getDefaultTimestep picks the step for the current time, and getCurrentDateTime turns a step back
 * into a time. toLatLngBounds converts the comma-separated bounding box into map bounds.
 */
package com.galvalin.guidefinder.android.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;

public class MetgisTmsMetaData {

    private String description;
    private String productInfo;
    private String forecastIssued;
    private String forecastCompleted;
    private String projection;
    private int timeStep;
    private String attribution;
    private int timeStepNumber;
    private String timeStepUnit;
    private String bbox;
    private MetGisParameters parameters;

    public String getDescription() {
        return description;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getForecastIssued() {
        return forecastIssued;
    }

    public DateTime getForecastIssuedFormated() {
        return DateTime.parse(getForecastIssued());
    }

    public String getForecastCompleted() {
        return forecastCompleted;
    }

    public DateTime getForecastCompletedFormated() {
        return DateTime.parse(getForecastCompleted());
    }

    public String getProjection() {
        return projection;
    }

    public String getBbox() {
        return bbox;
    }

    public int getTimeStep() {
        return timeStep;
    }

    public int getTimeStepNumber() {
        return timeStepNumber;
    }

    public String getTimeStepUnit() {
        return timeStepUnit;
    }

    public String getAttribution() {
        return attribution;
    }

    public MetGisParameters getParameters() {
        return parameters;
    }

    /**
     * Requires a non-zero timeStep. With timeStep 3 and 7 whole hours since issue, 7 / 3 + 1 gives
     * 3 and the remainder 1 raises it to 4. Exactly 6 hours gives 3, and the issue time itself
     * gives 1.
     */
    public int getDefaultTimestep() {

        final DateTime now = DateTime.now();
        final DateTime forecastStart = DateTime.parse(forecastIssued);

        // 1-based step index, rounded up to the next step
        int step = Hours.hoursBetween(forecastStart, now).getHours() / timeStep + 1;
        if (Hours.hoursBetween(forecastStart,now).getHours() % timeStep != 0) {
            step++;
        }

        return step;
    }

    public DateTime getCurrentDateTime(int counter) {
        // Inverse of the step numbering: step 1 is the issue time and step n adds (n - 1) *
        // timeStep hours, so step 4 with a 3-hour step is 9 hours after issue. The result is shown
        // in the device's default zone.
        return DateTime.parse(forecastIssued).plusHours((counter - 1) * timeStep).withZone(DateTimeZone.getDefault());
    }

    /**
     * Returns 24-24 when there is no forecast item and 0-72 otherwise; the item's content is not
     * read.
     */
    public static String getDefaultTimePeriod(ForecastResponse.ForecastItem forecastItem) {
        if (forecastItem == null) {
            return "24-24";
        }
        return "0-72";
    }

    /**
     * Expects bbox as minLat,maxLat,minLon,maxLon. It builds the southwest corner from the minima
     * and the northeast corner from the maxima, and returns null for an empty bbox or one with
     * fewer than four parts.
     */
    public LatLngBounds toLatLngBounds() {
        LatLngBounds bounds = null;

        if (!TextUtils.isEmpty(bbox)) {
            try {
                final String[] bboxArray = bbox.split(",");
                final double minLat = Double.parseDouble(bboxArray[0]);
                final double maxLat = Double.parseDouble(bboxArray[1]);
                final double minLon = Double.parseDouble(bboxArray[2]);
                final double maxLon = Double.parseDouble(bboxArray[3]);

                bounds = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
            } catch (ArrayIndexOutOfBoundsException e) {
                bounds = null;
            }
        }
        return bounds;
    }
}

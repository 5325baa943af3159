/*
 * Groups the five forecast parameters and returns the one that belongs to a given
 * MetGisParameter.Type.
 */
package com.galvalin.guidefinder.android.models;

public class MetGisParameters {

    /**
     * Each field is named after the code string of its Type constant.
     */
    private MetGisParameter hr_sn;
    private MetGisParameter tmp2m;
    private MetGisParameter wind;
    private MetGisParameter tcdcprs;
    private MetGisParameter hr_p;

    public MetGisParameter getWind() {
        return wind;
    }

    public MetGisParameter getTmp2m() {
        return tmp2m;
    }

    public MetGisParameter getTcdcprs() {
        return tcdcprs;
    }

    public MetGisParameter getHr_p() {
        return hr_p;
    }

    public MetGisParameter getHr_sn() {
        return hr_sn;
    }

    /**
     * Returns null for a null type, or when the matching field was never set; for example, Wind
     * yields the wind field.
     */
    public MetGisParameter getParameterForType(final MetGisParameter.Type type) {
        MetGisParameter result = null;

        if (type != null) {
            switch (type) {
                case Wind: result = wind; break;
                case Temperature: result = tmp2m; break;
                case Precipitation: result = hr_p; break;
                case FreshSnow: result = hr_sn; break;
                case Cloudiness: result = tcdcprs; break;
            }
        }

        return result;
    }
}

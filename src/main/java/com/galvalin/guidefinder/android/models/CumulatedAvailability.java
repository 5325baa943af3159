package com.galvalin.guidefinder.android.models;

/**
 * Pairs a guide id with one GuideProfile.Availability value, as listed in AvailabilityResponse.
 */
public class CumulatedAvailability {

    private String guideId;
    private GuideProfile.Availability availability;

    public String getGuideId() {
        return guideId;
    }

    public GuideProfile.Availability getAvailability() {
        return availability;
    }
}

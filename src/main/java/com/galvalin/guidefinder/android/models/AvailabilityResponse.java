package com.galvalin.guidefinder.android.models;

import java.util.List;

/**
 * Wraps the per-guide cumulated availabilities; the list is never created here, so it can be null.
 */
public class AvailabilityResponse {

    private List<CumulatedAvailability> cumulatedAvailabilities;

    public List<CumulatedAvailability> getCumulatedAvailabilities() {
        return cumulatedAvailabilities;
    }
}

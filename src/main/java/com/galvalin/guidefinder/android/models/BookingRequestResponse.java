package com.galvalin.guidefinder.android.models;

import java.util.List;

/**
 * Booking requests split into open, accepted and closed lists; none of the lists is created here,
 * so each can be null.
 */
public class BookingRequestResponse {

    private List<BookingRequest> open;

    public List<BookingRequest> getOpen() {
        return open;
    }

    // read by BookingOverviewActivity
    private List<BookingRequest> accepted;
    private List<BookingRequest> closed;

    public List<BookingRequest> getAccepted() {
        return accepted;
    }

    public List<BookingRequest> getClosed() {
        return closed;
    }
}

/*
 * Availability of one month, kept as a list of days that each hold a date string and a state.
 * createMonthKey builds the month key. getDay turns a Date into a "yyyy-MM-dd" string and looks
 * for the entry with exactly that string, and isAvailable builds on getDay. The nested
 * AvailabilityForDay maps its own State onto GuideProfile.Availability, with one variant for the
 * preview.
 */
package com.galvalin.guidefinder.android.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AvailabilityForMonthResponse {

    private String month;
    /**
     * Starts empty, so getDay simply returns null when no days were set.
     */
    private List<AvailabilityForDay> days = new ArrayList<>();

    public static String createMonthKey(Date date) {
        // Four-digit year, dash, two-digit month; Locale.US keeps the digits independent of the
        // device locale.
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(date);
    }

    public String getMonth() {
        return month;
    }

    public List<AvailabilityForDay> getDays() {
        return days;
    }

    public AvailabilityForDay getDay(Date date) {
        // A linear scan with string equality: a day only matches if its stored date uses exactly
        // this pattern. Returns null when there is no entry for that day.
        String key = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        for (AvailabilityForDay day : days) {
            if (key.equals(day.date)) {
                return day;
            }
        }
        return null;
    }

    public boolean isAvailable(Date date) {
        AvailabilityForDay day = getDay(date);
        // A missing day counts as not available; only the AVAILABLE state yields true.
        return day != null && day.getAvailability() == GuideProfile.Availability.Available;
    }

    public static class AvailabilityForDay {

        public enum State {
            AVAILABLE,
            UNAVAILABLE,
            UNKNOWN,
            BOOKED
        }

        /**
         * Text form of the day, which toDate parses with the same pattern that getDay compares
         * against.
         */
        private String date;
        private State state;
        private String bookingId;

        public GuideProfile.Availability getAvailability() {
            // UNKNOWN and a null state both fall through to Unknown.
            if (state == State.AVAILABLE) {
                return GuideProfile.Availability.Available;
            } else if (state == State.UNAVAILABLE) {
                return GuideProfile.Availability.NotAvailable;
            } else if (state == State.BOOKED) {
                return GuideProfile.Availability.Booked;
            }
            return GuideProfile.Availability.Unknown;
        }

        // the preview knows no booked days: booked counts as not available
        public GuideProfile.Availability getAvailabilityForPreview() {
            GuideProfile.Availability availability = getAvailability();
            return availability == GuideProfile.Availability.Booked ? GuideProfile.Availability.NotAvailable : availability;
        }

        public Date toDate() {
            try {
                // An unparseable date string gives null instead of an exception.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (ParseException e) {
                return null;
            }
        }

        public String getBookingId() {
            return bookingId;
        }
    }
}

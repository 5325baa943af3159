/*
 * A booking request as the booking screens read it: contact data, group size, period, activities,
 * the linked user, event and guide, and a status. Two helpers turn the activity list and the
 * period into display text. The only setter is for separatorTitle.
 */
package com.galvalin.guidefinder.android.models;

import android.content.Context;

import com.galvalin.guidefinder.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateConverter;
import unnamed.RequestStatus;

public class BookingRequest {

    private String email;
    private int groupSize;
    private String dateFrom;
    private String dateTo;
    /**
     * Starts empty; getActivitiesFormatted still checks for null in case the list is replaced by
     * null.
     */
    private List<SportActivity> activities = new ArrayList<>();
    private UserView userView;
    private Event eventView;
    private GuideProfile requestedGuide;
    private String separatorTitle;

    public String getEmail() {
        return email;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public String getActivitiesFormatted() {
        // Joins the activity names with ", ": activities named A and B give "A, B"; a null or
        // empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (activities != null) {
            for (SportActivity activity : activities) {
                // The separator goes before every name except the first, so there is no trailing
                // comma.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(activity.getName());
            }
        }
        return sb.toString();
    }

    public String getPeriodFormatted(Context context) {
        // Both ends pass through DateConverter.reformatDate and are joined around the localized
        // separator string, with a space on each side of it.
        return DateConverter.reformatDate(dateFrom) + " "
                + context.getString(R.string.event_label_separator) + " "
                + DateConverter.reformatDate(dateTo);
    }

    public UserView getUserView() {
        return userView;
    }

    public Event getEventView() {
        return eventView;
    }

    public GuideProfile getRequestedGuide() {
        return requestedGuide;
    }

    public String getSeparatorTitle() {
        return separatorTitle;
    }

    // read by the booking screens
    private String id;
    /**
     * Null when no status was set.
     */
    private RequestStatus state;
    private String location;
    private String message;
    private String phoneNumber;
    private String createdDateTime;

    public void setSeparatorTitle(String separatorTitle) {
        this.separatorTitle = separatorTitle;
    }

    public String getId() {
        return id;
    }

    public RequestStatus getState() {
        return state;
    }

    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }
}

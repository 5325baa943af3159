/*
 * Carries the dialog title, dialog message, extra text and action string of one push message, all
 * read through getters only.
 */
package com.galvalin.guidefinder.android.models;

public class PushPayload {

    /**
     * Known values for action; nothing in this class checks action against them.
     */
    public static final String ACTION_BOOKING_DETAIL = "BOOKING_DETAIL";
    public static final String ACTION_EVENT_DETAIL = "EVENT_DETAIL";

    public PushPayload () {
    }

    // short field names match the keys of the push payload
    private String dt;
    private String dm;
    private String extra;
    private String action;

    public String getDialogTitle() {
        return dt;
    }

    public String getDialogMessage() {
        return dm;
    }

    public String getExtra() {
        return extra;
    }

    public String getAction() {
        return action;
    }

}

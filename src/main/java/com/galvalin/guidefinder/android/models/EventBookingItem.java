/*
 * A guide's booking inside an event that can be passed between Android components as a Parcelable.
 * The parcel constructor reads the fields in the same order writeToParcel writes them: guide id,
 * state as an int, start date, end date. Only state and the two dates have setters; guideId comes
 * from the creator constructor or a parcel.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.RequestStatus;

public class EventBookingItem implements Parcelable {

    private String guideId;
    private RequestStatus state;
    private String dateFrom;
    private String dateTo;

    public static final Creator<EventBookingItem> CREATOR = new Creator<EventBookingItem>() {
        @Override
        public EventBookingItem createFromParcel(Parcel in) {
            return new EventBookingItem(in);
        }

        @Override
        public EventBookingItem[] newArray(int size) {
            return new EventBookingItem[size];
        }
    };

    public EventBookingItem() {

    }

    /**
     * Takes only the creator's id; state and dates stay null until their setters are called.
     */
    public EventBookingItem(UserView creator) {
        guideId = creator.getId();
    }

    public EventBookingItem(Parcel in) {
        guideId = in.readString();
        // -1 marks a null state; any other value is an ordinal that indexes
        // RequestStatus.values(), so the constant order must be the same when writing and reading.
        int state = in.readInt();
        this.state = state == -1 ? null : RequestStatus.values()[state];
        dateFrom = in.readString();
        dateTo = in.readString();
    }

    public String getGuideId() {
        return guideId;
    }

    public RequestStatus getState() {
        return state;
    }

    public void setState(RequestStatus state) {
        this.state = state;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guideId);
        // Writes the ordinal, e.g. 2 for the third RequestStatus constant, or -1 for null, so the
        // reader can restore null.
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
    }
}

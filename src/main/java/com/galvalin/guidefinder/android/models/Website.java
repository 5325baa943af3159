/*
 * Website entry made of an int id and a string value. Ordering, equality and hashing all use the
 * id alone, so two entries with the same id but different values are equal and collapse into one
 * in a set. Passed as a Parcelable, writing id then value.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Website implements Parcelable, Comparable<Website> {

    private int id;
    private String value;

    public static final Creator<Website> CREATOR = new Creator<Website>() {
        @Override
        public Website createFromParcel(Parcel in) {
            return new Website(in);
        }

        @Override
        public Website[] newArray(int size) {
            return new Website[size];
        }
    };

    public Website(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public Website(Parcel in) {
        id = in.readInt();
        value = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(Website another) {
        // Compares directly instead of subtracting, so extreme ids cannot overflow: ids 1 and 3
        // give -1, ids 3 and 3 give 0.
        return id < another.id ? -1 : (id == another.id ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; value is ignored.
        return o instanceof Website && ((Website) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id is its own hash, consistent with equals comparing only ids.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
    }
}

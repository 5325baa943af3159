/*
 * Sponsor name and link. Passed as a Parcelable that writes two strings in the order name, link.
 * There are no setters, so the no-argument constructor leaves both null.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Sponsor implements Parcelable {

    private String name;
    private String link;

    public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };

    public Sponsor() {

    }

    /**
     * Reads name before link, mirroring writeToParcel.
     */
    public Sponsor(Parcel in) {
        name = in.readString();
        link = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
    }
}

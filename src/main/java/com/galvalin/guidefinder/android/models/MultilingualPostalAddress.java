/*
 * Wraps a postal address keyed by language; only the German one, under the JSON key de, is held,
 * and it is parceled as a single nested parcelable.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MultilingualPostalAddress implements Parcelable {

    @SerializedName("de")
    PublicPostalAddress de;

    @Override
    public int describeContents() {
        return 0;
    }

    public PublicPostalAddress getDe() {
        return de;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(de, flags);
    }

    public MultilingualPostalAddress() { }

    /**
     * Reads back the one parcelable written by writeToParcel; being protected, it is reached from
     * other packages through CREATOR.
     */
    protected MultilingualPostalAddress(Parcel in) {
        de = in.readParcelable(PublicPostalAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<MultilingualPostalAddress> CREATOR = new Parcelable.Creator<MultilingualPostalAddress>() {
        @Override
        public MultilingualPostalAddress createFromParcel(Parcel source) {
            return new MultilingualPostalAddress(source);
        }

        @Override
        public MultilingualPostalAddress[] newArray(int size) {
            return new MultilingualPostalAddress[size];
        }
    };
}

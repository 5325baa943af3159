/*
 * Carries one boolean flag, completeProfile, which defaults to false, and makes it parcelable.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Promts implements Parcelable {

    private boolean completeProfile = false;

    public static final Creator<Promts> CREATOR = new Creator<Promts>() {
        @Override
        public Promts createFromParcel(Parcel in) {
            return new Promts(in);
        }

        @Override
        public Promts[] newArray(int size) {
            return new Promts[size];
        }
    };

    public Promts() {

    }

    public Promts(Parcel in) {
        // The flag travels as an int, 1 for true and 0 for false; any value other than 1 reads
        // back as false.
        completeProfile = in.readInt() == 1;
    }

    public boolean isCompleteProfile() {
        return completeProfile;
    }

    public void setCompleteProfile(final boolean completeProfile) {
        this.completeProfile = completeProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(completeProfile ? 1 : 0);
    }
}

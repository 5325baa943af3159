/*
 * Holds one string, de, and reports each change made through setDe to an optional listener. The
 * class is not Parcelable itself, but it offers a parcel constructor and writeToParcel so that a
 * Parcelable owner can embed it. The listener is not parcelled.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;

import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;

public class Texts {

    private String de;

    private OnPropertyChangeListener onPropertyChangeListener;

    public Texts() {

    }

    public Texts(Parcel in) {
        // Only de is restored; the listener stays null after unparcelling.
        de = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(de);
    }

    public String getDe() {
        return de;
    }

    public void setDe(String de) {
        // The value is stored before the listener is called, so the listener reads the new value
        // through getDe.
        this.de = de;
        if (onPropertyChangeListener != null) {
            onPropertyChangeListener.OnPropertyChanged();
        }
    }

    public void setOnPropertyChangeListener(OnPropertyChangeListener onPropertyChangeListener) {
        this.onPropertyChangeListener = onPropertyChangeListener;
    }
}

/*
 * Imprint content made of a link, its text and a fallback text. It travels as a Parcelable and
 * writes three strings in the order link, text, fallbackText. There are no setters; the
 * no-argument constructor leaves all three null.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Imprint implements Parcelable {

    private String link;
    private String text;
    private String fallbackText;

    public static final Creator<Imprint> CREATOR = new Creator<Imprint>() {
        @Override
        public Imprint createFromParcel(Parcel in) {
            return new Imprint(in);
        }

        @Override
        public Imprint[] newArray(int size) {
            return new Imprint[size];
        }
    };

    public Imprint() {

    }

    /**
     * The read order must match writeToParcel exactly; swapping two reads would silently mix up
     * the strings.
     */
    public Imprint(Parcel in) {
        link = in.readString();
        text = in.readString();
        fallbackText = in.readString();
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getFallbackText() {
        return fallbackText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(text);
        dest.writeString(fallbackText);
    }
}

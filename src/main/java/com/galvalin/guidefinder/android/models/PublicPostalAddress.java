/*
 * Holds the five parts of a postal address, renders them as a three-line text block in toString
 * and moves them between components as an Android Parcel. The only shown code that assigns the
 * fields is the Parcel constructor, which reads them in the same country, locality, region, postal
 * code, street order that writeToParcel writes them.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PublicPostalAddress implements Parcelable {

    private String addressCountry;
    private String addressLocality;
    private String addressRegion;

    private String postalCode;
    private String streetAddress;

    public PublicPostalAddress () {
    }

    public String getAddressCountry () {
        return addressCountry;
    }

    public String getAddressLocality () {
        return addressLocality;
    }

    public String getAddressRegion () {
        return addressRegion;
    }

    public String getPostalCode () {
        return postalCode;
    }

    public String getStreetAddress () {
        return streetAddress;
    }

    @Override
    public String toString () {

        // String.format prints a null field as the text null. For example, street Main 1, code
        // 1234, locality Town, region North and country Land give Main 1, a newline, 1234 Town, a
        // newline, then North, Land.
        return String.format(
                        "%s\n%s %s\n%s, %s",
                streetAddress,
                postalCode,
                addressLocality,
                addressRegion,
                addressCountry);

    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(this.addressCountry);
        dest.writeString(this.addressLocality);
        dest.writeString(this.addressRegion);
        dest.writeString(this.postalCode);
        dest.writeString(this.streetAddress);
    }

    /**
     * Reads must stay in the writeToParcel order, because a Parcel stores values by position and
     * without names.
     */
    protected PublicPostalAddress (Parcel in) {
        this.addressCountry = in.readString();
        this.addressLocality = in.readString();
        this.addressRegion = in.readString();
        this.postalCode = in.readString();
        this.streetAddress = in.readString();
    }

    public static final Creator<PublicPostalAddress> CREATOR = new Creator<PublicPostalAddress>() {
        @Override
        public PublicPostalAddress createFromParcel (Parcel source) {
            return new PublicPostalAddress(source);
        }

        @Override
        public PublicPostalAddress[] newArray (int size) {
            return new PublicPostalAddress[size];
        }
    };
}

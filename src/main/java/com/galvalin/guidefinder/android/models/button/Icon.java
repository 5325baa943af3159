/*
 * One string under the JSON key "android", marked @Expose for Gson.
 */
package com.galvalin.guidefinder.android.models.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Icon {
    @Expose
    @SerializedName("android")
    private String android;

    public String getAndroid() {
        return android;
    }
}

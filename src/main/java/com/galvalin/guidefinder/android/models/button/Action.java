/*
 * Gson-mapped action of a button, holding the Android-specific part read from the "android" key
 * and the list of extras read from "extra".
 */
package com.galvalin.guidefinder.android.models.button;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Action {
    @Expose
    @SerializedName("android")
    private ActionAndroid androidAction;

    /**
     * Starts as an empty list, which stays in place when the JSON has no "extra" key, so getExtra
     * then returns an empty list rather than null.
     */
    @Expose
    @SerializedName("extra")
    private List<Extra> extra = new ArrayList<>();

    public ActionAndroid getAndroidAction() {
        return androidAction;
    }

    public void setAndroidAction(ActionAndroid androidAction) {
        this.androidAction = androidAction;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }
}

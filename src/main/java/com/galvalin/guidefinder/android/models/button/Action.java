package com.galvalin.guidefinder.android.models.button;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Action {
    @Expose
    @SerializedName("android")
    private ActionAndroid androidAction;

    @Expose
    @SerializedName("extra")
    private List<Extra> extra = new ArrayList<>();

    public ActionAndroid getandroid() {
        return androidAction;
    }

    public void setandroid(ActionAndroid android) {
        this.androidAction = android;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }
}

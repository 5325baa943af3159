package com.galvalin.guidefinder.android.models.button;

import java.util.ArrayList;
import java.util.List;

import unnamed.art;
import unnamed.arv;

public class Action {
    @art
    @arv(a = "android")
    private ActionAndroid androidAction;

    @art
    @arv(a = "extra")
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

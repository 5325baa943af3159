/*
 * Three strings, type, action and data, each bound to the JSON key of the same name through
 * @SerializedName; @Expose includes them when Gson is built to accept only exposed fields.
 */
package com.galvalin.guidefinder.android.models.button;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionAndroid {
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("data")
    private String data;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}

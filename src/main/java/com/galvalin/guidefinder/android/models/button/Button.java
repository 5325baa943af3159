/*
 * Gson-mapped button entry pairing the list of user types from "userTypes" with its configuration
 * from "config".
 */
package com.galvalin.guidefinder.android.models.button;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Button {
    /**
     * Starts as an empty list, which stays in place when the JSON has no "userTypes" key.
     */
    @Expose
    @SerializedName("userTypes")
    private List<String> userTypes = new ArrayList<>();

    @Expose
    @SerializedName("config")
    private Configuration config;

    public List<String> getUserTypes() {
        return userTypes;
    }

    public void setUserTypes(List<String> userTypes) {
        this.userTypes = userTypes;
    }

    public Configuration getConfig() {
        return config;
    }

    public void setConfig(Configuration config) {
        this.config = config;
    }
}

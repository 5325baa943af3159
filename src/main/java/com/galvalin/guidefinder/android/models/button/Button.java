package com.galvalin.guidefinder.android.models.button;

import java.util.ArrayList;
import java.util.List;

import unnamed.art;
import unnamed.arv;

public class Button {
    @art
    @arv(a = "userTypes")
    private List<String> userTypes = new ArrayList<>();

    @art
    @arv(a = "config")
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

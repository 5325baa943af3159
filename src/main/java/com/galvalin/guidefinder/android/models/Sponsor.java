package com.galvalin.guidefinder.android.models;

public class Sponsor {

    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}

/*
 * Read-only pair of an id and a name; nothing in the class sets either field.
 */
package com.galvalin.guidefinder.android.models;

public class Association {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

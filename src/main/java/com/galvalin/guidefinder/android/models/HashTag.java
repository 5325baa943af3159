/*
 * A tag with an id and an image URL, ordered by its id string.
 */
package com.galvalin.guidefinder.android.models;

public class HashTag implements Comparable<HashTag> {

    private String id;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int compareTo(HashTag another) {
        // Plain lexicographic String order on id; both ids must be non-null.
        return id.compareTo(another.id);
    }
}

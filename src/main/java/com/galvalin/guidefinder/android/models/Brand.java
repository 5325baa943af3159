/*
 * Public profile of a brand: its names, description, contact data and links, profile and title
 * images, postal address, events, activities and associated users. All state is read through
 * getters and nothing in the class changes it. The three lists start empty, so callers can iterate
 * them without a null check unless they are replaced with null.
 */
package com.galvalin.guidefinder.android.models;

import java.util.ArrayList;
import java.util.List;

public class Brand {

    private String brandName;
    private String descriptionText;
    private String legalName;
    private String publicEmail;
    private String publicPhone;
    private String homepageLink;
    private String imprintLink;
    private String termsLink;
    private ImageViewWrapper profileImageView;
    private ImageViewWrapper titleImagesView;
    private PublicPostalAddress publicPostalAddress;
    /**
     * Created empty, unlike the scalar fields, which stay null until set.
     */
    private List<Event> eventsView = new ArrayList<>();
    private List<SportActivity> activities = new ArrayList<>();
    private List<UserView> associatedUsersView = new ArrayList<>();

    public String getBrandName() {
        return brandName;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getPublicEmail() {
        return publicEmail;
    }

    public String getPublicPhone() {
        return publicPhone;
    }

    public String getHomepageLink() {
        return homepageLink;
    }

    public String getImprintLink() {
        return imprintLink;
    }

    public String getTermsLink() {
        return termsLink;
    }

    public ImageViewWrapper getProfileImageView() {
        return profileImageView;
    }

    public ImageViewWrapper getTitleImagesView() {
        return titleImagesView;
    }

    public PublicPostalAddress getPublicPostalAddress() {
        return publicPostalAddress;
    }

    public List<Event> getEventsView() {
        return eventsView;
    }

    public List<SportActivity> getActivities() {
        return activities;
    }

    public List<UserView> getAssociatedUsersView() {
        return associatedUsersView;
    }
}

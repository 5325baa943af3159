/*
 * Groups the data for a start screen: promoted guides, associations, activities, featured tags, a
 * screen image, campaign buttons, share data and a snow finder flag. Only the activities list has
 * a setter. Fields not filled in stay null, and the flag stays false.
 */
package com.galvalin.guidefinder.android.models;

import com.galvalin.guidefinder.android.models.Event.ShareData;

import java.util.List;

public class StartInfo {

    private List<GuideProfile> promotedGuides;
    private List<Association> associations;
    private List<SportActivity> activities;
    private List<HashTag> featuredTags;
    private String startScreenImage;
    private CampaignButtons campaignButtons;
    private boolean isSnowFinderActive;
    private ShareData shareData;

    public StartInfo () {
    }

    public ShareData getShareData() {return shareData; }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<SportActivity> getActivities () {
        return activities;
    }

    public void setActivities (List<SportActivity> activities) {
        this.activities = activities;
    }

    public List<GuideProfile> getPromotedGuides () {
        return promotedGuides;
    }

    public List<Association> getAssociations () {
        return associations;
    }

    public String getStartScreenImage () {
        return startScreenImage;
    }

    public List<HashTag> getFeaturedTags () {
        return featuredTags;
    }

    public CampaignButtons getCampaignButtons () {
        return campaignButtons;
    }

    public boolean isSnowFinderActive () {
        return isSnowFinderActive;
    }
}

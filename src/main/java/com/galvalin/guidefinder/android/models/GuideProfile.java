/*
 * Holds a guide's profile as a parcelable data object that can be passed between Android
 * components and filtered on a map. The Parcel constructor and writeToParcel form a pair that must
 * read and write the same fields in the same order, including the nested position, imprint and the
 * four lists. matches decides whether the profile passes a Criteria filter by checking its
 * activities and its availability. getSponsorsHtml turns the sponsor list into an HTML fragment.
 * The remaining members are plain accessors over the profile fields.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.screens.map.models.Criteria;

import java.util.ArrayList;
import java.util.List;

public class GuideProfile implements ObjectWithLocation {

    private static final String TAG = GuideProfile.class.getSimpleName();

    /**
     * Rebuilds a profile through the Parcel constructor, so any change to the field order in
     * writeToParcel has to be mirrored there.
     */
    public static final Parcelable.Creator<GuideProfile> CREATOR = new Parcelable.Creator<GuideProfile>() {
        @Override
        public GuideProfile createFromParcel(Parcel in) {
            return new GuideProfile(in);
        }

        @Override
        public GuideProfile[] newArray(int size) {
            return new GuideProfile[size];
        }
    };

    /**
     * Availability travels in parcels as its ordinal, and matches compares ordinals against
     * Criteria, so inserting or reordering constants changes the meaning of stored values; for
     * example Available is ordinal 0 and Booked is ordinal 3.
     */
    public enum Availability {
        Available,
        NotAvailable,
        Unknown,
        Booked
    }

    private String id;
    private String name;
    private String shortName;
    private String age;
    private String experienceYears;
    private String homeTown;
    private String profileImagelink;
    private String titleImageLink;
    private String introText;
    private String homepageLink;
    private String baselineText;
    private String qualification;
    private String offerDescription;
    private String dailyRateText;
    private String associationId;
    private int totalFollowers;
    private int totalEventsParticipated;
    /**
     * Starts as an empty list, so matches on a fresh profile returns false for any non-null
     * criteria until activities are set.
     */
    private List<SportActivity> activities = new ArrayList<SportActivity>();
    private Availability availability = Availability.Unknown;
    private GeoPosition position = new GeoPosition();
    /**
     * Unlike the other lists this one starts as null; getSponsorsHtml handles that case by
     * returning an empty string.
     */
    private List<Sponsor> sponsors;
    private List<UserView> associatedBrandsView = new ArrayList<UserView>();
    private List<Event> eventsView = new ArrayList<Event>();
    private Imprint imprint = new Imprint();

    public GuideProfile() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: fifteen strings, two ints, the
     * position, the activity list, the availability ordinal, the brand list, the imprint, the
     * sponsor list and the event list.
     */
    public GuideProfile(Parcel in) {
        id = in.readString();
        name = in.readString();
        shortName = in.readString();
        age = in.readString();
        experienceYears = in.readString();
        homeTown = in.readString();
        profileImagelink = in.readString();
        titleImageLink = in.readString();
        homepageLink = in.readString();
        baselineText = in.readString();
        introText = in.readString();
        qualification = in.readString();
        offerDescription = in.readString();
        dailyRateText = in.readString();
        associationId = in.readString();
        totalFollowers = in.readInt();
        totalEventsParticipated = in.readInt();
        position = in.readParcelable(GeoPosition.class.getClassLoader());
        ArrayList<SportActivity> activities = new ArrayList<SportActivity>();
        in.readList(activities, SportActivity.class.getClassLoader());
        setActivities(activities);
        // Indexes values() with the written ordinal; an ordinal outside the constants throws
        // ArrayIndexOutOfBoundsException.
        availability = Availability.values()[in.readInt()];
        ArrayList<UserView> associatedBrandsView = new ArrayList<UserView>();
        in.readList(associatedBrandsView, UserView.class.getClassLoader());
        setAssociatedBrandsView(associatedBrandsView);
        imprint = in.readParcelable(Imprint.class.getClassLoader());
        ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
        in.readList(sponsors, Sponsor.class.getClassLoader());
        setSponsors(sponsors);
        // Fills the list created by the field initializer instead of a new one, so eventsView
        // keeps its initial instance.
        in.readList(eventsView, Event.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(age);
        dest.writeString(experienceYears);
        dest.writeString(homeTown);
        dest.writeString(profileImagelink);
        dest.writeString(titleImageLink);
        dest.writeString(homepageLink);
        dest.writeString(baselineText);
        dest.writeString(introText);
        dest.writeString(qualification);
        dest.writeString(offerDescription);
        dest.writeString(dailyRateText);
        dest.writeString(associationId);
        dest.writeInt(totalFollowers);
        dest.writeInt(totalEventsParticipated);
        dest.writeParcelable(position, flags);
        dest.writeList(activities);
        // Writes the ordinal rather than the name; the constructor turns it back through
        // Availability.values().
        dest.writeInt(availability.ordinal());
        dest.writeList(associatedBrandsView);
        dest.writeParcelable(imprint, flags);
        dest.writeList(sponsors);
        dest.writeList(eventsView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true when no criteria are given. Otherwise the profile needs at least one activity
     * whose id is among the criteria activity ids, and an availability whose ordinal is among the
     * criteria availabilities. For example, with activity ids {5} and availabilities {0}, a
     * profile with activity 5 that is Available passes, while the same profile marked Booked
     * (ordinal 3) fails.
     */
    public boolean matches(final Criteria criteria) {

        if (criteria == null) {
            return true;
        }

        // A profile without activities can never share one with the criteria, so it is rejected
        // before the loop.
        if (activities == null || activities.size() <= 0) {
            return false;
        }

        boolean hasSameActivity = false;
        // Stops at the first activity id found in the criteria; one match is enough.
        for (final SportActivity activity : activities) {
            if (criteria.getActivityIds().contains(activity.getId())) {
                hasSameActivity = true;
                break;
            }
        }

        if (hasSameActivity == false) {
            return false;
        }

        // Compares by ordinal, so the criteria's availability collection has to hold Availability
        // ordinals.
        return criteria.getAvailabilities().contains(availability.ordinal());
    }

    @Override
    public String toString() {
        // Lists only the first eight string fields, from id to the title image link; texts,
        // counts, lists and position are left out.
        return String.format("[%s, %s, %s, %s, %s, %s, %s, %s]", id, name, shortName, age, experienceYears, homeTown, profileImagelink, titleImageLink);
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public List<UserView> getAssociatedBrandsView() {
        return associatedBrandsView;
    }

    public void setAssociatedBrandsView(List<UserView> associatedBrandsView) {
        this.associatedBrandsView = associatedBrandsView;
    }

    public List<Sponsor> getSponsors() {
        return sponsors;
    }

    public void setSponsors(List<Sponsor> sponsors) {
        this.sponsors = sponsors;
    }

    public String getDailyRateText() {
        return dailyRateText;
    }

    public void setDailyRateText(String dailyRateText) {
        this.dailyRateText = dailyRateText;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public Availability getAvailability() {
        return availability;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public List<SportActivity> getActivities() {
        return activities;
    }

    public void setActivities(List<SportActivity> activities) {
        this.activities = activities;
    }

    public String getProfileImagelink() {
        return profileImagelink;
    }

    public void setProfileImagelink(String profileImagelink) {
        this.profileImagelink = profileImagelink;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public GeoPosition getPosition() {
        return position;
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
    }

    public String getTitleImageLink() {
        return titleImageLink;
    }

    public void setTitleImageLink(String titleImageLink) {
        this.titleImageLink = titleImageLink;
    }

    public String getIntroText() {
        return introText;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    public String getBaselineText() {
        return baselineText;
    }

    public void setBaselineText(String baselineText) {
        this.baselineText = baselineText;
    }

    public String getExperienceYears() {
        return experienceYears;
    }

    public void setExperienceYears(String experienceYears) {
        this.experienceYears = experienceYears;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHomepageLink() {
        return homepageLink;
    }

    public void setHomepageLink(String homepageLink) {
        this.homepageLink = homepageLink;
    }

    public int getTotalFollowers() {
        return totalFollowers;
    }

    public int getTotalEventsParticipated() {
        return totalEventsParticipated;
    }

    public String getAssociationId() {
        return associationId;
    }

    /**
     * Builds one line per sponsor: the name, a colon, and an anchor whose target and visible text
     * are both the sponsor link, each line ended by a br tag. A null or empty list gives an empty
     * string.
     */
    public String getSponsorsHtml() {
        StringBuilder sb = new StringBuilder();
        if (sponsors != null && sponsors.size() > 0) {
            for (final Sponsor sponsor : sponsors) {
                sb.append(String.format("%s: <a href=\"%s\">%s</a><br>", sponsor.getName(), sponsor.getLink(), sponsor.getLink()));
            }
        }
        return sb.toString();
    }

    public Imprint getImprint() {
        return imprint;
    }

    public void setImprint(Imprint imprint) {
        this.imprint = imprint;
    }

    /**
     * Returns the list itself, not a copy, and there is no matching setter.
     */
    public List<Event> getEventsView() {
        return eventsView;
    }
}

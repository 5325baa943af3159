/*
 * Holds one event's data: text fields, dates kept as strings, a geo position, lists of activities,
 * users, bookings, websites and title images, plus nested share, legal and admin data. Most
 * setters call notifyOnPropertyChanged, so the one registered OnPropertyChangeListener hears about
 * edits; setId, setTitleImagesView and setSeparatorTitle do not notify. The Parcel constructor and
 * writeToParcel move a fixed subset of fields in one fixed order, and the two must stay in step.
 * compareTo orders events by start date, latest first, and getLocation falls back to a coordinate
 * string built from the position.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Event implements ObjectWithLocation, Comparable<Event>{
    private static final String TAG = Event.class.getSimpleName();

    private String hashtags;
    private String name;
    private String description;
    private boolean isPublic;
    private SportActivity.SkillLevelType skillLevel;
    /**
     * Start date as text; compareTo reads only a leading yyyy-MM-dd part of it.
     */
    private String dateFrom;
    private String dateTo;
    private String location;
    private GeoPosition position = new GeoPosition();
    private List<SportActivity> activities = new ArrayList<>();
    private List<Admins> admins;
    private String initiatorId;
    private List<UserView> usersView = new ArrayList<>();
    private UserCounters userCounters;
    private List<EventBookingItem> bookingsView = new ArrayList<>();
    private List<Website> websites = new ArrayList<>();
    private int guestSlotsTotal;
    private int guestSlotsFree;
    private String createdDateTime;
    private String id;
    /**
     * Set only through setSeparatorTitle and never written to a parcel, so a parcelled copy has it
     * null.
     */
    private String separatorTitle;
    private List<ImageViewWrapper> titleImagesView = new ArrayList<>();
    private int numFollowers;
    private boolean proposal;
    private ShareData shareData;
    private LegalInfoView legalInfoView;
    private String initiatorTypeLabel;

    /**
     * Only one listener at a time; it is not parcelled, so an Event rebuilt from a parcel has none
     * until one is set again.
     */
    private OnPropertyChangeListener onPropertyChangeListener;

    /**
     * Lets Android rebuild Event objects and arrays from a parcel, delegating each object to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel parcel) {
            return new Event(parcel);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Defaults for a new event: public, beginner skill, the placeholder position and one guest
     * slot, with the lists already initialised to empty.
     */
    public Event() {
        isPublic = true;
        skillLevel = SportActivity.SkillLevelType.BEGINNER;
        position = new GeoPosition();
        // Default position; getLocation() treats it as no position set
        position.setLat(47.267339);
        position.setLon(11.473257);
        proposal = false;
        guestSlotsTotal = 1;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added on one side
     * must go in at the same place on the other. The lists go through setters that call
     * notifyOnPropertyChanged, but no listener can be registered yet during construction, so
     * nothing is notified. admins, userCounters, legalInfoView and separatorTitle are not read and
     * stay null.
     */
    public Event(Parcel parcel){
        hashtags = parcel.readString();
        name = parcel.readString();
        description = parcel.readString();
        isPublic = parcel.readInt() == 1;
        // The skill level travels as its enum ordinal, so reordering the SkillLevelType constants
        // changes which level an existing parcel maps to, and an ordinal outside the range throws
        // ArrayIndexOutOfBoundsException.
        skillLevel = SportActivity.SkillLevelType.values()[parcel.readInt()];
        dateFrom = parcel.readString();
        dateTo = parcel.readString();
        location = parcel.readString();
        position = parcel.readParcelable(GeoPosition.class.getClassLoader());
        List<SportActivity> activities = new ArrayList<>();
        parcel.readList(activities, SportActivity.class.getClassLoader());
        setActivities(activities);
        initiatorId = parcel.readString();
        guestSlotsTotal = parcel.readInt();
        guestSlotsFree = parcel.readInt();
        createdDateTime = parcel.readString();
        id = parcel.readString();
        List<ImageViewWrapper> titleImagesViews = new ArrayList<>();
        parcel.readList(titleImagesViews, ImageViewWrapper.class.getClassLoader());
        setTitleImagesView(titleImagesViews);

        List<UserView> usersViews = new ArrayList<>();
        parcel.readList(usersViews, UserView.class.getClassLoader());
        setUsersView(usersViews);

        List<EventBookingItem> bookingsViews = new ArrayList<>();
        parcel.readList(bookingsViews, EventBookingItem.class.getClassLoader());
        setBookingsView(bookingsViews);
        List<Website> websites = new ArrayList<>();
        parcel.readList(websites, Website.class.getClassLoader());
        setWebsites(websites);
        proposal = parcel.readInt()  == 1;
        numFollowers = parcel.readInt();
        shareData = parcel.readParcelable(ShareData.class.getClassLoader());
        initiatorTypeLabel = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract with the Parcel constructor. skillLevel must be
     * non-null because its ordinal is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hashtags);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeInt(isPublic ? 1 : 0);
        parcel.writeInt(skillLevel.ordinal());
        parcel.writeString(dateFrom);
        parcel.writeString(dateTo);
        parcel.writeString(location);
        parcel.writeParcelable(position, i);
        parcel.writeList(activities);
        parcel.writeString(initiatorId);
        parcel.writeInt(guestSlotsTotal);
        parcel.writeInt(guestSlotsFree);
        parcel.writeString(createdDateTime);
        parcel.writeString(id);
        parcel.writeList(titleImagesView);
        parcel.writeList(usersView);
        parcel.writeList(bookingsView);
        parcel.writeList(websites);
        parcel.writeInt(proposal ? 1 : 0);
        parcel.writeInt(numFollowers);
        parcel.writeParcelable(shareData, i);
        parcel.writeString(initiatorTypeLabel);
    }

    /**
     * Parses both dateFrom strings with a yyyy-MM-dd pattern and compares the other event's date
     * against this one's, so the order is reversed: an event starting one day later sorts ahead of
     * the earlier one. Time of day does not count, because the pattern ends at the day and parse
     * reads only a leading match. If either string fails to parse, the stack trace is printed and
     * 0 is returned, so the pair counts as equal.
     */
    @Override
    public int compareTo(Event another) {
        int result = 0;
        // A new formatter on each call, because SimpleDateFormat keeps parse state and one shared
        // instance could not be used from several threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date convertedDateFromMine = dateFormat.parse(dateFrom);
            Date convertedDateToMine= dateFormat.parse(another.dateFrom);
            result = convertedDateToMine.compareTo(convertedDateFromMine);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSeparatorTitle() {
        return separatorTitle;
    }

    public void setSeparatorTitle(String separatorTitle) {
        this.separatorTitle = separatorTitle;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public SportActivity.SkillLevelType getSkillLevel() {
        return skillLevel;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    /**
     * When no location text is set and the position differs from the constructor's placeholder,
     * this builds "lat lon" from the coordinates and stores it in location; for lat 48.1 and lon
     * 11.5 the result is "48.1 11.5". The stored text is returned on later calls even if the
     * position changes, and this store does not call notifyOnPropertyChanged. While the
     * placeholder is still in place, the empty or null location is returned as it is.
     */
    public String getLocation() {
        if (TextUtils.isEmpty(location)) {
            if (!(position.getLat() == 47.267339 && position.getLon() == 11.473257)) {
                location = position.getLat() + " " + position.getLon();
            }
        }
        return location;
    }

    @Override
    public GeoPosition getPosition() {
        return position;
    }

    public ShareData getShareData() {
        return shareData;
    }

    public LegalInfoView getLegalInfoView() {
        return legalInfoView;
    }

    public void setName(String name) {
        this.name = name;
        notifyOnPropertyChanged();
    }

    public void setDescription(String description) {
        this.description = description;
        notifyOnPropertyChanged();
    }

    public boolean getProposal() {
        return proposal;
    }

    public void setProposal(boolean proposal) {
        this.proposal = proposal;
        notifyOnPropertyChanged();
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
        notifyOnPropertyChanged();
    }

    public void setSkillLevel(SportActivity.SkillLevelType skillLevel) {
        this.skillLevel = skillLevel;
        notifyOnPropertyChanged();
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
        notifyOnPropertyChanged();
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
        notifyOnPropertyChanged();
    }

    public void setLocation(String location) {
        this.location = location;
        notifyOnPropertyChanged();
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
        notifyOnPropertyChanged();
    }

    public void setAdmins(List<Admins> admins) {
        this.admins = admins;
        notifyOnPropertyChanged();
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
        notifyOnPropertyChanged();
    }

    public void setUsersView(List<UserView> usersView) {
        this.usersView = usersView;
        notifyOnPropertyChanged();
    }

    public void setUserCounters(UserCounters userCounters) {
        this.userCounters = userCounters;
        notifyOnPropertyChanged();
    }

    public void setBookingsView(List<EventBookingItem> bookingsView) {
        this.bookingsView = bookingsView;
        notifyOnPropertyChanged();
    }

    public void setWebsites(List<Website> websites) {
        this.websites = websites;
        notifyOnPropertyChanged();
    }

    public void setGuestSlotsTotal(int guestSlotsTotal) {
        this.guestSlotsTotal = guestSlotsTotal;
        notifyOnPropertyChanged();
    }

    public void setGuestSlotsFree(int guestSlotsFree) {
        this.guestSlotsFree = guestSlotsFree;
        notifyOnPropertyChanged();
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
        notifyOnPropertyChanged();
    }

    public void setHashTags(String hashtags) {
        this.hashtags = hashtags;
        notifyOnPropertyChanged();
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SportActivity> getActivities() {
        return activities;
    }

    public List<Admins> getAdmins() {
        return admins;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public String getInitiatorTypeLabel() {
        return initiatorTypeLabel;
    }

    public List<UserView> getUsersView() {
        return usersView;
    }

    public UserCounters getUserCounters() {
        return userCounters;
    }

    public List<EventBookingItem> getBookingsView() {
        return bookingsView;
    }

    /**
     * Sorts the stored list in place on every call by Website's natural order, so the field itself
     * stays sorted afterwards; a null list is returned as null.
     */
    public List<Website> getWebsites() {
        if (websites != null) {
            Collections.sort(websites);
        }
        return websites;
    }

    public int getGuestSlotsTotal() {
        return guestSlotsTotal;
    }

    public int getGuestSlotsFree() {
        return guestSlotsFree;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getId() { return id; }

    public String getHashtags() {
        return hashtags;
    }
    public List<ImageViewWrapper> getTitleImagesView() {
        return titleImagesView;
    }

    public void setTitleImagesView(List<ImageViewWrapper> titleImagesView) {
        this.titleImagesView = titleImagesView;
    }

    public void setActivities(List<SportActivity> activities) {
        this.activities = activities;
        notifyOnPropertyChanged();
    }

    public OnPropertyChangeListener getOnPropertyChangeListener() {
        return onPropertyChangeListener;
    }

    /**
     * One callback that does not say which property changed; nothing happens while no listener is
     * registered.
     */
    private void notifyOnPropertyChanged() {
        if (onPropertyChangeListener != null) {
            onPropertyChangeListener.OnPropertyChanged();
        }
    }

    public void setOnPropertyChangeListener(OnPropertyChangeListener onPropertyChangeListener) {
        this.onPropertyChangeListener = onPropertyChangeListener;
    }

    public int getNumFollowers() { return numFollowers; }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Event; it exposes only an
     * id.
     */
    public class Admins {
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * Exposes a single participant count through getPARTICIPANT.
     */
    public class UserCounters {
        private int PARTICIPANT;

        public int getPARTICIPANT() {
            return PARTICIPANT;
        }
    }
    /**
     * Static nested and parcelable so Event can write it with writeParcelable; the constructor
     * reads text, url and image in the same order writeToParcel writes them.
     */
    public static class ShareData implements Parcelable {
        private String text;
        private String url;
        private String image;

        public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
            @Override
            public ShareData createFromParcel(Parcel parcel) {
                return new ShareData(parcel);
            }

            @Override
            public ShareData[] newArray(int size) {
                return new ShareData[size];
            }
        };

        public ShareData() {}
        public ShareData(Parcel parcel) {
            text = parcel.readString();
            url = parcel.readString();
            image = parcel.readString();
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(url);
            dest.writeString(image);
        }
    }

    /**
     * Not written by Event.writeToParcel, so this is null on any Event rebuilt from a parcel.
     */
    public class LegalInfoView {
        private String text;
        private String legalEntityName;
        private TermsAndConditions terms;
        private Imprint imprint;

        public String getText() {
            return text;
        }

        public String getLegalEntityName() {
            return legalEntityName;
        }

        public TermsAndConditions getTerms() {
            return terms;
        }

        public Imprint getImprint() {
            return imprint;
        }

        public class TermsAndConditions {
            private String link;

            public String getLink() {
                return link;
            }
        }
    }
    /**
     * Pairs each constant with the lowercase string that getName returns.
     */
    public enum Type {
        NONCOMMERCIAL("noncommercial"),
        COMMERCIAL("commercial");

        private String name;
        Type(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }
}

/*
 * Models a user profile: contact details, name parts, texts, counters, two image wrappers,
 * activities and associated brand views. Most setters call notifyOnPropertyChanged, which calls
 * the single registered OnPropertyChangeListener with no argument, so the listener learns that
 * something changed but not what. The Parcel constructor reads every field in exactly the order
 * writeToParcel writes it, and the Texts, ImageViewWrapper and Promts parts are written and read
 * in place by their own code. setOnPropertyChangeListener also hands the listener to both Texts
 * objects.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;

import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable {

    public static enum Type {
        User,
        Guide,
        Brand;
    }

    private String id;
    private String name;
    private String label;
    private String phone;
    private String email;
    private String homeTown;

    private String baselineText;

    /**
     * Returns the live Texts object, so edits made through it bypass this class's notify calls.
     */
    public Texts getBaselineTexts () {
        return baselineTexts;
    }

    /**
     * The Texts and Promts fields start as empty objects because writeToParcel calls methods on
     * them directly, so they must be non-null whenever the user is parcelled.
     */
    private Texts baselineTexts = new Texts();
    private Texts introTexts = new Texts();
    private Promts promts = new Promts();

    private String introText;

    private String familyName;
    private String givenName;
    private String age;
    private String birthday;

    private int totalFollowers;
    private int totalEventsParticipated;
    private int totalEventsInitiated;
    private String shortName17;

    /**
     * Same reason as the Texts fields: writeToParcel calls writeToParcel on both wrappers, so
     * neither may be null when parcelling.
     */
    private ImageViewWrapper titleImageView = new ImageViewWrapper();
    private ImageViewWrapper profileImageView = new ImageViewWrapper();

    /**
     * Both lists start empty, so a fresh user's getters return an empty list instead of null.
     */
    private List<SportActivity> activities = new ArrayList<>();
    private List<UserView> associatedBrandsView = new ArrayList<>();

    private String homepageLink;

    public String getHomepageLink () {
        return homepageLink;
    }

    public void setHomepageLink (String homepageLink) {
        this.homepageLink = homepageLink;
    }

    public User () {
    }

    /**
     * Any change to this read sequence must be mirrored in writeToParcel, because values are
     * matched by position only; for example, givenName comes before familyName in both.
     */
    public User (Parcel in) {
        id = in.readString();
        name = in.readString();

        label = in.readString();

        phone = in.readString();
        email = in.readString();
        homeTown = in.readString();

        baselineText = in.readString();

        // Each nested reader must consume exactly what its writer produced, or every later field
        // is read from the wrong position.
        baselineTexts = new Texts(in);
        introTexts = new Texts(in);

        introText = in.readString();

        givenName = in.readString();
        familyName = in.readString();

        age = in.readString();
        birthday = in.readString();

        totalFollowers = in.readInt();
        totalEventsParticipated = in.readInt();
        totalEventsInitiated = in.readInt();
        shortName17 = in.readString();
        titleImageView = new ImageViewWrapper(in);
        profileImageView = new ImageViewWrapper(in);

        // Fills a fresh list and stores it through the setter. The setter's notification does
        // nothing here, because no listener is set during construction.
        ArrayList<SportActivity> activities = new ArrayList<>();
        in.readList(activities, SportActivity.class.getClassLoader());
        setActivities(activities);

        ArrayList<UserView> associatedBrandsView = new ArrayList<>();
        in.readList(associatedBrandsView, UserView.class.getClassLoader());
        setAssociatedBrandsView(associatedBrandsView);

        homepageLink = in.readString();

        promts = new Promts(in);
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);

        dest.writeString(label);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(homeTown);

        dest.writeString(baselineText);

        // Calls each nested part's own writeToParcel on the same Parcel instead of using
        // writeParcelable, so no class name is stored and the constructor must rebuild the parts
        // with their matching Parcel constructors.
        baselineTexts.writeToParcel(dest, flags);
        introTexts.writeToParcel(dest, flags);

        dest.writeString(introText);

        dest.writeString(givenName);
        dest.writeString(familyName);

        dest.writeString(age);
        dest.writeString(birthday);

        dest.writeInt(totalFollowers);
        dest.writeInt(totalEventsParticipated);
        dest.writeInt(totalEventsInitiated);

        dest.writeString(shortName17);

        titleImageView.writeToParcel(dest, flags);
        profileImageView.writeToParcel(dest, flags);

        // The constructor reads these back with readList, using the SportActivity and UserView
        // class loaders to rebuild the elements.
        dest.writeList(activities);
        dest.writeList(associatedBrandsView);

        dest.writeString(homepageLink);

        promts.writeToParcel(dest, flags);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel (Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray (int size) {
            return new User[size];
        }
    };

    public String getId () {
        return id;
    }

    public String getName () {
        return name;
    }

    public String getLabel () {
        return label;
    }

    public String getFamilyName () {
        return familyName;
    }

    public String getGivenName () {
        return givenName;
    }

    public String getEmail () {
        return email;
    }

    public String getPhone () {
        return phone;
    }

    /**
     * Profile setters notify the listener after assigning. setBaselineText, setBaselineTexts,
     * setIntroTexts, setPromts and setHomepageLink assign without notifying.
     */
    public void setId (String id) {
        this.id = id;
        notifyOnPropertyChanged();
    }

    public void setName (String name) {
        this.name = name;
        notifyOnPropertyChanged();
    }

    public void setFamilyName (String familyName) {
        this.familyName = familyName;
        notifyOnPropertyChanged();
    }

    public void setGivenName (String givenName) {
        this.givenName = givenName;
        notifyOnPropertyChanged();
    }

    public void setEmail (String email) {
        this.email = email;
        notifyOnPropertyChanged();
    }

    public void setPhone (String phone) {
        this.phone = phone;
        notifyOnPropertyChanged();
    }

    public String getBaselineText () {
        return baselineText;
    }

    public void setBaselineText (String baselineText) {
        this.baselineText = baselineText;
    }

    /**
     * A Texts object set here does not receive the current listener; call
     * setOnPropertyChangeListener again to pass it on.
     */
    public void setBaselineTexts (Texts baselineTexts) {
        this.baselineTexts = baselineTexts;
    }

    public Texts getIntroTexts () {
        return introTexts;
    }

    public void setIntroTexts (Texts introTexts) {
        this.introTexts = introTexts;
    }

    public String getAge () {
        return age;
    }

    public void setAge (String age) {
        this.age = age;
        notifyOnPropertyChanged();
    }

    public String getBirthday () {
        return birthday;
    }

    public void setBirthday (String birthday) {
        this.birthday = birthday;
        notifyOnPropertyChanged();
    }

    public Promts getPromts () {
        return promts;
    }

    public void setPromts (Promts promts) {
        this.promts = promts;
    }

    public int getTotalFollowers () {
        return totalFollowers;
    }

    /**
     * Counter setters accept any int, including negatives, and notify like the other profile
     * setters.
     */
    public void setTotalFollowers (int totalFollowers) {
        this.totalFollowers = totalFollowers;
        notifyOnPropertyChanged();
    }

    public int getTotalEventsParticipated () {
        return totalEventsParticipated;
    }

    public void setTotalEventsParticipated (int totalEventsParticipated) {
        this.totalEventsParticipated = totalEventsParticipated;
        notifyOnPropertyChanged();
    }

    public int getTotalEventsInitiated () {
        return totalEventsInitiated;
    }

    public void setTotalEventsInitiated (int totalEventsInitiated) {
        this.totalEventsInitiated = totalEventsInitiated;
        notifyOnPropertyChanged();
    }

    public String getShortName17 () {
        return shortName17;
    }

    public void setShortName17 (String shortName17) {
        this.shortName17 = shortName17;
        notifyOnPropertyChanged();
    }

    public ImageViewWrapper getTitleImageView () {
        return titleImageView;
    }

    public void setTitleImageView (ImageViewWrapper titleImageView) {
        this.titleImageView = titleImageView;
        notifyOnPropertyChanged();
    }

    public ImageViewWrapper getProfileImageView () {
        return profileImageView;
    }

    public void setProfileImageView (ImageViewWrapper profileImageView) {
        this.profileImageView = profileImageView;
        notifyOnPropertyChanged();
    }

    public List<SportActivity> getActivities () {
        return activities;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are parcelled but do not
     * notify the listener.
     */
    public void setActivities (List<SportActivity> activities) {
        this.activities = activities;
        notifyOnPropertyChanged();
    }

    public List<UserView> getAssociatedBrandsView () {
        return associatedBrandsView;
    }

    public void setAssociatedBrandsView (List<UserView> associatedBrandsView) {
        this.associatedBrandsView = associatedBrandsView;
        notifyOnPropertyChanged();
    }

    public String getIntroText () {
        return introText;
    }

    public void setIntroText (String introText) {
        this.introText = introText;
        notifyOnPropertyChanged();
    }

    public String getHomeTown () {
        return homeTown;
    }

    /**
     * Package-private and not parcelled, so a User rebuilt from a Parcel has no listener until one
     * is set.
     */
    OnPropertyChangeListener onPropertyChangeListener;

    public OnPropertyChangeListener getOnPropertyChangeListener () {
        return onPropertyChangeListener;
    }

    /**
     * Passing null clears the listener here and in both Texts objects; promts does not get the
     * listener.
     */
    public void setOnPropertyChangeListener (OnPropertyChangeListener onPropertyChangeListener) {
        this.onPropertyChangeListener = onPropertyChangeListener;
        if(introTexts != null)
            introTexts.setOnPropertyChangeListener(onPropertyChangeListener);

        if(baselineTexts != null)
            baselineTexts.setOnPropertyChangeListener(onPropertyChangeListener);
    }

    /**
     * Runs after the field is assigned, so a listener that reads the user sees the new value.
     */
    private void notifyOnPropertyChanged() {
        if (onPropertyChangeListener != null) {
            onPropertyChangeListener.OnPropertyChanged();
        }
    }

    public void setHomeTown (String homeTown) {
        this.homeTown = homeTown;
        notifyOnPropertyChanged();
    }
}

/*
 * Holds the map screen's search filters (a location, a date range, id and code lists, a free-slot
 * count and two mode flags) and passes them between Android components as a Parcelable. Every
 * filter setter except setFromFacebook goes through notifyChanged when it makes a change.
 * notifyChanged sets the dirty flag and calls the optional listener, and only setChanged clears
 * that flag. The date setters check against today's midnight from createDefault and keep the end
 * no earlier than the start and at most one month after it. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.galvalin.guidefinder.android.screens.map.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Criteria implements Parcelable {

    private double latitude;
    private double longitude;
    private String locationName;
    private DateTime start;
    private DateTime end;
    private int freeSlots;
    private List<Long> activityIds;
    private List<Integer> eventTypes;
    private List<Integer> availabilities;
    private List<Integer> skillLevels;

    private boolean fromFacebook;

    private boolean dirty = false;
    /**
     * Two mode flags. setMode and toggleMode index the array with 0 or 1, and the parcel code
     * relies on its fixed length of two.
     */
    private boolean[] activeModes = new boolean[2];

    public Criteria(){
        activityIds = new ArrayList<>();
        eventTypes = new ArrayList<>();
        availabilities = new ArrayList<>();

        skillLevels = new ArrayList<>();

        start = createDefault();
        end = createDefault().plusWeeks(1);
        freeSlots = 0;

        // A new object starts out marked as changed before any setter runs. Latitude and longitude
        // stay 0 and locationName stays null.
        dirty = true;
    }

    /**
     * The listener is not written to the parcel, so a restored object has none until
     * setOnPropertyChangeListener is called again.
     */
    public Criteria(Parcel in){
        activityIds = new ArrayList<>();
        eventTypes = new ArrayList<>();
        availabilities = new ArrayList<>();

        skillLevels = new ArrayList<>();
        latitude = in.readDouble();
        longitude = in.readDouble();
        start = new DateTime(in.readLong());
        end = new DateTime(in.readLong());
        in.readList(activityIds, Long.class.getClassLoader());
        in.readList(eventTypes, Integer.class.getClassLoader());
        in.readList(availabilities, Integer.class.getClassLoader());
        freeSlots = in.readInt();
        // Fills the existing two-element array in place, which matches the length written by
        // writeToParcel.
        in.readBooleanArray(activeModes);
        dirty = in.readInt() == 1;
        fromFacebook = in.readInt() == 1;
        locationName = in.readString();
        in.readList(skillLevels, Integer.class.getClassLoader());
    }

    // 3 selects both flags, otherwise only the given one
    public void setMode(int which){
        // which must be 0, 1 or 3. Any other value indexes outside the two flags after both have
        // already been cleared, and no notification happens.
        activeModes[0] = false;
        activeModes[1] = false;

        if (which == 3){
            activeModes[0] = true;
            activeModes[1] = true;
        }else{
            activeModes[which] = true;
        }

        notifyChanged();
    }

    // toggles a flag, but never clears the last one that is set
    public boolean toggleMode(int which){
        boolean result = false;

        // Example: from {true, false}, toggling 0 is refused and returns false, while toggling 1
        // gives {true, true}. From {true, true}, toggling 0 gives {false, true}.
        if (!activeModes[which] || activeModes[(which +1) % 2]){
             activeModes[which] = !activeModes[which];
             result = true;

            notifyChanged();
        }

        return result;
    }


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Falls back to today's midnight when start is null. Both date setters read the start through
     * this getter.
     */
    public DateTime getDateFrom() {

        if (start == null){
            start = createDefault();
        }

        return start;
    }

    public void setLocation(double latitude, double longitude, String name){
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = name;

        notifyChanged();
    }

    public DateTime getDateTo() {
        if (end == null){
            end = createDefault();
        }

        return end;
    }

    /**
     * Returns the live list, as the other list getters also do, so edits made through it skip
     * notifyChanged and leave the dirty flag unchanged.
     */
    public List<Long> getActivityIds() {
        return activityIds;
    }

    public List<Integer> getEventTypes() {
        return eventTypes;
    }

    public List<Integer> getAvailabilities() {
        return availabilities;
    }

    public int getFreeSlots() {
        return freeSlots;
    }

    public boolean[] getActiveModes(){
        return activeModes;
    }

    public void setLatitude(double value){
        latitude = value;

        notifyChanged();
    }

    public void setLongitude(double value){
        longitude = value;

        notifyChanged();
    }

    /**
     * Returns false and changes nothing when value is before today's midnight. Otherwise the start
     * is set, and if it now lies after the end, setDateTo moves the end to one day after it, so
     * the listener can fire twice. Example: end on day 5 and new start on day 8 gives an end on
     * day 9.
     */
    public boolean setDateFrom(DateTime value){

        DateTime def = createDefault();
        boolean result = true;

        if (def.compareTo(value) > 0){
            result = false;
        }else {
            this.start = value;

            // keep the end after the new start
            if (getDateFrom().compareTo(end) > 0) {
                this.setDateTo(value.plusDays(1));
            }

            notifyChanged();
        }

        return result;
    }

    public boolean setDateTo(DateTime value){

        DateTime def = createDefault();
        boolean result = false;

        // Accepted only when value is neither before today's midnight nor before the start.
        // Otherwise false is returned and end is left untouched.
        if (def.compareTo(value) <= 0 && getDateFrom().compareTo(value) <= 0) {
            DateTime minDuration = getDateFrom().plusMonths(1);

            end = value;

            // The end is capped at one month after the start. With the start on the 1st and a
            // value three months later, end becomes the 1st of the next month and true is still
            // returned.
            if (end.compareTo(minDuration) > 0){
                end = minDuration;
            }

            notifyChanged();

            result = true;
        }

        return result;
    }

    public void setActivityIds(List<Long> value){
        this.activityIds = value;

        notifyChanged();
    }

    public void setEventTypes(List<Integer> value){
        eventTypes = value;

        notifyChanged();
    }

    public void setAvailabilities(List<Integer> value){
        this.availabilities = value;
        notifyChanged();
    }

    public List<Integer> getSkillLevels() {
        return skillLevels;
    }

    public void setSkillLevels(List<Integer> skillLevels) {
        this.skillLevels = skillLevels;
        notifyChanged();
    }

    public boolean isFromFacebook() {
        return fromFacebook;
    }

    /**
     * Does not call notifyChanged, so the dirty flag and the listener are left alone.
     */
    public void setFromFacebook(boolean fromFacebook) {
        this.fromFacebook = fromFacebook;
    }

    public void setFreeSlots(int value){
        this.freeSlots = value;

        notifyChanged();
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
        notifyChanged();
    }

    /**
     * Returns midnight at the start of the current day in the default time zone. It is the
     * earliest accepted date and the default start.
     */
    public static DateTime createDefault(){

        DateTime now = DateTime.now();
        return new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // start and end must be non-null here, and both constructors set them. The millisecond
        // values are rebuilt as DateTime objects in the default time zone when read.
        dest.writeLong(start.getMillis());
        dest.writeLong(end.getMillis());
        dest.writeList(activityIds);
        dest.writeList(eventTypes);
        dest.writeList(availabilities);
        dest.writeInt(freeSlots);
        dest.writeBooleanArray(this.activeModes);
        // Booleans are written as ints, 1 for true, to match the == 1 checks in the parcel
        // constructor.
        dest.writeInt(dirty ? 1 : 0);
        dest.writeInt(fromFacebook ? 1 : 0);
        dest.writeString(locationName);
        dest.writeList(skillLevels);
    }

    public boolean isChanged() {
        return dirty;
    }

    public void setChanged(boolean value) {
        this.dirty = value;
    }

    public static final Parcelable.Creator<Criteria> CREATOR
            = new Parcelable.Creator<Criteria>() {
        public Criteria createFromParcel(Parcel in) {
            return new Criteria(in);
        }

        public Criteria[] newArray(int size) {
            return new Criteria[size];
        }
    };

    OnPropertyChangeListener propertyChangeListener;
    public void setOnPropertyChangeListener(OnPropertyChangeListener listener){
        propertyChangeListener = listener;
    }

    /**
     * Sets the flag before calling the listener, so the listener already sees isChanged() as true.
     */
    private void notifyChanged(){
        dirty = true;

        if (propertyChangeListener != null){
            propertyChangeListener.OnPropertyChanged();
        }
    }
}

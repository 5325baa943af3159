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
    private int limit;
    private List<Long> ids;
    private List<Integer> types;
    private List<Integer> intervals;
    private List<Integer> levels;

    private boolean active;

    private boolean dirty = false;
    private boolean[] flags = new boolean[2];

    public Criteria(){
        ids = new ArrayList<>();
        types = new ArrayList<>();
        intervals = new ArrayList<>();

        levels = new ArrayList<>();

        start = createDefault();
        end = createDefault().plusWeeks(1);
        limit = 0;

        dirty = true;
    }

    public Criteria(Parcel in){
        ids = new ArrayList<>();
        types = new ArrayList<>();
        intervals = new ArrayList<>();

        levels = new ArrayList<>();
        latitude = in.readDouble();
        longitude = in.readDouble();
        start = new DateTime(in.readLong());
        end = new DateTime(in.readLong());
        in.readList(ids, Long.class.getClassLoader());
        in.readList(types, Integer.class.getClassLoader());
        in.readList(intervals, Integer.class.getClassLoader());
        limit = in.readInt();
        in.readBooleanArray(flags);
        dirty = in.readInt() == 1;
        active = in.readInt() == 1;
        locationName = in.readString();
        in.readList(levels, Integer.class.getClassLoader());
    }

    // 3 selects both flags, otherwise only the given one
    public void setMode(int which){
        flags[0] = false;
        flags[1] = false;

        if (which == 3){
            flags[0] = true;
            flags[1] = true;
        }else{
            flags[which] = true;
        }

        notifyChanged();
    }

    // toggles a flag, but never clears the last one that is set
    public boolean toggleMode(int which){
        boolean result = false;

        if (!flags[which] || flags[(which +1) % 2]){
             flags[which] = !flags[which];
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

    public List<Long> getActivityIds() {
        return ids;
    }

    public List<Integer> getEventTypes() {
        return types;
    }

    public List<Integer> getAvailabilities() {
        return intervals;
    }

    public int getFreeSlots() {
        return limit;
    }

    public boolean[] getActiveModes(){
        return flags;
    }

    public void setLatitude(double value){
        latitude = value;

        notifyChanged();
    }

    public void setLongitude(double value){
        longitude = value;

        notifyChanged();
    }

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

        if (def.compareTo(value) <= 0 && getDateFrom().compareTo(value) <= 0) {
            DateTime minDuration = getDateFrom().plusMonths(1);

            end = value;

            if (end.compareTo(minDuration) > 0){
                end = minDuration;
            }

            notifyChanged();

            result = true;
        }

        return result;
    }

    public void setActivityIds(List<Long> value){
        this.ids = value;

        notifyChanged();
    }

    public void setEventTypes(List<Integer> value){
        types = value;

        notifyChanged();
    }

    public void setAvailabilities(List<Integer> value){
        this.intervals = value;
        notifyChanged();
    }

    public List<Integer> getSkillLevels() {
        return levels;
    }

    public void setSkillLevels(List<Integer> levels) {
        this.levels = levels;
        notifyChanged();
    }

    public boolean isFromFacebook() {
        return active;
    }

    public void setFromFacebook(boolean active) {
        this.active = active;
    }

    public void setFreeSlots(int value){
        this.limit = value;

        notifyChanged();
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
        notifyChanged();
    }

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
        dest.writeLong(start.getMillis());
        dest.writeLong(end.getMillis());
        dest.writeList(ids);
        dest.writeList(types);
        dest.writeList(intervals);
        dest.writeInt(limit);
        dest.writeBooleanArray(this.flags);
        dest.writeInt(dirty ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
        dest.writeString(locationName);
        dest.writeList(levels);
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

    private void notifyChanged(){
        dirty = true;

        if (propertyChangeListener != null){
            propertyChangeListener.OnPropertyChanged();
        }
    }
}

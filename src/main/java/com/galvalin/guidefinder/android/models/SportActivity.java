/*
 * Describes one sport activity with an id, name, icon image string and skill level, and each skill
 * level maps to four drawable resources for empty, filled and dark variants. Equality, hashing and
 * ordering all depend on id alone, so two activities with the same id are equal and compare as 0
 * whatever their names. The object is parcelled as id, name, icon image, then the skill level
 * ordinal.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvalin.guidefinder.android.R;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class SportActivity implements Parcelable, Comparable<SportActivity>{

    private long id;
    private String name;
    private String iconImage;

    private SkillLevelType skillLevel = SkillLevelType.BEGINNER;


    public SportActivity () {
    }

    public enum SkillLevelType {

        /**
         * SerializedName gives the name each constant takes in Gson JSON.
         */
        @SerializedName(value = "BEGINNER")
        BEGINNER (R.drawable.skill_easy_empty, R.drawable.skill_easy_filled, R.drawable.skill_easy_empty_dark, R.drawable.skill_easy_filled_dark),

        @SerializedName(value = "ADVANCED")
        ADVANCED (R.drawable.skill_medium_empty, R.drawable.skill_medium_filled, R.drawable.skill_medium_empty_dark, R.drawable.skill_medium_filled_dark),

        @SerializedName(value = "EXPERT")
        EXPERT (R.drawable.skill_hard_empty, R.drawable.skill_hard_filled, R.drawable.skill_hard_empty_dark, R.drawable.skill_hard_filled_dark); ;

        private Map<IconType, Integer> iconIds;

        /**
         * Each constant fills all four IconType keys, so getIconImageResourceId finds a value for
         * any non-null type.
         */
        SkillLevelType (int emptyId, int filledId, int emptyDark, int filledDark) {
            iconIds = new HashMap<>();
            iconIds.put(IconType.EMPTY, emptyId);
            iconIds.put(IconType.FILLED, filledId);
            iconIds.put(IconType.EMPTY_DARK, emptyDark);
            iconIds.put(IconType.FILLED_DARK, filledDark);
        }

        /**
         * A null type gets null from the map, and unboxing that to int throws
         * NullPointerException.
         */
        public int getIconImageResourceId (IconType type) {
            return iconIds.get(type);
        }

        public enum IconType {
            EMPTY,
            FILLED,
            EMPTY_DARK,
            FILLED_DARK
        }
    }

    public SportActivity (Parcel in) {
        id = in.readLong();
        name = in.readString();
        iconImage = in.readString();
        // Turns the stored ordinal back into a constant, so this works only while the enum order
        // matches the writer's; for example, 1 is ADVANCED.
        skillLevel = SkillLevelType.values()[(in.readInt())];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SportActivity that = (SportActivity) o;

        return getId() == that.getId();

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, matching equals,
        // which compares id only.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public SkillLevelType getSkillLevel () {
        return skillLevel;
    }

    public void setSkillLevel (SkillLevelType skillLevel) {
        this.skillLevel = skillLevel;
    }

    public long getId () {
        return id;
    }

    public void setId (long id) {
        this.id = id;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getIconImage () {
        return iconImage;
    }

    public void setIconImage (String iconImage) {
        this.iconImage = iconImage;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(iconImage);
        // skillLevel must be non-null here, since ordinal() is called on it.
        dest.writeInt(skillLevel.ordinal());
    }

    public static final Creator<SportActivity> CREATOR = new Creator<SportActivity>() {
        @Override
        public SportActivity createFromParcel (Parcel source) {
            return new SportActivity(source);
        }

        @Override
        public SportActivity[] newArray (int size) {
            return new SportActivity[size];
        }
    };

    @Override
    public int compareTo (SportActivity another) {

        // Orders by id ascending. With this.id 5, another id 3 gives 1, id 5 gives 0, and id 7 or
        // a null another gives -1.
        int result = -1;

        if (another != null) {
            if (another.getId() < this.id) {
                result = 1;
            } else if (another.getId() <= this.id) {
                result = 0;
            }
        }

        return result;
    }
}

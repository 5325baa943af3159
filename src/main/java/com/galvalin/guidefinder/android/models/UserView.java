/*
 * Describes a user entry with an id, user type, role, state, label, contact fields, a profile
 * image, a message and a booking item. The three enums default to NOT_DEFINED and are parcelled as
 * ordinals, so the writer and the reader need the same enum order. Equality and hashing use id,
 * userType and role only.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserView implements Parcelable{


    public static enum RoleType {
        GUEST,
        GUIDE,
        BRAND,
        NOT_DEFINED
    }

    public static enum UserType {
        USER,
        GUIDE,
        BRAND,
        NOT_DEFINED
    }

    public static enum StateType {
        NOTINEVENT,
        PARTICIPANT,
        APPLICANT,
        INTERESTED,
        INVITEE,
        FOLLOWER,
        UNFOLLOW,
        NOT_DEFINED
    }

    private String updated;

    private String id;

    /**
     * The NOT_DEFINED defaults let writeToParcel call ordinal() on a freshly built object; setting
     * any of the three enums to null makes parcelling throw NullPointerException.
     */
    private UserType userType = UserType.NOT_DEFINED;

    private StateType state = StateType.NOT_DEFINED;

    private RoleType role = RoleType.NOT_DEFINED;

    private String label;

    private String email;

    private String phone;

    private ImageViewWrapper profileImageView;

    private String message;

    /**
     * Not written to the parcel, so a UserView rebuilt from a Parcel has this set to null.
     */
    private EventBookingItem associatedBookingItem;

    public EventBookingItem getAssociatedBookingItem () {
        return associatedBookingItem;
    }

    public void setAssociatedBookingItem (EventBookingItem associatedBookingItem) {
        this.associatedBookingItem = associatedBookingItem;
    }

    public String getLabel () {
        return label;
    }

    public void setLabel (String label) {
        this.label = label;
    }

    public void setUpdated (String updated) {
        this.updated = updated;
    }

    public void setId (String id) {
        this.id = id;
    }

    public void setState (StateType state) {
        this.state = state;
    }

    public void setRole (RoleType role) {
        this.role = role;
    }

    public ImageViewWrapper getProfileImageView () {
        return profileImageView;
    }

    public void setProfileImageView (ImageViewWrapper imageViewWrapper) {
        this.profileImageView = imageViewWrapper;
    }

    public UserType getUserType () {
        return userType;
    }

    public void setUserType (UserType userType) {
        this.userType = userType;
    }


    public String getUpdated () {
        return updated;
    }

    public String getId () {
        return id;
    }

    public StateType getState () {
        return state;
    }

    public RoleType getRole () {
        return role;
    }

    public String getEmail () {
        return email;
    }

    public void setEmail (String email) {
        this.email = email;
    }

    public String getPhone () {
        return phone;
    }

    public void setPhone (String phone) {
        this.phone = phone;
    }

    public String getMessage () {
        return message;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    public UserView() {
    }

    public UserView(Parcel in) {
        updated = in.readString();
        id = in.readString();

        // Ordinals map back by position in the values array. For userType, USER is 0 and
        // NOT_DEFINED is 3, while state's NOT_DEFINED is 7.
        userType = UserType.values()[(in.readInt())];
        state = StateType.values()[(in.readInt())];
        role = RoleType.values()[(in.readInt())];
        label = in.readString();

        // readParcelable returns null when null was written, so a missing profile image survives
        // the round trip.
        profileImageView = in.readParcelable(ImageViewWrapper.class.getClassLoader());

        email = in.readString();
        phone = in.readString();

        message = in.readString();
    }

    public static final Creator<UserView> CREATOR = new Creator<UserView>() {
        @Override
        public UserView createFromParcel(Parcel in) {
            return new UserView(in);
        }

        @Override
        public UserView[] newArray(int size) {
            return new UserView[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field by field.
        dest.writeString(updated);
        dest.writeString(id);

        dest.writeInt(userType.ordinal());
        dest.writeInt(state.ordinal());
        dest.writeInt(role.ordinal());
        dest.writeString(label);
        // writeParcelable stores the class name before the object, and readParcelable needs that
        // name along with the ImageViewWrapper class loader.
        dest.writeParcelable(profileImageView, flags);

        dest.writeString(email);
        dest.writeString(phone);

        dest.writeString(message);
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserView that = (UserView) o;

        // state, label and the contact fields are ignored, so a GUIDE view with id a1 as
        // PARTICIPANT equals one as FOLLOWER with the same id and role.
        return (id != null ? id.equals(that.id) : that.id == null) &&
                (userType == that.userType && role == that.role);

    }

    @Override
    public int hashCode () {
        // Combines the same three fields as equals with the usual 31 multiplier, treating nulls as
        // 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (userType != null ? userType.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }
}

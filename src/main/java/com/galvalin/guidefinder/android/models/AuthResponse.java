/*
 * Login result that GFApplication stores as JSON and rebuilds with Gson: uuid, device token, user
 * type and username, with no setters.
 */
package com.galvalin.guidefinder.android.models;

public class AuthResponse {

    private String uuid;
    private String deviceToken;
    private UserView.UserType userType;
    private String username;

    public String getUuid() {
        return uuid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public UserView.UserType getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }
}

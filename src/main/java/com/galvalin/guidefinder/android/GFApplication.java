/*
 * Keeps the login state and per-installation settings for the whole app. onCreate restores the
 * saved AuthResponse from the default shared preferences with Gson. saveAuthResponse and logout
 * keep that in-memory field and its preference entry in step, and every user getter reads only the
 * field, with a fallback when nobody is logged in. The client id is created on first request and
 * then persisted. The analytics tracker is built lazily, with its opt-out taken from the stored
 * analytics flag.
 */
package com.galvalin.guidefinder.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvalin.guidefinder.android.models.AuthResponse;
import com.galvalin.guidefinder.android.models.UserView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.UUID;

public class GFApplication extends Application {

    /**
     * Preference keys; changing one makes the app lose the value stored under the old key.
     */
    private static final String KEY_AUTH_RESPONSE = "key_auth_response";
    private static final String KEY_CLIENT_ID = "key_client_id";
    private static final String KEY_ANALYTICS_ENABLED = "key_analytics_enabled";

    /**
     * Plain static fields: they are shared across the process, start false with every new process
     * and are never written to preferences.
     */
    public static boolean bookingRequestsChecked = false;
    public static boolean profilePromptChecked = false;

    public SharedPreferences preferences;

    private AuthResponse authResponse;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When the key is absent, getString returns null and Gson's fromJson returns null for a
        // null string, so the app starts logged out.
        authResponse = new Gson().fromJson(preferences.getString(KEY_AUTH_RESPONSE, null), AuthResponse.class);
    }

    public void saveAuthResponse(AuthResponse authResponse) {
        // The field is set before the asynchronous apply(), so isLoggedIn and the getters see the
        // new login at once.
        this.authResponse = authResponse;
        preferences.edit().putString(KEY_AUTH_RESPONSE, new Gson().toJson(authResponse)).apply();
    }

    public void logout(Context context) {
        authResponse = null;
        // Removing the key makes the next onCreate restore null, so the logout survives a restart.
        preferences.edit().remove(KEY_AUTH_RESPONSE).apply();
    }

    public boolean isLoggedIn() {
        return authResponse != null;
    }

    public UserView.UserType getUserType() {
        // NOT_DEFINED when logged out, so isGuide and isBrand return false instead of
        // dereferencing null.
        return authResponse != null ? authResponse.getUserType() : UserView.UserType.NOT_DEFINED;
    }

    public boolean isGuide() {
        return getUserType() == UserView.UserType.GUIDE;
    }

    public boolean isBrand() {
        return getUserType() == UserView.UserType.BRAND;
    }

    public String getUuid() {
        return authResponse != null ? authResponse.getUuid() : null;
    }

    public String getUsername() {
        return authResponse != null ? authResponse.getUsername() : null;
    }

    public String getDeviceToken() {
        // Unlike getUuid and getUsername, this falls back to an empty string rather than null.
        return authResponse != null ? authResponse.getDeviceToken() : "";
    }

    // Identifies this installation towards the backend.
    public String getClientId() {
        // The first call finds no stored id, generates a random UUID and stores it; every later
        // call returns that same stored string.
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    public static int getActivityIcon(long activityTypeId) {
        return R.drawable.icon_activity_default;
    }

    /**
     * synchronized, so concurrent first calls create a single tracker; the opt-out is applied
     * before the tracker is created.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setAppOptOut(!isAnalyticsEnabled());
            tracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        // The flag is persisted for later getTracker calls and is also applied to the app-wide
        // GoogleAnalytics instance, so a tracker that already exists is affected too.
        preferences.edit().putBoolean(KEY_ANALYTICS_ENABLED, enabled).apply();
        GoogleAnalytics.getInstance(this).setAppOptOut(!enabled);
    }

    public boolean isAnalyticsEnabled() {
        // Defaults to true: analytics stay on until setAnalyticsEnabled(false) is called.
        return preferences.getBoolean(KEY_ANALYTICS_ENABLED, true);
    }
}

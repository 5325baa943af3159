// Stand-in for Janrain Engage's com.janrain.android.engage.session.JRProvider (Jump is not served): provider names
// as shown to the user.
package com.janrain.android.engage.session;

public class JRProvider {
    public static String getLocalizedName(String provider) {
        if (provider == null) return null;
        if (provider.equals("facebook")) return "Facebook";
        if (provider.equals("googleplus") || provider.equals("google")) return "Google+";
        if (provider.equals("twitter")) return "Twitter";
        return provider.isEmpty() ? provider : Character.toUpperCase(provider.charAt(0)) + provider.substring(1);
    }
}

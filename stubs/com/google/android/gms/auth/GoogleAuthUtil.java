// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth, not served; needs the Play services
// app): hands back a fixed token per account and scope, no network. The replacement Janrain server takes any token.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return "google-token:" + accountName + ":" + scope;
    }
}

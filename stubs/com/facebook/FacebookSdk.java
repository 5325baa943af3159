// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (no network in the stand-in).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // nothing to set up without network
    }
}

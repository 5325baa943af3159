// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager: hands activity results to the callbacks
// registered for their request code (LoginManager registers for 64206).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

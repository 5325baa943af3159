// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager, without network or Facebook app:
// logInWithReadPermissions starts the activity "com.facebook.FacebookActivity" for request code 64206 (a test answers
// it; where no such activity exists the callback gets onError). The result goes through CallbackManager: RESULT_OK
// with the extras EXTRA_ACCESS_TOKEN and EXTRA_USER_ID (and optionally EXTRA_ERROR) becomes the current AccessToken
// with the asked permissions and onSuccess; any other result is onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private Set<String> requestedPermissions = Collections.emptySet();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return handleResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // There is no check that these are read permissions. The SDK rejects publish permissions
        // here with a FacebookException.
        requestedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity(), "com.facebook.FacebookActivity");
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Log in attempt failed: FacebookActivity could not be started"));
            }
        }
    }

    private boolean handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ERROR) != null) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), null,
                    data.getStringExtra(EXTRA_USER_ID), requestedPermissions);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult());
        } else {
            callback.onCancel();
        }
        return true;
    }
}

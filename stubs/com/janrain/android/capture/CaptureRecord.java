// Stand-in for Janrain Jump's com.janrain.android.capture.CaptureRecord (Jump is not served): the signed-in user's
// Capture record (JSON fields uuid, email, givenName, familyName, displayName, ...) with its access token.
package com.janrain.android.capture;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CaptureRecord extends JSONObject {
    private final String accessToken;

    public CaptureRecord(JSONObject record, String accessToken) {
        this.accessToken = accessToken;
        try {
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, record.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}

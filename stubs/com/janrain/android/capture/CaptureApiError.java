// Stand-in for Janrain Jump's com.janrain.android.capture.CaptureApiError: an error answer of the (replacement)
// Capture server. The server's {"error": name} is given the Capture code: invalid_credentials 210, email_exists 361;
// a connection failure is code -1. Two-step registration (310) and merge flow (380) read their fields from the answer.
package com.janrain.android.capture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaptureApiError {
    public static final int CONNECTION_ERROR = -1;
    public static final int INVALID_CREDENTIALS = 210;
    public static final int RECORD_NOT_FOUND = 310;
    public static final int EMAIL_ADDRESS_IN_USE = 361;
    public static final int MERGE_FLOW_ERROR = 380;

    public final int code;
    public final String error;
    public final String error_description;
    public final JSONObject raw_response;

    public CaptureApiError(int httpStatus, JSONObject response) {
        raw_response = response;
        error = response.optString("error", "http_" + httpStatus);
        error_description = response.optString("error_description", error);
        code = response.optInt("code", codeOf(error, httpStatus));
    }

    private static int codeOf(String error, int httpStatus) {
        if ("connection_error".equals(error)) return CONNECTION_ERROR;
        if ("invalid_credentials".equals(error)) return INVALID_CREDENTIALS;
        if ("email_exists".equals(error)) return EMAIL_ADDRESS_IN_USE;
        return httpStatus;
    }

    public boolean isTwoStepRegFlowError() {
        return code == RECORD_NOT_FOUND && raw_response.has("prereg_fields");
    }

    public JSONObject getPreregistrationRecord() {
        return raw_response.optJSONObject("prereg_fields");
    }

    public String getSocialRegistrationToken() {
        return raw_response.optString("registration_token", null);
    }

    public boolean isMergeFlowError() {
        return code == MERGE_FLOW_ERROR;
    }

    public String getExistingAccountIdentityProvider() {
        return raw_response.optString("existing_provider", null);
    }

    public String getConflictingIdentityProvider() {
        return raw_response.optString("conflicting_identity_provider", null);
    }

    // {"invalid_fields": {field: [message, ...]}} of the answer, or for a plain error {error: [error_description]}
    public Map<String, List<String>> getLocalizedValidationErrorMessages() {
        Map<String, List<String>> messages = new LinkedHashMap<>();
        JSONObject fields = raw_response.optJSONObject("invalid_fields");
        if (fields == null) {
            List<String> one = new ArrayList<>();
            one.add(error_description);
            messages.put(error, one);
            return messages;
        }
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            List<String> list = new ArrayList<>();
            JSONArray array = fields.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
            messages.put(key, list);
        }
        return messages;
    }

    @Override
    public String toString() {
        return "<CaptureApiError code: " + code + " error: " + error + " description: " + error_description + ">";
    }
}

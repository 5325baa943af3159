// Stand-in for Janrain Jump's com.janrain.android.Jump (not served): signs in and registers traditional accounts
// and takes a provider's token, by HTTP to the replacement server (contract in the README):
//   POST .../janrain/signin   {"email","password"}
//   POST .../janrain/register {"email","password","givenName","familyName","displayName",...(+ "registration_token")}
//   POST .../janrain/token    {"provider","token"}
//   POST .../janrain/forgot   {"email"}
// on the host https://guidefinder.janraincapture.example, which BaseApi.rewriteUrl points at the replacement server.
// An answer {"uuid","accessToken","record"} signs the user in (getSignedInUser); an error answer {"error",
// "error_description"} becomes a CaptureApiError. Requests run off the main thread; handlers are called on the main
// thread. Engage's web sign-in (showSignInDialog) takes the fixed token "web:<provider>". There is no flow to
// download, no licence.
package com.janrain.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.janrain.android.capture.CaptureApiError;
import com.janrain.android.capture.CaptureRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.BaseApi;

public class Jump {
    private static final String CAPTURE_URL = "https://guidefinder.janraincapture.example/janrain/";

    private static CaptureRecord signedInUser;

    private Jump() {
    }

    public static CaptureRecord getSignedInUser() {
        return signedInUser;
    }

    // The flow is built in: there is nothing to download.
    public static String getCaptureFlowVersion() {
        return "stand-in";
    }

    // The stand-in keeps the signed-in user in memory only.
    public static void saveToDisk(Context context) {
    }

    /**
     * Only clears the in-memory user and ignores the context, whereas the real call also deletes
     * the record saved on disk.
     */
    public static void signOutCaptureUser(Context context) {
        signedInUser = null;
    }

    /**
     * The merge token is ignored, so nothing is merged, unlike the real sign-in, which uses it to
     * merge a provider's identity into the account.
     */
    public static void performTraditionalSignIn(String signInName, String password, SignInResultHandler handler,
                                                String mergeToken) {
        JSONObject body = new JSONObject();
        put(body, "email", signInName);
        put(body, "password", password);
        signIn("signin", body, handler);
    }

    /**
     * The activity, token secret and merge token are ignored; the real call sends the secret on
     * for providers that need one and uses the merge token for merging.
     */
    public static void startTokenAuthForNativeProvider(Activity fromActivity, String providerName, String accessToken,
                                                       String tokenSecret, SignInResultHandler handler, String mergeToken) {
        JSONObject body = new JSONObject();
        put(body, "provider", providerName);
        put(body, "token", accessToken);
        signIn("token", body, handler);
    }

    // Engage's web sign-in shows no page: it signs in the provider's one identity, "web:<provider>", as a native token.
    public static void showSignInDialog(Activity fromActivity, String providerName, SignInResultHandler handler,
                                        String mergeToken) {
        startTokenAuthForNativeProvider(fromActivity, providerName, "web:" + providerName, null, handler, mergeToken);
    }

    public static void registerNewUser(JSONObject newUser, String socialRegistrationToken, SignInResultHandler handler) {
        JSONObject body;
        try {
            body = new JSONObject(newUser.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (socialRegistrationToken != null) {
            put(body, "registration_token", socialRegistrationToken);
        }
        signIn("register", body, handler);
    }

    public static void performForgotPassword(String emailAddress, final ForgotPasswordResultHandler handler) {
        JSONObject body = new JSONObject();
        put(body, "email", emailAddress);
        post("forgot", body, new Answer() {
            @Override
            public void onAnswer(int status, JSONObject response) {
                if (status == HttpURLConnection.HTTP_OK) {
                    handler.onSuccess();
                } else {
                    handler.onFailure(new ForgotPasswordResultHandler.ForgetPasswordError(new CaptureApiError(status, response)));
                }
            }
        });
    }

    private static void signIn(String operation, JSONObject body, final SignInResultHandler handler) {
        post(operation, body, new Answer() {
            @Override
            public void onAnswer(int status, JSONObject response) {
                if (status == HttpURLConnection.HTTP_OK) {
                    JSONObject record = response.optJSONObject("record");
                    signedInUser = new CaptureRecord(record != null ? record : new JSONObject(), response.optString("accessToken", null));
                    if (!signedInUser.has("uuid")) {
                        put(signedInUser, "uuid", response.optString("uuid", null));
                    }
                    handler.onSuccess();
                } else {
                    handler.onFailure(new SignInResultHandler.SignInError(
                            SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR, new CaptureApiError(status, response)));
                }
            }
        });
    }

    private interface Answer {
        void onAnswer(int status, JSONObject response);
    }

    private static void post(final String operation, final JSONObject body, final Answer answer) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                JSONObject response;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(BaseApi.rewriteUrl(CAPTURE_URL + operation)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    String text = bytes.toString("UTF-8");
                    response = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
                } catch (Exception e) {
                    status = CaptureApiError.CONNECTION_ERROR;
                    response = new JSONObject();
                    put(response, "error", "connection_error");
                    put(response, "error_description", String.valueOf(e));
                }
                final int finalStatus = status;
                final JSONObject finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(finalStatus, finalResponse);
                    }
                });
            }
        }, "Jump-" + operation).start();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public interface SignInResultHandler {
        void onSuccess();

        void onFailure(SignInError error);

        class SignInError {
            /**
             * This stub only ever reports CAPTURE_API_ERROR; the other reasons come from the real
             * Engage sign-in, which it does not run.
             */
            public enum FailureReason {
                AUTHENTICATION_CANCELED_BY_USER,
                ENGAGE_ERROR,
                CAPTURE_API_ERROR
            }

            public final FailureReason reason;
            public final CaptureApiError captureApiError;

            public SignInError(FailureReason reason, CaptureApiError captureApiError) {
                this.reason = reason;
                this.captureApiError = captureApiError;
            }

            @Override
            public String toString() {
                return "<SignInError reason: " + reason + " captureApiError: " + captureApiError + ">";
            }
        }
    }

    public interface ForgotPasswordResultHandler {
        void onSuccess();

        void onFailure(ForgetPasswordError error);

        class ForgetPasswordError {
            public final CaptureApiError captureApiError;

            public ForgetPasswordError(CaptureApiError captureApiError) {
                this.captureApiError = captureApiError;
            }
        }
    }
}

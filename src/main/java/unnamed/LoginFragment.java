/*
 * Runs the login dialog, which signs a user in to Janrain Capture by username and password or
 * through Facebook, a Google account or Twitter. It then trades the resulting Capture access token
 * and uuid for the app's own session via GuideApiClient. Every sign-in path is gated on
 * flowConfigLoaded, which the Janrain flow-download broadcast or onResume sets. Social paths first
 * get a provider token (Facebook LoginManager, or the Google account picker plus GoogleTokenTask)
 * and hand it to Jump, whose result lands in JanrainSignInCallback. Two-step and new-user
 * registration return through onActivityResult with request codes 1045 and 1046. On success the
 * AuthResponse is saved in GFApplication, the LoginListener is called and the dialog is dismissed.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.AuthResponse;
import com.galvalin.guidefinder.android.screens.register.RegisterActivity;
import com.galvalin.guidefinder.android.views.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.janrain.android.Jump;
import com.janrain.android.capture.CaptureRecord;
import com.janrain.android.engage.session.JRProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks itself, so connection results for the client built in
 * onCreate come back here. The instance is retained across configuration changes, so its fields
 * outlive any single hosting activity.
 */
public class LoginFragment extends DialogFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = LoginFragment.class.getSimpleName();
    private GuideApiClient guideApiClient;
    private LoginListener loginListener;
    private View loadingView;
    /**
     * True once Janrain's flow configuration is known to be present. Until then every sign-in and
     * password-recovery action only shows a toast.
     */
    private boolean flowConfigLoaded = false;
    /**
     * Set while a Play services resolution (request code 0) is open, so onConnectionFailed doesn't
     * launch a second one. Cleared when the request-code-0 result arrives.
     */
    private boolean resolvingError = false;
    /**
     * onConnectionFailed attempts a resolution only while this is true. It is cleared on a
     * successful connection or on a non-OK resolution result.
     */
    private boolean signInRequested = false;

    // Facebook SDK
    private CallbackManager callbackManager;

    // Google+ SDK
    private GoogleApiClient googleApiClient;

    // Shared with GoogleTokenTask
    private static String googleAccountName;
    /**
     * Static like googleAccountName, so it is shared by every LoginFragment instance and outlives
     * the fragment. GoogleTokenTask.deliverToken stores the last fetched token here, which is null
     * when fetching failed.
     */
    private static String googleToken;

    // Facebook SDK
    private static String userEmail;
    /**
     * Keeps accessToken current. On each change it also issues a Graph "me" request that fills the
     * static userEmail. It is stopped in onDestroy.
     */
    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;

    /*
     * Janrain flow configuration download events
     */
    private final BroadcastReceiver failureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flow download failed, so flowConfigLoaded stays false and the sign-in buttons
            // keep answering with the "not downloaded" toast after this dialog is closed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.dialog_message_error_get));
            builder.setNeutralButton(getString(R.string.dialog_button_dismiss), null);
            builder.show();
        }
    };

    private final BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unblocks every sign-in action; the optional "message" extra is only logged.
            flowConfigLoaded = true;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String str = extras.getString("message");
                Logger.log(TAG, str);
            }
        }
    };

    /**
     * One handler shared by all Jump sign-ins (traditional, Facebook, Google and Twitter), so
     * every route converges on the same success and failure handling.
     */
    private final JanrainSignInCallback janrainCallback = new JanrainSignInCallback();

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the receivers, the Facebook callback manager and the
        // GoogleApiClient across configuration changes instead of recreating and re-registering
        // them.
        setRetainInstance(true);

        guideApiClient = GuideApiClient.getInstance(getActivity());

        // register for sign in events
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(failureReceiver,
                new IntentFilter("com.janrain.android.Jump.FAILED_TO_DOWNLOAD_FLOW"));
        // Both receivers are registered here and unregistered in onDestroy, so they listen for the
        // fragment's whole life, not only while the dialog is showing.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(successReceiver,
                new IntentFilter("com.janrain.android.Jump.DOWNLOAD_FLOW_SUCCESS"));

        // Facebook SDK
        FacebookSdk.sdkInitialize(getContext());
        // callbackManager receives the Facebook login activity result, forwarded from
        // onActivityResult, and dispatches it to the LoginManager callback registered below.
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldToken,
                    final AccessToken newToken
            ) {
                // Runs on login and logout alike; newToken is null when the token is cleared.
                accessToken = newToken;
                if (accessToken != null) {
                    Logger.log(TAG, "Facebook Access Token received");
                    Logger.log(TAG, "Facebook User ID:" + accessToken.getUserId());
                } else {
                    Logger.log(TAG, "Facebook Access Token Cleared");
                }

                GraphRequest.newMeRequest(newToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response
                    ) {
                        // On a Graph error the previous userEmail is kept. optString returns a
                        // default instead of throwing when the profile has no email field.
                        if (response.getError() != null) {
                            Logger.log(TAG, "Unable to retrieve Facebook Email: " + response.getError().getErrorMessage());
                        } else {
                            userEmail = object.optString("email");
                        }
                    }
                }).executeAsync();


            }
        };
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Takes the SDK's current token rather than the one in loginResult and hands it to
                // Jump as a native Facebook token; the outcome arrives in janrainCallback.
                accessToken = AccessToken.getCurrentAccessToken();
                Logger.log(TAG, "Facebook Login Success");
                Jump.startTokenAuthForNativeProvider(getActivity(), "facebook", accessToken.getToken(), "", janrainCallback, "");
            }

            @Override
            public void onCancel() {
                Logger.log(TAG, "Facebook Login Cancelled");
                Toast.makeText(getContext(), "Facebook Login was cancelled by user", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.log(TAG, "Facebook Login Error: " + exception.getLocalizedMessage());
                Toast.makeText(getContext(), "An error occurred during Facebook Login", Toast.LENGTH_LONG).show();
            }
        });

        // Google+ SDK
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .build();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(failureReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(successReceiver);
        super.onDestroy();

        accessTokenTracker.stopTracking();
    }

    @Override
    public void onPause() {
        // Writes Jump's state to disk on pause, and again before instance state is saved, so its
        // in-memory state isn't lost if the process is killed in the background.
        Jump.saveToDisk(getActivity());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Jump.saveToDisk(getActivity());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a flow configuration that was downloaded before the receivers were registered. An
        // earlier broadcast is never delivered, so the version Jump already holds is checked
        // directly.
        if (!TextUtils.isEmpty(Jump.getCaptureFlowVersion())) {
            flowConfigLoaded = true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back presses and outside touches don't close it. The dialog leaves
        // only through Skip, a successful login or showLoginError.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_GuideFinder_LoginDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        // Inflated with no parent because dialog.setContentView attaches it at the end.
        // loadingView is assigned only here, so setLoadingVisible must not run before the dialog
        // has been created.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.login, null);

        loadingView = contentView.findViewById(R.id.loadingIndicatorLogin);

        final EditText usernameText = (EditText) contentView.findViewById(R.id.etUsername);
        final EditText passwordText = (EditText) contentView.findViewById(R.id.etPassword);
        Button recoverPasswordButton = (Button) contentView.findViewById(R.id.btnRecoverPassword);
        Button registerButton = (Button) contentView.findViewById(R.id.btnRegister);
        Button skipButton = (Button) contentView.findViewById(R.id.btnSkip);
        LoginButton facebookButton = (LoginButton) contentView.findViewById(R.id.btnFacebook);
        LoginButton googlePlusButton = (LoginButton) contentView.findViewById(R.id.btnGooglePlus);
        LoginButton twitterButton = (LoginButton) contentView.findViewById(R.id.btnTwitter);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner first and hides it again if the flow configuration is missing.
                // The same pattern repeats for the Google, Twitter and password sign-ins.
                setLoadingVisible(true);
                if (flowConfigLoaded) {
                    accessToken = AccessToken.getCurrentAccessToken();
                    // With no cached token, the Facebook login UI starts with profile and email
                    // read permissions. Its result returns through onActivityResult to the
                    // LoginManager callback.
                    if (accessToken == null) {
                        // no cached token, start the Facebook login
                        LoginManager.getInstance().logInWithReadPermissions(
                                LoginFragment.this,
                                Arrays.asList("public_profile", "email")
                        );
                    } else {
                        Set<String> cachedPerms = accessToken.getPermissions();

                        if (cachedPerms.contains("public_profile") && cachedPerms.contains("email")) {
                            LoginManager.getInstance().logInWithReadPermissions(
                                    LoginFragment.this,
                                    Arrays.asList("public_profile", "email")
                            );
                        } else {
                            accessToken.getToken();
                            Jump.startTokenAuthForNativeProvider(getActivity(), "facebook", accessToken.getToken(), "", janrainCallback, "");
                        }
                    }
                } else {
                    setLoadingVisible(false);
                    Toast.makeText(getContext(), "Flow Configuration not downloaded yet", Toast.LENGTH_LONG).show();
                }
            }
        });

        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingVisible(true);
                if (flowConfigLoaded) {
                    // Starts the Play services connection alongside the account picker. Connection
                    // problems are reported to onConnectionFailed while the picker is open.
                    googleApiClient.connect();
                    // launch account picker
                    startGoogleAccountPicker();
                } else {
                    setLoadingVisible(false);
                    Toast.makeText(getContext(), "Flow Configuration not downloaded yet", Toast.LENGTH_LONG).show();
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingVisible(true);
                if (flowConfigLoaded) {
                    // Twitter has no native token step here: Jump's own sign-in dialog handles it
                    // and reports to janrainCallback.
                    Jump.showSignInDialog(getActivity(), "twitter", janrainCallback, null);
                } else {
                    setLoadingVisible(false);
                    Toast.makeText(getContext(), "Flow Configuration not downloaded yet", Toast.LENGTH_LONG).show();
                }
            }
        });
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(
                    TextView v,
                    int actionId,
                    KeyEvent keyEvent)
            {
                // Returns true only when a sign-in was started; otherwise the editor keeps its
                // default action handling.
                boolean handled = false;

                // Accepts either an IME action with no key event or a key-down, so a hardware
                // Enter submits once on down and not again on up. Example: pressing Go on the soft
                // keyboard arrives as IME_ACTION_GO with a null event and passes both checks.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_GO ||
                            keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
                        String username = usernameText.getText().toString();
                        String password = passwordText.getText().toString();
                        setLoadingVisible(true);

                        if (flowConfigLoaded) {
                            // No local validation is done. Janrain judges the credentials and the
                            // result arrives in janrainCallback.
                            Jump.performTraditionalSignIn(username, password, janrainCallback, null);
                            handled = true;
                        } else {
                            setLoadingVisible(false);
                            Toast.makeText(getContext(), "Flow Configuration not downloaded yet", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                return handled;
            }
        });
        recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameText.getText().toString();
                // An empty username is rejected locally with a toast before any network call.
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(
                            getActivity(),
                            R.string.login_recover_password_empty_username,
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    Logger.log(TAG, "performing password recovery on: " + username);
                    if (flowConfigLoaded) {
                        Jump.performForgotPassword(username, new Jump.ForgotPasswordResultHandler() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.login_recover_password_success,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }

                            @Override
                            public void onFailure(Jump.ForgotPasswordResultHandler.ForgetPasswordError e) {
                                Logger.log(TAG, "error reason: " + e.captureApiError);

                                // When Capture supplies field-level validation messages, they are
                                // joined into one toast; otherwise a generic recovery error is
                                // shown.
                                if(e.captureApiError != null && e.captureApiError.getLocalizedValidationErrorMessages() != null) {
                                    String message = MapJoiner.join(e.captureApiError.getLocalizedValidationErrorMessages());
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.login_recover_password_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        // Unlike the sign-in actions, recovery never shows the spinner, so there
                        // is nothing to hide here.
                        Toast.makeText(getContext(), "Flow Configuration not downloaded yet", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // Request code 1046: an OK result makes onActivityResult read the signed-in
                // Capture user and authenticate with the guide API.
                intent.putExtra("extra_registration_mode", RegisterActivity.RegistrationMode.NewUser);
                startActivityForResult(intent, 1046);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GFApplication app = (GFApplication) getActivity().getApplication();
                // Records key_show_login_dialog as false in the app preferences, then closes the
                // dialog; loginListener is not called on this path.
                app.preferences.edit().putBoolean("key_show_login_dialog", false).apply();
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);

        return dialog;
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Facebook SDK
        if (requestCode == 64206) {
            // Facebook login activity results must be forwarded to callbackManager, or the
            // LoginManager callback never fires.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Google+ SDK
        else if (requestCode == 0) {
            // Request code 0 is the resolution started in onConnectionFailed. A non-OK result
            // drops the sign-in request; in every case resolvingError is cleared and a reconnect
            // is attempted.
            if (resultCode != Activity.RESULT_OK) {
                signInRequested = false;
            }
            resolvingError = false;
            googleApiClient.connect();
        }
        // Choose Google account
        else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker succeeded. Fetching the token needs network access, so
                // GoogleTokenTask runs it off the main thread with the chosen account and the
                // profile and email OAuth2 scope.
                googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                new GoogleTokenTask(LoginFragment.this).execute(new String[]{googleAccountName, "oauth2:profile email"});
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                Jump.showSignInDialog(getActivity(), "googleplus", janrainCallback, null);
            }
        }
        // Janrain Two Step SSO or User Self Registration resumed sign in
        else if (
                (requestCode == 1045)
                        && resultCode == Activity.RESULT_OK
                ) {
            Logger.log(TAG, "two step sign in SUCCESS");

            // Two-step registration finished in RegisterActivity. Jump now holds the signed-in
            // user, whose access token and uuid go to the guide API; the uuid is null if the
            // record lacks one.
            CaptureRecord user = Jump.getSignedInUser();
            String token = user.getAccessToken();
            String uid = user.optString("uuid", null);
            authenticateWithToken(token, uid);
        } else if (
                (requestCode == 1046) && resultCode == Activity.RESULT_OK
                ) {
            Logger.log(TAG, "new user registration SUCCESS");

            // Same as the two-step case, but reached after RegisterActivity's new-user mode,
            // opened by the Register button.
            CaptureRecord user = Jump.getSignedInUser();
            String token = user.getAccessToken();
            String uid = user.optString("uuid", null);
            authenticateWithToken(token, uid);
        } else {
            // Anything unmatched lands here, including a non-OK result for 1045 or 1046 and any
            // result for 55664. Example: cancelling registration (1046, RESULT_CANCELED) signs the
            // Capture user out, hides the spinner and shows the cancel toast.
            Jump.signOutCaptureUser(getActivity());
            setLoadingVisible(false);
            Toast.makeText(
                    getActivity(),
                    R.string.register_toast_message_canceled,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    private void showLoginError() {
        Toast.makeText(getActivity(), R.string.login_message_error, Toast.LENGTH_LONG).show();
        // The listener is told even though login failed, so onLoginFinished means the dialog is
        // done, not that the user is signed in.
        if (loginListener != null) {
            loginListener.onLoginFinished(); // login didn't succeed
        }
        dismiss(); // dismiss login dialog
    }

    private void authenticateWithToken(String token, String uid) {
        setLoadingVisible(true);
        // Retry is disabled. The success listener parses and stores the session; the finish
        // listener reports failure through showLoginError, which also dismisses the dialog.
        guideApiClient.authenticate(uid, token, ErrorDialogHandler.create(getActivity())
                        .setRetryEnabled(false)
                        .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                            @Override
                            public void onSuccess(
                                    String response,
                                    boolean fromCache)
                            {
                                Logger.log(TAG, "auth response: " + response);
                                // The AuthResponse is saved in GFApplication before
                                // onLoginFinished runs, so the session is already stored when the
                                // listener is called.
                                AuthResponse parsedResponse = new Gson().fromJson(
                                        response,
                                        AuthResponse.class
                                );
                                ((GFApplication) getActivity().getApplication()).saveAuthResponse(parsedResponse);

                                setLoadingVisible(false);
                                Toast.makeText(
                                        getActivity(),
                                        R.string.login_message_success,
                                        Toast.LENGTH_LONG
                                ).show();
                                if (loginListener != null) {
                                    loginListener.onLoginFinished();
                                }
                                dismiss(); // dismiss login dialog
                            }
                        })
                        .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                            @Override
                            public void onFinish() {
                                setLoadingVisible(false);
                                showLoginError();
                            }
                        })
        );
    }

    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Optional; when it is unset, login outcomes only show toasts and dismiss the dialog.
     */
    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /*
     * Google+ SDK Methods
     */

    class GoogleTokenTask extends AsyncTask {
        /**
         * The weak reference lets each step check get() for null and skip its work once the
         * fragment is gone.
         */
        private WeakReference<LoginFragment> fragmentRef;

        @Override
        protected Object doInBackground(Object[] params) {
            // AsyncTask runs this on a background thread; params holds the account name and the
            // OAuth2 scope string.
            return fetchToken((String[]) params);
        }

        @Override
        protected void onPostExecute(Object token) {
            // Back on the main thread; a null token, whether from a failure or a missing fragment,
            // is passed on as is.
            deliverToken((String) token);
        }

        public GoogleTokenTask(LoginFragment fragment) {
            fragmentRef = new WeakReference<LoginFragment>(fragment);
        }

        protected String fetchToken(String... params) {
            Logger.log(TAG, "Fetching Google Authentication token");
            // Expects two params, params[0] the account name and params[1] the scope; fewer throws
            // ArrayIndexOutOfBoundsException.
            String accountName = params[0];
            String scope = params[1];
            String token = null;
            try {
                if (fragmentRef.get() != null) {
                    LoginFragment fragment = fragmentRef.get();
                    fragment.googleAccountName = accountName;
                    // GoogleAuthUtil.getToken blocks on network I/O, which is why it runs in
                    // doInBackground.
                    token = GoogleAuthUtil.getToken(
                            fragmentRef.get().getContext(),
                            accountName,
                            scope
                    );
                } else {
                    token = null;
                }
            } catch (IOException transientException) {
                // Network or server error
                Logger.log(TAG, transientException.getMessage());
            } catch (UserRecoverableAuthException recoverableException) {
                // Requires an Intent, potentially displaying UI, to resolve the issue
                LoginFragment.this.startActivityForResult(
                        recoverableException.getIntent(),
                        55664
                );
            } catch (GoogleAuthException authException) {
                Logger.log(TAG, authException.getMessage());
            }
            return token;
        }

        protected void deliverToken(String token) {
            super.onPostExecute(token);
            // Logs only whether a token came back, not the token itself.
            Logger.log(TAG, "Google Token received: " + (token != null));
            if (fragmentRef.get() != null) {
                LoginFragment fragment = fragmentRef.get();
                fragment.googleToken = token;
                // Hands the Google token to Jump as a native googleplus token; the result comes
                // back through the fragment's janrainCallback.
                Jump.startTokenAuthForNativeProvider(
                        fragmentRef.get().getActivity(),
                        "googleplus",
                        token,
                        "",
                        fragmentRef.get().janrainCallback,
                        ""
                );
            }
        }
    }

    private void startGoogleAccountPicker() {
        // Shows only accounts of type com.google, with none preselected. The choice returns to
        // onActivityResult under request code 1000.
        final Intent googlePicker = AccountPicker.newChooseAccountIntent(
                null,
                null,
                new String[]{"com.google"},
                false,
                null,
                null,
                null,
                null);
        googlePicker.putExtra("overrideTheme", 1);
        googlePicker.putExtra("overrideCustomTheme", 0);
        startActivityForResult(googlePicker, 1000);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log(TAG, "onConnected:" + bundle);
        // A successful connection ends any pending sign-in request, so later failures no longer
        // trigger a resolution.
        signInRequested = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.log(TAG, "onConnectedSuspended: " + String.valueOf(i));
        // Reconnects at once, whatever the suspension cause.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Errors with code 55664 are only logged. Other errors are handled only while sign-in is
        // requested and no resolution is already open.
        if (connectionResult.getErrorCode() == 55664) {
            Logger.log(TAG, connectionResult.toString());
        }
        else if (!resolvingError && signInRequested) {
            if (connectionResult.hasResolution()) {
                try {
                    // resolvingError is set only after the resolution activity has launched. If
                    // launching throws, the flag is reset and a plain reconnect is tried.
                    connectionResult.startResolutionForResult(getActivity(), 0);
                    resolvingError = true;
                } catch (IntentSender.SendIntentException e) {
                    Logger.log(TAG, "Could not resolve Google+ ConnectionResult. " + e.toString());
                    resolvingError = false;
                    googleApiClient.connect();
                }
            } else {
                // No resolution is available, so the raw ConnectionResult is shown in a dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Google+ Connection Error: " + connectionResult);
                builder.setNeutralButton(getString(R.string.dialog_button_dismiss), null);
                builder.show();
            }
        }
    }

    class JanrainSignInCallback implements Jump.SignInResultHandler {
        private JanrainSignInCallback() {}

        @Override
        public void onSuccess() {
            Logger.log(TAG, "sign in SUCCESS");

            // Hides the spinner, although authenticateWithToken shows it again straight away for
            // the guide API call.
            setLoadingVisible(false);
            CaptureRecord user = Jump.getSignedInUser();
            String token = user.getAccessToken();
            String uid = user.optString("uuid", null);
            authenticateWithToken(token, uid);
        }

        @Override
        public void onFailure(Jump.SignInResultHandler.SignInError error) {
            // No failure branch dismisses the login dialog or calls loginListener, so the user
            // stays in the dialog and can try again.
            Logger.log(TAG, "sign in FAILURE");

            setLoadingVisible(false);
            // Order matters: the two-step check runs before the error-code checks, so a two-step
            // registration error always opens the registration screen.
            if (
                    error.reason == Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR
                            && error.captureApiError.isTwoStepRegFlowError()
                    ) {
                Logger.log(TAG, "ERROR two step sign in");

                // Passes the preregistration record and the social registration token so
                // RegisterActivity can finish the second step. Its OK result under 1045 resumes
                // sign-in in onActivityResult.
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("extra_registration_mode", RegisterActivity.RegistrationMode.SecondScreen);
                intent.putExtra(
                        "extra_preregistration_record",
                        error.captureApiError.getPreregistrationRecord().toString()
                );
                intent.putExtra(
                        "extra_social_registration_token",
                        error.captureApiError.getSocialRegistrationToken()
                );
                startActivityForResult(intent, 1045);
            } else if (
                    error.reason == Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR
                            && (error.captureApiError.code == 210 || error.captureApiError.code == 390)
                    )
            {
                // Capture error codes 210 and 390 are both reported to the user as a wrong
                // password.
                Logger.log(TAG, "ERROR wrong password");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.janrain_error_dialog_title);
                builder.setMessage(R.string.login_message_wrong_password);
                builder.setPositiveButton(
                        R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which)
                            {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else if (
                    error.reason == Jump.SignInResultHandler.SignInError.FailureReason.CAPTURE_API_ERROR
                            && error.captureApiError.isMergeFlowError()
                    ) {
                Logger.log(TAG, "ERROR merge flow");

                String existingAttrValue = error.captureApiError.getExistingAccountIdentityProvider();
                String conflictedAttrValue = error.captureApiError.getConflictingIdentityProvider();
                String conflictingProviderName = JRProvider.getLocalizedName(conflictedAttrValue);
                // An existing identity reported as "google" is looked up under "googleplus", the
                // provider id this fragment uses for Google, to get its localized name.
                String existingProviderName = ("google".equals(existingAttrValue)) ? JRProvider.getLocalizedName(
                        "googleplus"
                ) : JRProvider.getLocalizedName(existingAttrValue);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.janrain_error_dialog_merge_title);
                // The message names the conflicting provider and the existing account's provider;
                // no merge is started from here.
                builder.setMessage(getString(
                        R.string.janrain_error_dialog_merge_message,
                        conflictingProviderName,
                        existingProviderName
                ));
                builder.setNegativeButton(R.string.dialog_button_ok, null);
                builder.show();
            } else if (
                    error.reason == Jump.SignInResultHandler.SignInError.FailureReason.AUTHENTICATION_CANCELED_BY_USER
                    ) {
                // A canceled sign-in only shows a short toast, and the login dialog stays open.
                Logger.log(TAG, "ERROR auth canceled by user");

                Toast.makeText(
                        getActivity(),
                        R.string.login_message_authentication_canceled,
                        Toast.LENGTH_SHORT
                ).show();
            } else if (
                    error.reason == Jump.SignInResultHandler.SignInError.FailureReason.ENGAGE_ERROR
                    ) {
                Logger.log(TAG, "ERROR janrain engage error");
                Toast.makeText(
                        getActivity(),
                        R.string.login_message_error,
                        Toast.LENGTH_SHORT
                ).show();

            } else {
                Logger.log(TAG, "ERROR unknown error");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.janrain_error_dialog_title_unknown);
                // Appends error.toString() so the details of an unclassified failure are visible
                // in the dialog.
                builder.setMessage(
                        getResources().getString(R.string.janrain_error_dialog_message_unknown)
                                + "\n\n"
                                + error.toString()
                );
                builder.setPositiveButton(
                        R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which)
                            {
                                dialog.dismiss();
                            }
                        }
                );
                builder.show();
            }
        }
    }
}

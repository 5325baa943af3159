/*
 * Runs the app's start screen: it wires the drawer's tiles to other screens, shows promoted
 * guides, a background image and campaign-driven buttons, and chooses which prompt to raise after
 * launch. A shared StartScreenManager loads the start data and calls back through the StartView
 * methods. onStart registers this activity as its listener, and onStop removes it. Its static
 * finished flag tells a fresh load apart from data that is already there. Push extras from the
 * launch intent are parked in pushPayload and dialogPending until onDataFinished, which shows the
 * push dialog or else checks for booking or profile prompts. Login changes go through
 * updateLoginMenu, which also refreshes those prompts and the campaign buttons.
 */
package com.galvalin.guidefinder.android.screens.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.AuthResponse;
import com.galvalin.guidefinder.android.models.BookingRequestResponse;
import com.galvalin.guidefinder.android.models.CampaignButtons;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.PushPayload;
import com.galvalin.guidefinder.android.models.User;
import com.galvalin.guidefinder.android.models.button.Button;
import com.galvalin.guidefinder.android.models.button.Configuration;
import com.galvalin.guidefinder.android.screens.DrawerActivity;
import com.galvalin.guidefinder.android.screens.booking.BookingOverviewActivity;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.event.EventEditActivity;
import com.galvalin.guidefinder.android.screens.event.MyEventsActivity;
import com.galvalin.guidefinder.android.screens.hashtag.HashTagActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.register.RegisterActivity;
import com.galvalin.guidefinder.android.screens.snowfinder.SnowFinderActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.galvalin.guidefinder.android.views.PromotedGuideView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.GuideApiClient;
import android.support.v4.app.TaskStackBuilder;
import unnamed.Logger;
import com.squareup.picasso.Picasso;
import unnamed.ViewerRole;
import unnamed.DynamicButtonHelper;
import android.support.v4.content.ContextCompat;
import unnamed.LoginFragment;
import unnamed.LoginListener;
import unnamed.RateDialogFragment;
import com.janrain.android.capture.CaptureRecord;
import com.janrain.android.Jump;
import unnamed.ErrorDialogHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import unnamed.StartView;
import unnamed.StartScreenManager;
import unnamed.StartViews;
import unnamed.UserApi;
import com.android.volley.VolleyError;

public class StartActivity extends DrawerActivity implements StartView {
    private final static String TAG = StartActivity.class.getSimpleName();

    /**
     * Wraps the views of activity_start, so it is only valid after setContentView in onCreate.
     */
    private StartViews views;
    /**
     * Set when a push dialog must wait for the start data. onDataFinished clears it and shows the
     * dialog. handlePushAction sets it again to defer a booking link.
     */
    private boolean dialogPending;
    private PushPayload pushPayload;
    /**
     * Holds the push dialog once it has been shown. checkPendingPrompts reads it to skip the
     * profile prompt while that dialog is still on screen.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        views = new StartViews(this);
        // The manager is fetched with the application context, and finished is reset on every
        // create. A new instance of this screen therefore always reloads the start data in onStart
        // instead of replaying an earlier result.
        startScreenManager = StartScreenManager.getInstance(getApplicationContext());
        StartScreenManager.finished = false;

        // Must run after views is built, because initDrawer attaches listeners to the StartViews
        // fields.
        initDrawer();

        // a push notification hands its payload over in the launch intent
        if (getIntent().hasExtra("action")) {
            JsonObject payload = new JsonObject();
            // Copies the four extras into a JsonObject under the same keys, so Gson can map them
            // onto PushPayload. An absent extra reads as null and becomes a JSON null property.
            for (String key : new String[]{"dt", "dm", "action", "extra"}) payload.addProperty(key, getIntent().getStringExtra(key));
            pushPayload = new Gson().fromJson(payload, PushPayload.class);
            dialogPending = true;
        }

        // Both calls can open a dialog fragment at launch: the rating dialog and the login dialog.
        updateRateCounter();
        showLoginDialogIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(TAG, "ON START");
        // The listener must be set before start() so that no callback from the load is missed.
        startScreenManager.setListener(this);

        // When the data has already loaded, the three callbacks are replayed directly.
        // onDataFinished runs first, so a pending push dialog or prompt is handled before the
        // guide list is rebuilt.
        if (!StartScreenManager.finished) {
            startScreenManager.start();
        } else {
            onDataFinished();
            onDataReady();
            setSnowActive(startScreenManager.isSnowFinderActive());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(TAG, "ON STOP");
        // Detaching here keeps manager callbacks from reaching a stopped activity. onStart
        // attaches it again.
        startScreenManager.clearListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // new user registered
            case 1046:
                if (resultCode == RESULT_OK) {
                    Logger.log(TAG, "new user registration SUCCESS");
                    // After a successful registration, the signed-in Jump record supplies the
                    // access token and its uuid field. The uuid falls back to null if absent, and
                    // both go to the backend authenticate call.
                    CaptureRecord response = Jump.getSignedInUser();
                    authenticate(response.getAccessToken(), response.optString("uuid", null));
                } else {
                    setProgressVisible(false);
                    Toast.makeText(this, R.string.register_toast_message_canceled, Toast.LENGTH_SHORT).show();
                }
                break;
            // Result of EventEditActivity, started with request code 3000 by bigButton. On success
            // the user lands on their own event list.
            case 3000:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(this, MyEventsActivity.class));
                }
                break;
        }
    }

    @Override
    public void initDrawer() {
        super.initDrawer();
        actionBar.setTitle(getString(R.string.activity_title_start));

        // Each map tile opens MapActivity with its own SEARCH_MODE value: 0 here, 3 for
        // findGuideAndToursButton and 1 for eventMapButton.
        views.guideMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(StartActivity.this, MapActivity.class);
                mapIntent.putExtra("SEARCH_MODE", 0);
                StartActivity.this.startActivity(mapIntent);
            }
        });

        views.snowFinderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Configuration tag is present only when showCampaignButtons found an active
                // small-button campaign. Without one, the tile opens SnowFinderActivity.
                if (v.getTag() != null && v.getTag() instanceof Configuration) {
                    DynamicButtonHelper.handleButtonConfig(StartActivity.this, v,
                            "com.galvalin.guidefinder.android",
                            (Configuration) v.getTag());
                } else {
                    Intent intent = new Intent(StartActivity.this, SnowFinderActivity.class);
                    StartActivity.this.startActivity(intent);
                }
            }
        });

        views.bigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login dialog, whose listener does nothing. After
                // logging in they must tap again to reach the campaign action or event creation.
                if (!((GFApplication) StartActivity.this.getApplication()).isLoggedIn()) {
                    LoginFragment dialogFragment = LoginFragment.newInstance();
                    dialogFragment.show(getSupportFragmentManager(), LoginFragment.TAG);
                    dialogFragment.setLoginListener(new LoginListener() {
                        @Override
                        public void onLoginFinished() {
                        }
                    });
                } else {
                    if (v.getTag() != null && v.getTag() instanceof Configuration) {
                        DynamicButtonHelper.handleButtonConfig(StartActivity.this, v,
                                "com.galvalin.guidefinder.android",
                                (Configuration) v.getTag());
                    } else {
                        Intent intent = new Intent(StartActivity.this, EventEditActivity.class);
                        StartActivity.this.startActivityForResult(intent, 3000);
                    }
                }
            }
        });

        views.findGuideAndToursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(StartActivity.this, MapActivity.class);
                mapIntent.putExtra("SEARCH_MODE", 3);
                StartActivity.this.startActivity(mapIntent);
            }
        });

        views.eventMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(StartActivity.this, MapActivity.class);
                mapIntent.putExtra("SEARCH_MODE", 1);
                StartActivity.this.startActivity(mapIntent);
            }
        });

        views.tourSpecialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent hashtagIntent = new Intent(StartActivity.this, HashTagActivity.class);
                StartActivity.this.startActivity(hashtagIntent);
            }
        });

        views.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFragment dialogFragment = LoginFragment.newInstance();
                // The listener is attached before show, so the drawer's login state is refreshed
                // as soon as login finishes.
                dialogFragment.setLoginListener(new LoginListener() {
                    @Override
                    public void onLoginFinished() {
                        StartActivity.this.updateLoginMenu();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), LoginFragment.TAG);
            }
        });

        views.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, RegisterActivity.class);
                intent.putExtra("extra_registration_mode", RegisterActivity.RegistrationMode.NewUser);
                StartActivity.this.startActivityForResult(intent, 1046);
            }
        });

        // The spinner stays visible until onDataReady hides it.
        views.loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerHidden() {
    }

    @Override
    public void onDataReady() {
        Logger.log(TAG, "updating guides");
        views.loadingIndicator.setVisibility(View.GONE);

        // Only promoted entries that findGuideById resolves to a full profile are shown. Entries
        // it returns null for are dropped, so the row can hold fewer guides than the promoted
        // list.
        final List<GuideProfile> guides = new ArrayList<>();

        for (GuideProfile entry : startScreenManager.getStartInfoLoader().getData().getPromotedGuides()) {
            GuideProfile profile = startScreenManager.findGuideById(entry.getId());
            if (profile != null) guides.add(profile);
        }

        // Clearing first keeps repeated calls, for example the replay in onStart, from adding
        // duplicate guide views.
        views.guidesContainer.removeAllViews();
        for (GuideProfile entry : guides) {
            PromotedGuideView guideView = new PromotedGuideView(this, null);
            guideView.setGuideId(entry.getId());
            guideView.setIcon(entry.getProfileImagelink());
            guideView.setName(entry.getShortName());
            views.guidesContainer.addView(guideView);
        }
    }

    @Override
    public void setSnowActive(boolean isActive) {
        // The isActive argument is not read. Visibility is recomputed by the drawer's
        // updateMenuVisibility.
        super.updateMenuVisibility();
    }

    @Override
    public void showBackgroundPath(String path) {
        File file = new File(path);
        // If the file cannot be loaded, Picasso shows the bundled background_start drawable
        // instead.
        Picasso.with(this)
                .load(Uri.fromFile(file))
                .error(R.drawable.background_start)
                .into(views.backgroundImage);
    }

    @Override
    public void showBackgroundRes(int resId) {
        views.backgroundImage.setImageResource(resId);
    }

    @Override
    public void onDataFinished() {
        // A pending push dialog wins over the prompts. The flag is cleared first, so later
        // onDataFinished calls check prompts unless handlePushAction sets it again.
        if (dialogPending) {
            dialogPending = false;
            showPushDialog();
        } else {
            checkPendingPrompts();
        }
    }

    /**
     * Restores the default layout before campaign data is applied. The big button shows the
     * add-event icon and text with no tag, so a tap opens EventEditActivity. The snow finder and
     * combined guide-and-tours tiles are hidden, and both map tiles are shown.
     */
    private void resetBigButton() {
        final ImageView iv = (ImageView) views.bigButton.findViewById(R.id.ivIcon);
        final TextView tv = (TextView) views.bigButton.findViewById(R.id.tvText);
        iv.setImageResource(R.drawable.icon_events);
        tv.setText(getString(R.string.gfbtn_add_event_user));
        iv.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
        views.bigButton.setTag(null);
        views.bigButton.setVisibility(View.VISIBLE);
        views.snowFinderButton.setVisibility(View.GONE);
        views.snowFinderButton.setTag(null);
        views.findGuideAndToursButton.setVisibility(View.GONE);
        views.guideMapButton.setVisibility(View.VISIBLE);
        views.eventMapButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCampaignButtons(CampaignButtons campaignButtons) {
        // With null campaignButtons the defaults from resetBigButton remain, so the big button
        // stays visible.
        resetBigButton();

        if (campaignButtons != null) {
            final GFApplication app = (GFApplication) getApplication();
            String userType;
            // The role is checked in a fixed order: guide, then brand, then user. A logged-in user
            // who is both guide and brand is matched as GUIDE, and anyone logged out is USER.
            if (app.isLoggedIn() && app.isGuide()) {
                userType = "GUIDE";
            } else if (app.isLoggedIn() && app.isBrand()) {
                userType = "BRAND";
            } else {
                userType = "USER";
            }

            // The big button stays hidden unless some bigButton1 entry lists this role and has a
            // config whose active value is exactly the string "true". For example, a BRAND user
            // with no such entry sees no big button at all.
            views.bigButton.setVisibility(View.GONE);
            if (campaignButtons.getBigButton1() != null) {
                for (Button button : campaignButtons.getBigButton1()) {
                    if (button.getUserTypes().contains(userType)) {
                        Configuration config = button.getConfig();
                        if (config != null && "true".equals(config.getActive())) {
                            final ImageView iv = (ImageView) views.bigButton.findViewById(R.id.ivIcon);
                            final TextView tv = (TextView) views.bigButton.findViewById(R.id.tvText);

                            iv.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
                            iv.setImageResource(DynamicButtonHelper.getDrawableId(this,
                                    "com.galvalin.guidefinder.android",
                                    config.getButtonIcon().getAndroid(), false)
                            );
                            tv.setText(config.getButtonName());

                            // The config is stored as the tag, which bigButton's click listener
                            // passes to DynamicButtonHelper. The break means only the first
                            // matching entry is used.
                            views.bigButton.setTag(config);
                            views.bigButton.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }

            if (campaignButtons.getSmallButton3() != null) {
                for (Button button : campaignButtons.getSmallButton3()) {
                    if (button.getUserTypes().contains(userType)) {
                        Configuration config = button.getConfig();
                        if (config != null && "true".equals(config.getActive())) {
                            // The first active small-button campaign for this role takes the snow
                            // finder slot and shows the combined guide-and-tours tile. That tile
                            // replaces the two separate map tiles.
                            views.snowFinderButton.setVisibility(View.VISIBLE);
                            views.snowFinderButton.setIcon(DynamicButtonHelper.getDrawableId(this,
                                    "com.galvalin.guidefinder.android",
                                    config.getButtonIcon().getAndroid(), false)
                            );
                            views.snowFinderButton.setText(config.getButtonName());
                            views.snowFinderButton.setTag(config);
                            views.findGuideAndToursButton.setVisibility(View.VISIBLE);
                            views.guideMapButton.setVisibility(View.GONE);
                            views.eventMapButton.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void checkPendingPrompts() {
        final GFApplication app = (GFApplication) getApplication();
        // Guides are checked for open booking requests at most once per process. The static flag
        // is set before the request, and the error callback leaves it set, so a failed request is
        // not retried.
        if (StartScreenManager.finished && app.isLoggedIn() && app.isGuide() && !GFApplication.bookingRequestsChecked) {
            GFApplication.bookingRequestsChecked = true;

            final GuideApiClient client = GuideApiClient.getInstance(this);
            final ErrorDialogHandler handler = ErrorDialogHandler.create(this)
                    .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                        @Override
                        public void onSuccess(String response, boolean cacheHit) {
                            BookingRequestResponse bookings = new Gson().fromJson(response, BookingRequestResponse.class);
                            // The bookings screen opens only when the open list is non-null and
                            // has at least one entry.
                            if (bookings.getOpen() != null && bookings.getOpen().size() > 0) {
                                openGuideBookings();
                            }
                        }
                    })
                    .setErrorListener(new ErrorDialogHandler.ErrorCallback() {
                        @Override
                        public void onError(VolleyError error, int requestType) {
                        }
                    });
            client.getGuideBookings(false, handler);
        } else if (app.isLoggedIn() && !app.isGuide() && !app.isBrand() && !GFApplication.profilePromptChecked && (dialog == null || !dialog.isShowing())) {
            // Set before the request so overlapping calls do not fire it twice. The error callback
            // resets it so a later call can try again.
            GFApplication.profilePromptChecked = true;

            final ErrorDialogHandler handler = ErrorDialogHandler.create(this)
                    .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                        @Override
                        public void onSuccess(String response, boolean cacheHit) {
                            User user = new Gson().fromJson(response, User.class);
                            // The profile screen for "me" opens with the prompt extra only when
                            // the server marks the profile as incomplete.
                            if (user.getPromts().isCompleteProfile()) {
                                Intent profileIntent = new Intent(StartActivity.this, UserProfileActivity.class);
                                profileIntent.putExtra("extra_user_id", "me");
                                profileIntent.putExtra("extra_show_promt", true);
                                startActivity(profileIntent);
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                            }
                        }
                    })
                    .setErrorListener(new ErrorDialogHandler.ErrorCallback() {
                        @Override
                        public void onError(VolleyError error, int requestType) {
                            GFApplication.profilePromptChecked = false;
                        }
                    });

            UserApi.getInstance(this).getUser("me", true, handler);
        }
    }

    private void authenticate(String token, String uuid) {
        // Both callbacks hide the progress indicator, show a toast and refresh the login menu.
        // Only success stores the parsed AuthResponse in the application first.
        GuideApiClient.getInstance(this).authenticate(uuid, token, ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String response, boolean cacheHit) {
                        Logger.log(TAG, "auth response: " + response);
                        AuthResponse auth = new Gson().fromJson(response, AuthResponse.class);
                        ((GFApplication) getApplication()).saveAuthResponse(auth);

                        setProgressVisible(false);
                        Toast.makeText(StartActivity.this, R.string.login_message_success, Toast.LENGTH_LONG).show();
                        updateLoginMenu();
                    }
                })
                .setErrorListener(new ErrorDialogHandler.ErrorCallback() {
                    @Override
                    public void onError(VolleyError error, int requestType) {
                        setProgressVisible(false);
                        Toast.makeText(StartActivity.this, R.string.login_message_error, Toast.LENGTH_LONG).show();
                        updateLoginMenu();
                    }
                })
        );
    }

    public void openGuideBookings() {
        GFApplication app = (GFApplication) getApplication();
        // Does nothing unless the current user is a logged-in guide.
        if (app.isLoggedIn() && app.isGuide()) {
            Intent bookingsIntent = new Intent(this, BookingOverviewActivity.class);
            bookingsIntent.putExtra("extra_view_mode", ViewerRole.Guide);
            startActivity(bookingsIntent);
        }
    }

    /**
     * A logged-in user's role decides whether the booking opens in guide or user view.
     */
    public void openBooking(final String bookingId) {
        final GFApplication app = (GFApplication) getApplication();
        if (app.isLoggedIn()) {
            Intent intent = new Intent(this, BookingOverviewActivity.class);
            intent.putExtra("extra_view_mode", app.isGuide() ? ViewerRole.Guide : ViewerRole.User);
            intent.putExtra("extra_booking_id", bookingId);
            intent.putExtra("extra_invalidate_cache", true);
            // The booking screen is started with its parent stack, so Back leads through its
            // declared parents rather than straight back here. The cache-invalidate extra is set
            // as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(intent)
                    .startActivities();
        } else {
            LoginFragment dialogFragment = LoginFragment.newInstance();
            // After login the listener calls openBooking again. If login still has not taken
            // effect, this shows the login dialog once more.
            dialogFragment.setLoginListener(new LoginListener() {
                @Override
                public void onLoginFinished() {
                    updateLoginMenu();
                    openBooking(bookingId);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), LoginFragment.TAG);
        }
    }

    private void updateRateCounter() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The counter advances on each create until the user disables rating. Starting from 0,
        // creates one to nine raise it to 9, and the tenth sees 9, shows RateDialogFragment and
        // resets it to 0.
        if (!sharedPref.getBoolean("pref_rate_disabled", false)) {
            SharedPreferences.Editor editor = sharedPref.edit();

            // show the rating dialog
            if (sharedPref.getInt("pref_rate_counter", 0) >= 9) {
                RateDialogFragment dialog = new RateDialogFragment();
                dialog.show(getSupportFragmentManager(), RateDialogFragment.TAG);

                editor.putInt("pref_rate_counter", 0);
            } else {
                editor.putInt("pref_rate_counter", sharedPref.getInt("pref_rate_counter", 0) + 1);
            }
            editor.apply();
        }
    }

    private void showLoginDialogIfNeeded() {
        boolean authenticated = ((GFApplication) getApplication()).isLoggedIn();
        // The login dialog appears at launch only for logged-out users, and only while
        // key_show_login_dialog is not set to false.
        boolean dialogEnabled = ((GFApplication) getApplication()).preferences.getBoolean("key_show_login_dialog", true);

        if (!authenticated && dialogEnabled) {
            LoginFragment dialogFragment = LoginFragment.newInstance();
            dialogFragment.setLoginListener(new LoginListener() {
                @Override
                public void onLoginFinished() {
                    updateLoginMenu();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), LoginFragment.TAG);
        }
    }

    private void showPushDialog() {

        // Without a payload nothing is shown, and dialogPending has already been cleared by
        // onDataFinished.
        if (pushPayload != null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(pushPayload.getDialogTitle())
                    .setMessage(pushPayload.getDialogMessage())
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the OK button acts on the push. Cancel just closes the dialog.
                            dialog.dismiss();
                            handlePushAction();
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            dialog.show();
        }

    }

    private void handlePushAction() {
        // Actions other than the two listed are ignored.
        if (pushPayload.getAction() != null) {
            switch (pushPayload.getAction()) {
                case "BOOKING_DETAIL":
                    // A booking link needs the start data loaded. Until then the dialog is
                    // re-armed, and the next onDataFinished asks the user again.
                    if (StartScreenManager.finished) {
                        openBooking(pushPayload.getExtra());
                    } else {
                        // show the push dialog again once the start data has loaded
                        dialogPending = true;
                    }
                    break;
                case "EVENT_DETAIL":
                    Intent eventIntent = new Intent(this, EventActivity.class);
                    eventIntent.putExtra("extra_event_id", pushPayload.getExtra());
                    eventIntent.putExtra("extra_invalidate_cache", true);
                    eventIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Like openBooking, the event screen is started with its parent stack so Back
                    // leads through its parents.
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(eventIntent)
                            .startActivities();
                    break;
            }
        }
    }

    @Override
    public void updateLoginMenu() {
        super.updateLoginMenu();

        final boolean authenticated = ((GFApplication) getApplication()).isLoggedIn();
        // Both branches hide the login and register buttons.
        if (authenticated) {
            views.loginButton.setVisibility(View.GONE);
            views.registerButton.setVisibility(View.GONE);
        } else {
            views.loginButton.setVisibility(View.GONE);
            views.registerButton.setVisibility(View.GONE);
        }

        // Login state decides which prompt applies, so the prompts are checked again on every
        // login change.
        checkPendingPrompts();

        // set campaign buttons, if available
        if (startScreenManager.getStartInfoLoader().getData() != null) {
            showCampaignButtons(startScreenManager.getStartInfoLoader().getData().getCampaignButtons());
        }
    }
}

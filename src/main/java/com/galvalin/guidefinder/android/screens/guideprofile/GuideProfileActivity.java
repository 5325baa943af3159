/*
 * Shows one guide's profile screen. On creation it reads the guide id and an optional event from
 * the intent and shows any stored or preloaded profile at once. It then asks the API client for a
 * fresh profile and an availability preview. Each server call reports to its own
 * ErrorDialogHandler, whose callbacks parse the JSON with Gson, save or keep the result, bind the
 * views and hide the progress bar. A static map keyed by guide id records whether the user
 * cancelled a no-connection dialog, so later loads of that guide skip it. Taps lead to booking,
 * the calendar, events, or user, guide and sponsor screens.
 */
package com.galvalin.guidefinder.android.screens.guideprofile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Association;
import com.galvalin.guidefinder.android.models.AvailabilityForMonthResponse.AvailabilityForDay;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.GuideProfile.Availability;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.UserView;
import com.galvalin.guidefinder.android.screens.booking.BookingActivity;
import com.galvalin.guidefinder.android.screens.calendar.GuideCalendarActivity;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.sponsorprofile.SponsorProfileActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.galvalin.guidefinder.android.views.ActivityView;
import com.galvalin.guidefinder.android.views.AvailabilityButton;
import com.galvalin.guidefinder.android.views.AvailabilityButton.AvailabilityState;
import com.galvalin.guidefinder.android.views.ImageAndTextView;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.content.ContextCompat;
import unnamed.BlurBackgroundTask;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.DateTime;
import unnamed.AppHelper;
import unnamed.ErrorDialogHandler;
import unnamed.EventViewHolder;
import unnamed.FileStorage;
import unnamed.GuideApiClient;
import unnamed.GuideProfileViews;
import com.squareup.picasso.Picasso;
import unnamed.ImageLoader;
import unnamed.ImageLoader.ImageType;
import com.squareup.picasso.Target;
import com.google.gson.Gson;
import unnamed.LoginFragment;
import unnamed.Logger;
import unnamed.OnProfileClickListener;
import unnamed.StartScreenManager;
import com.google.gson.reflect.TypeToken;

/**
 * Implements OnProfileClickListener so that each tile in the partner grid built by addUserView
 * sends its taps to onProfileClick.
 */
public class GuideProfileActivity extends ActionBarActivity implements OnProfileClickListener
{
    private final static String TAG = GuideProfileActivity.class.getSimpleName();
    /**
     * The flag is static, so a like on one guide's screen also forces the next profile load of
     * whatever guide screen loads next; loadProfile clears it right after passing it to the API
     * client.
     */
    private static boolean likeChanged = false; // set after a like or unlike so that the next
                                                // profile load is forced
    private static Map<String, Boolean> cancelledRequests = new HashMap<String, Boolean>();

    /**
     * Holds every widget reference for the layout set in onCreate; it is built right after
     * setContentView, which must come first.
     */
    private GuideProfileViews views;
    /**
     * Loads the circular avatar into views.avatarImage at the large guide icon size; bindProfile
     * gives it the URL before each load.
     */
    private ImageLoader avatarLoader;

    /**
     * Stays null until a stored, preloaded or downloaded profile is parsed; the profile cancel
     * callback closes the screen when it is still null.
     */
    private GuideProfile profile;
    /**
     * Non-null only when the intent carried extra_event; setupViews then shows the invite section
     * instead of the availability buttons, and openCalendar passes it on.
     */
    private Event event = null;
    private GuideApiClient apiClient;
    private FileStorage guideStorage;
    private StartScreenManager dataManager;
    private BlurBackgroundTask blurTask;

    /**
     * Preview days as parsed from the availability response; showAvailability reads entries 0 to
     * 5, so the list must hold at least six days.
     */
    private List<AvailabilityForDay> availability;
    /**
     * Filled by the followed-guides response; only used to decide whether the current guide is
     * already followed.
     */
    private List<GuideProfile> followedGuides;

    /**
     * Decides whether a tap on the follow button likes or unlikes; set by the like, unlike and
     * followed-guides callbacks.
     */
    private boolean isFollowed;
    private String guideId;
    /**
     * Width of the display in pixels, used as both sides of the square resize of the header image
     * in bindProfile.
     */
    private int screenWidth;

    /**
     * Handles the full profile request: on success the JSON is parsed, stored and bound, and the
     * followed list is then fetched so the follow icon can be set.
     */
    private ErrorDialogHandler profileRequest = ErrorDialogHandler.create(this)
            .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                /**
                 * Cancelled requests are remembered per guide so that the no-connection dialog
                 * is not shown again. Used for both profile and availability requests.
                 */
                public void onSuccess(String response, boolean isCached) {
                    // Only a network response clears the cancelled flag; a cached answer says
                    // nothing about whether the connection is back.
                    if (!isCached) {
                        cancelledRequests.put(guideId, false);
                    }
                    profile = parseGuideProfile(response);
                    // Storing the raw JSON under the parsed id lets loadGuide show this profile at
                    // once the next time the screen opens offline.
                    guideStorage.saveGuide(profile.getId(), response);
                    showActivities();
                    bindProfile();
                    showLoading(false);
                    // The followed list is fetched only after a profile exists, so the follow
                    // state is applied to views that have just been bound.
                    loadFollowedGuides();
                }
            })
            .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                public void onFinish() {
                    showLoading(false);
                }
            })
            .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                public void onRetry() {
                    // Retrying clears the cancelled flag first so the reload may show the
                    // no-connection dialog again.
                    cancelledRequests.put(guideId, false);
                    loadProfile(guideId);
                }
            })
            .setCancelListener(new ErrorDialogHandler.CancelCallback() {
                public void onCancel() {
                    // Marks this guide as cancelled so later loads of it skip the no-connection
                    // dialog; with nothing yet shown, the screen closes.
                    cancelledRequests.put(guideId, true);
                    if (profile == null) {
                        finish();
                    }
                }
            });

    /**
     * Same flow as profileRequest but for the availability preview, which is parsed into the day
     * list and drawn onto the four buttons.
     */
    private ErrorDialogHandler availabilityRequest = ErrorDialogHandler.create(this)
            .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                public void onSuccess(String response, boolean isCached) {
                    if (!isCached) {
                        cancelledRequests.put(guideId, false);
                    }
                    availability = parseAvailability(response);
                    showAvailability();
                    showLoading(false);
                }
            })
            .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                public void onFinish() {
                    showLoading(false);
                }
            })
            .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                public void onRetry() {
                    cancelledRequests.put(guideId, false);
                    loadAvailability(guideId);
                }
            })
            .setCancelListener(new ErrorDialogHandler.CancelCallback() {
                public void onCancel() {
                    cancelledRequests.put(guideId, true);
                    // Closes the screen when the user cancels before any availability was ever
                    // shown; once data exists the screen stays open.
                    if (availability == null) {
                        finish();
                    }
                }
            });

    /**
     * On success the icon flips to active and updateWishlistIcon(true) adds one to the shown
     * follower count; likeChanged makes the next profile load forced.
     */
    private ErrorDialogHandler likeRequest = ErrorDialogHandler.create(this)
            .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                public void onSuccess(String response, boolean isCached) {
                    Logger.log(TAG, "like guide SUCCESS");
                    isFollowed = true;
                    likeChanged = true;
                    // Passing true changes the counter by one, because the follower total from the
                    // last profile load is now out of date.
                    updateWishlistIcon(true);
                    showLoading(false);
                }
            })
            .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                public void onFinish() {
                    Logger.log(TAG, "like guide ERROR");
                    showLoading(false);
                }
            })
            .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                public void onRetry() {
                    likeGuide();
                }
            });
    /**
     * Mirror of likeRequest: success clears isFollowed and subtracts one from the shown follower
     * count.
     */
    private ErrorDialogHandler unlikeRequest = ErrorDialogHandler.create(this)
            .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                public void onSuccess(String response, boolean isCached) {
                    Logger.log(TAG, "unlike guide SUCCESS");
                    isFollowed = false;
                    likeChanged = true;
                    updateWishlistIcon(true);
                    showLoading(false);
                }
            })
            .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                public void onFinish() {
                    Logger.log(TAG, "unlike guide ERROR");
                    showLoading(false);
                }
            })
            .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                public void onRetry() {
                    unlikeGuide();
                }
            });
    /**
     * Fetches the guides the logged-in user follows; retry is turned off, so a failure only logs
     * and the follow icon keeps its current state.
     */
    private ErrorDialogHandler followedRequest = ErrorDialogHandler.create(this)
            .setRetryEnabled(false)
            .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                public void onSuccess(String response, boolean isCached) {
                    Logger.log(TAG, "followed guides: " + response, true);
                    // Gson needs a TypeToken to keep the generic List element type, which plain
                    // class literals lose to erasure.
                    Type type = new TypeToken<List<GuideProfile>>() {
                    }.getType();
                    followedGuides = new Gson().fromJson(response, type);
                    // Stops at the first entry whose id matches this guide; if none match,
                    // isFollowed keeps its earlier value.
                    for (GuideProfile profile : followedGuides) {
                        if (profile.getId().equals(guideId)) {
                            isFollowed = true;
                            // False leaves the counter as is, since the follower total from the
                            // server already includes this user's follow.
                            updateWishlistIcon(false);
                            break;
                        }
                    }
                }
            })
            .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                public void onFinish() {
                    Logger.log(TAG, "followed guides ERROR");
                }
            })
            .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                public void onRetry() {
                    loadFollowedGuides();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters: the layout and the views holder come first, then clients, the
        // screen width and the intent extras that the loads below need.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideprofile);
        views = new GuideProfileViews(this);
        apiClient = GuideApiClient.getInstance(this);
        guideStorage = new FileStorage(this);
        dataManager = StartScreenManager.getInstance(getApplicationContext());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Raw display width, not the width of the content area; it only sizes the header image
        // download.
        screenWidth = dm.widthPixels;

        if (getIntent() != null) {
            // The guide id must be present: setupViews and likeGuide call guideId.equals, which
            // would throw on null.
            guideId = getIntent().getStringExtra("extra_guide_id");
            
            if (getIntent().hasExtra("extra_event")) {
                event = getIntent().getParcelableExtra("extra_event");
            }
        }

        // getDimension returns pixels as a float; the cast truncates it, and the same value is
        // used for width and height so the avatar stays square.
        int size = (int) getResources().getDimension(R.dimen.icon_guide_large);
        avatarLoader = new ImageLoader(
                this, ImageLoader.ImageType.CIRCULAR_GUIDE, size, size, views.avatarImage, true);

        Logger.log(TAG, "guideId: " + guideId);

        // load guide from cache if available and always load profile
        loadGuide(guideId);
        // The stored or preloaded profile shown a line above is only a placeholder; the profile
        // request always runs and rebinds the views when it answers.
        loadProfile(guideId);
        // Availability is requested on its own, so profile and availability callbacks can finish
        // in either order.
        loadAvailability(guideId);

        // Runs after the loads are started; it only wires listeners and visibility and does not
        // need the profile.
        setupViews();

        // track
        AppHelper.getInstance(this)
                .submitEvent("Guide Profile - Profile View", "Show", guideId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The Up arrow in the action bar simply closes this screen; other items go to the base
        // class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the exit uses the left-to-right slide instead of
        // the default transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Shows the progress bar, decides whether the no-connection dialog may appear, then asks the
     * client for the guide, passing likeChanged as the force flag.
     */
    private void loadProfile(String guideId)
    {
        showLoading(true);
        
        // if a like or unlike was done since the last load, force call is necessary  
        if (likeChanged) {
            // A like or unlike proves the connection worked, so an earlier cancel for this guide
            // no longer suppresses the dialog.
            cancelledRequests.put(guideId, false);
        }
        // No entry in the map (guide never loaded) or a false entry allows the dialog; only an
        // explicit true from a cancel suppresses it.
        profileRequest.setShowNoConnectionDialog(cancelledRequests.get(guideId) == null
                || cancelledRequests.get(guideId) == false);
        apiClient.getGuide(guideId, likeChanged, profileRequest);
        // Cleared after the call so just one load is forced per like or unlike.
        if (likeChanged) {
            likeChanged = false;
        }
    }

    private void loadAvailability(String guideId)
    {
        showLoading(true);
        
        // Uses the same per-guide cancelled flag as the profile request, so a cancel on either
        // suppresses the dialog for both.
        availabilityRequest.setShowNoConnectionDialog(cancelledRequests.get(guideId) == null
                || cancelledRequests.get(guideId) == false);
        apiClient.getGuideAvailabilityPreview(guideId, availabilityRequest);
    }
    
    /**
     * Guests never get the followed list, so isFollowed stays false for them.
     */
    private void loadFollowedGuides()
    {
        GFApplication app = ((GFApplication) getApplication());
        if (app.isLoggedIn()) {
            apiClient.getFollowedGuides(followedRequest);
        }
    }

    /**
     * Users cannot follow their own profile: when the guide id equals the app user's uuid, nothing
     * is sent.
     */
    private void likeGuide()
    {
        GFApplication app = ((GFApplication) getApplication());
        if (!guideId.equals(app.getUuid())) {
            showLoading(true);
            apiClient.followGuide(guideId, likeRequest);
        }
    }

    /**
     * No own-profile check here; the follow button only gets a listener when the guide is not the
     * current user.
     */
    private void unlikeGuide()
    {
        showLoading(true);
        apiClient.unfollowGuide(guideId, unlikeRequest);
    }

    /**
     * Wires the follow, invite and calendar buttons, picks the invite or availability section, and
     * schedules the first header blur.
     */
    private void setupViews()
    {
        views.actionBar.setDisplayHomeAsUpEnabled(true);

        // follow
        GFApplication app = ((GFApplication) getApplication());
        // On the user's own profile no listener is set, so the follow button does nothing.
        if (!guideId.equals(app.getUuid())) {
            views.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0)
                {
                    GFApplication app = ((GFApplication) getApplication());
                    if (app.isLoggedIn()) {
                        if (!isFollowed) {
                            likeGuide();
                        } else {
                            unlikeGuide();
                        }
                    } else {
                        LoginFragment.newInstance()
                            .show(getSupportFragmentManager(), LoginFragment.TAG);
                    }
                }
            });
        }

        // Opened for an event, the screen offers inviting the guide instead of booking single
        // days.
        if (event != null) {
            views.availabilityWrapper.setVisibility(View.GONE);
            views.inviteWrapper.setVisibility(View.VISIBLE);
        } else {
            views.availabilityWrapper.setVisibility(View.VISIBLE);
            views.inviteWrapper.setVisibility(View.GONE);
        }
        
        // invite guide
        views.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                AppHelper.getInstance(GuideProfileActivity.this)
                        .submitEvent("Guide Profile - Profile View", "Click", "Invite Guide");
                
                // An extra_start_date from the caller opens the calendar at that day; without it
                // the calendar picks its own start.
                if (getIntent().hasExtra("extra_start_date")) {
                    openCalendar((DateTime) getIntent()
                            .getSerializableExtra("extra_start_date"));
                } else {
                    openCalendar(null);
                }
            }
        });

        // calendar
        views.calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                AppHelper.getInstance(GuideProfileActivity.this)
                        .submitEvent("Guide Profile - Profile View", "Click", "Show Calendar");
                
                // Same start-date rule as the invite button; both buttons end in openCalendar.
                if (getIntent().hasExtra("extra_start_date")) {
                    openCalendar((DateTime) getIntent()
                            .getSerializableExtra("extra_start_date"));
                } else {
                    openCalendar(null);
                }
            }
        });

        // blur the header background once it is about to be drawn
        views.backgroundImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw()
                    {
                        // Removing the listener first makes the blur run only once, on the first
                        // draw pass rather than on every redraw.
                        views.backgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        blurTask = new BlurBackgroundTask(getApplicationContext(),
                                views.backgroundImage, false, views.blurredBackgroundImage, true,
                                true);
                        blurTask.execute();
                        // Returning false cancels the current draw pass; the blur task updates the
                        // images when it is done.
                        return false;
                    }
                });
    }

    /**
     * Swaps the follow icon to match isFollowed; with incrementCounter the displayed count is
     * parsed and moved by one, e.g. "12" becomes "13" after a like or "11" after an unlike. The
     * text must hold a plain integer, as bindProfile sets it.
     */
    private void updateWishlistIcon(boolean incrementCounter)
    {
        if (isFollowed) {
            views.followButton.setImageResource(R.drawable.icon_wishlist_active);
            if (incrementCounter) {
                views.followCountText.setText(Integer.toString(Integer.parseInt(
                        views.followCountText.getText().toString()) + 1));
            }
        } else {
            views.followButton.setImageResource(R.drawable.icon_wishlist);
            if (incrementCounter) {
                views.followCountText.setText(Integer.toString(Integer.parseInt(
                        views.followCountText.getText().toString()) - 1));
            }
        }
    }

    /**
     * Opens a URL in an external viewer; empty or null input does nothing, and a missing handler
     * app shows an error dialog with the given message resource.
     */
    private void openLink(String url, int errorMessage)
    {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setTitle(getString(R.string.dialog_title_error));
                dlgAlert.setMessage(errorMessage);
                dlgAlert.setPositiveButton(getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                dlgAlert.create().show();
            }
        }
    }

    /**
     * Guests see the login dialog instead; logged-in users go to booking with the guide id, their
     * username and the chosen start and end dates.
     */
    private void openBooking(DateTime startDate, DateTime endDate)
    {
        GFApplication app = ((GFApplication) getApplication());
        if (app.isLoggedIn()) {
            Intent i = new Intent(GuideProfileActivity.this, BookingActivity.class);
            i.putExtra("extra_guide_id", profile.getId());
            i.putExtra("extra_from", app.getUsername());
            i.putExtra("extra_date_start", startDate);
            i.putExtra("extra_date_end", endDate);
            startActivity(i);
        } else {
            LoginFragment.newInstance().show(getSupportFragmentManager(), LoginFragment.TAG);
        }
    }

    /**
     * Opens the guide calendar for this guide; the start date is added only when given.
     */
    private void openCalendar(DateTime startDate)
    {
        Intent i = new Intent(GuideProfileActivity.this, GuideCalendarActivity.class);
        i.putExtra("extra_guide_id", guideId);
        if (startDate != null) {
            i.putExtra("extra_start_date", startDate);
        }
        // The event is always put into the intent, so the calendar gets the same invite-or-book
        // mode as this screen.
        i.putExtra("extra_event", event);
        startActivity(i);
    }

    /**
     * Prefers the profile JSON stored by an earlier successful request, then falls back to the
     * guide list held by the start screen manager; whatever is found is bound at once.
     */
    private boolean loadGuide(String guideId)
    {
        String json = guideStorage.loadGuide(guideId);
        boolean isLoadedFromCache = (json != null ? true : false);
        
        if (isLoadedFromCache) {
            profile = parseGuideProfile(json);
        } else {
            profile = dataManager.findGuideById(guideId);
        }
        
        if (profile != null) {
            bindProfile();
            showActivities();
        } else {
            // A stored JSON that parses to null is reported as not loaded from the file store.
            isLoadedFromCache = false;
        }

        return isLoadedFromCache;
    }

    /**
     * Plain Gson mapping of the whole response onto GuideProfile.
     */
    private GuideProfile parseGuideProfile(String json)
    {
        return new Gson().fromJson(json, GuideProfile.class);
    }

    private List<AvailabilityForDay> parseAvailability(String json)
    {
        // Availability arrives as a JSON array, so a TypeToken keeps the element type for Gson.
        Type type = new TypeToken<List<AvailabilityForDay>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Copies every profile field into its view and hides each label and value pair whose text is
     * empty; it also starts the header image download and rebuilds the partner, event and
     * association sections.
     */
    private void bindProfile()
    {
        Logger.log(TAG, profile.toString());

        // avatar
        avatarLoader.setImageUrl(profile.getProfileImagelink());
        avatarLoader.load();

        // follow
        views.followCountText.setText(Integer.toString(profile.getTotalFollowers()));

        // profile
        views.nameText.setText(profile.getName());
        views.shortDescriptionText.setText(profile.getBaselineText());
        // TextUtils.isEmpty treats null and "" the same, so absent fields hide their rows just
        // like blank ones.
        views.shortDescriptionText.setVisibility(TextUtils.isEmpty(profile.getBaselineText()) ?
                View.GONE : View.VISIBLE);
        views.ageText.setText(profile.getAge());
        views.placeText.setText(profile.getHomeTown());
        views.experienceText.setText(profile.getExperienceYears());
        views.aboutText.setText(profile.getIntroText());
        views.qualificationsText.setText(profile.getQualification());
        views.dailyRateText.setText(profile.getDailyRateText());
        views.offerText.setText(profile.getOfferDescription());
        views.websiteText.setText(profile.getHomepageLink());
        // The sponsor list arrives as HTML; LinkMovementMethod makes its anchors tappable.
        views.partnerText.setText(Html.fromHtml(profile.getSponsorsHtml()));
        views.partnerText.setMovementMethod(LinkMovementMethod.getInstance());
        views.placeContainer.setVisibility(!TextUtils.isEmpty(profile.getHomeTown()) ?
                View.VISIBLE : View.GONE);
        views.ageContainer.setVisibility(!TextUtils.isEmpty(profile.getAge()) ?
                View.VISIBLE : View.GONE);
        views.experienceContainer.setVisibility(!TextUtils.isEmpty(profile.getExperienceYears()) ?
                View.VISIBLE : View.GONE);
        // A zero follower total hides the counter.
        views.followCountText.setVisibility(profile.getTotalFollowers() > 0
                ? View.VISIBLE : View.GONE);
        views.qualificationsLabel.setVisibility(!TextUtils.isEmpty(profile.getQualification()) ?
                View.VISIBLE : View.GONE);
        views.qualificationsText.setVisibility(!TextUtils.isEmpty(profile.getQualification()) ?
                View.VISIBLE : View.GONE);
        views.aboutLabel.setVisibility(!TextUtils.isEmpty(profile.getIntroText()) ?
                View.VISIBLE : View.GONE);
        views.aboutText.setVisibility(!TextUtils.isEmpty(profile.getIntroText()) ?
                View.VISIBLE : View.GONE);
        views.dailyRateLabel.setVisibility(TextUtils.isEmpty(profile.getDailyRateText()) ?
                View.GONE : View.VISIBLE);
        views.dailyRateText.setVisibility(TextUtils.isEmpty(profile.getDailyRateText()) ?
                View.GONE : View.VISIBLE);
        views.websiteLabel.setVisibility(TextUtils.isEmpty(profile.getHomepageLink()) ?
                View.GONE : View.VISIBLE);
        views.websiteText.setVisibility(TextUtils.isEmpty(profile.getHomepageLink()) ?
                View.GONE : View.VISIBLE);
        views.offerLabel.setVisibility(TextUtils.isEmpty(profile.getOfferDescription()) ?
                View.GONE : View.VISIBLE);
        views.offerText.setVisibility(TextUtils.isEmpty(profile.getOfferDescription()) ?
                View.GONE : View.VISIBLE);
        // The partner label shows when there are sponsors or associated brands; the block below
        // turns it back on for brands alone.
        views.partnerLabel.setVisibility(profile.getSponsors() != null
                && profile.getSponsors().size() > 0 ? View.VISIBLE : View.GONE);
        views.partnerText.setVisibility(profile.getSponsors() != null
                        && profile.getSponsors().size() > 0 ? View.VISIBLE : View.GONE);
        if (profile.getAssociatedBrandsView() != null && profile.getAssociatedBrandsView().size() > 0) {
            views.partnerLabel.setVisibility(View.VISIBLE);
        }       
        // Imprint handling has its own order of precedence, so it is kept apart from the plain
        // field bindings.
        showImprint();

        // website link
        views.websiteText.setClickable(true);
        // The listener reads profile when tapped, so a later rebind changes the link it opens.
        views.websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openLink(profile.getHomepageLink(), R.string.gp_website_error_message);
            }
        });

        // download header image
        if (profile.getTitleImageLink() != null && !profile.getTitleImageLink().equals("")) {
            // Picasso keeps only a weak reference to a Target, so the target is stored as the view
            // tag below to keep it from being collected before the image arrives.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom)
                {
                    showLoading(false);
                    // The blur started in setupViews was working on the placeholder; it is
                    // cancelled so its result cannot overwrite the blur of the real image.
                    if (blurTask != null) {
                        blurTask.cancel(true);
                    }
                    // Clearing the old blurred image keeps a stale blur from showing while the new
                    // one is made.
                    views.blurredBackgroundImage.setImageBitmap(null);
                    Logger.log(TAG, "download image SUCCESS");
                    views.backgroundImage.setImageBitmap(bitmap);                    
                    views.backgroundImage.startAnimation(
                            AnimationUtils.loadAnimation(GuideProfileActivity.this, R.anim.fade_in));
                    // A fresh blur runs on the downloaded bitmap, so the blurred layer matches the
                    // new header.
                    blurTask = new BlurBackgroundTask(getApplicationContext(),
                            views.backgroundImage, true, views.blurredBackgroundImage, true, false);
                    blurTask.execute();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                    Logger.log(TAG, "download image ERROR");
                    showLoading(false);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                }
            };
            // Resized to a square of screen width on each side, e.g. 1080 by 1080 on a
            // 1080-pixel-wide display.
            Picasso.with(this).load(profile.getTitleImageLink()).resize(screenWidth, screenWidth)
                    .into(target);
            views.backgroundImage.setTag(target);
        } else {
            // With no header image there is nothing left to wait for, so the progress bar is
            // hidden now.
            showLoading(false);
        }

        // partners
        showUserViews(views.sponsorsContainer, profile.getAssociatedBrandsView());
        
        // Events
        showEvents(profile);
        
        // association
        Association association = dataManager.findAssociationById(profile.getAssociationId());
        // The association is looked up in the start screen data by id; if it is missing or has no
        // name the whole row is hidden.
        if (association != null && !TextUtils.isEmpty(association.getName())) {
            views.associationContainer.setVisibility(View.VISIBLE);
            views.associationText.setText(association.getName());
            views.associationText.setVisibility(View.VISIBLE);
        } else {
            views.associationContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the event list from scratch each bind; each row gets the activity map so it can
     * show the event's activity.
     */
    private void showEvents(GuideProfile profile)
    {
    	views.eventsContainer.removeAllViews();
    	
    	List<Event> events = profile.getEventsView();
    	List<SportActivity> activities = StartScreenManager.getInstance(getApplicationContext())
                .getStartInfoLoader().getData().getActivities();
        // Keyed by activity id cast to int, so ids are expected to fit in an int.
        SparseArray<SportActivity> activitiesMap = new SparseArray<SportActivity>(activities.size());
        for (SportActivity activity : activities) {
        	activitiesMap.put((int) activity.getId(), activity);
        }
    	
        // One row height from resources is passed to every event row.
        int itemHeight = (int) getResources().getDimension(R.dimen.list_item_height);
    	if (events != null && events.size() > 0) {
    		views.eventsWrapper.setVisibility(View.VISIBLE);
    		
    		for (int i = 0; i < events.size(); i++) {
    			
    			final Event event = events.get(i);
    			// Inflated with the container as parent but not attached, so the layout params
    			// apply before addView.
    			View eventView = LayoutInflater.from(this).inflate(R.layout.adapter_event_item, views.eventsContainer, false);
    			EventViewHolder eventViewHolder = new EventViewHolder(eventView);
    			eventViewHolder.bind(this, event, activitiesMap, itemHeight);			
    			eventViewHolder.itemView.setOnClickListener(new EventClickListener(event));
    			views.eventsContainer.addView(eventView);		
    		}
    	} else {
    		views.eventsWrapper.setVisibility(View.GONE);
    	}    	
    }
    
    /**
     * Each row gets its own listener holding that row's event, which opens the event screen by id.
     */
    public class EventClickListener implements View.OnClickListener
    {
    	private Event event;
    	
    	public EventClickListener(Event event)
    	{
    		this.event = event;
    	}
    	
		@Override
		public void onClick(View v) {
			// open event page
			Intent i = new Intent(GuideProfileActivity.this, EventActivity.class);
			i.putExtra("extra_event_id", event.getId());
			startActivity(i);
		}
    }
    
    /**
     * Shows the imprint in order of precedence: a link (blue, tappable), else its text, else its
     * fallback text; if there is no imprint or all three are empty, label and text are hidden.
     */
    private void showImprint()
    {
        if (profile.getImprint() != null) {
            views.imprintText.setVisibility(View.VISIBLE);
            views.imprintLabel.setVisibility(View.VISIBLE);
            // Resets click and colour first because a rebind can turn an earlier link imprint into
            // plain text.
            views.imprintText.setClickable(false);
            views.imprintText.setOnClickListener(null);
            views.imprintText.setTextColor(Color.BLACK);
            // Each branch returns, so only the first non-empty field is shown and the hiding code
            // at the end is skipped.
            if (!TextUtils.isEmpty(profile.getImprint().getLink())) {
                views.imprintText.setText(profile.getImprint().getLink());
                views.imprintText.setTextColor(ContextCompat.getColor(this, R.color.blue));
                views.imprintText.setClickable(true);
                views.imprintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        openLink(profile.getImprint().getLink(),
                                R.string.gp_imprint_error_message);
                    }
                });
                return;
            } if (!TextUtils.isEmpty(profile.getImprint().getText())) {
                views.imprintText.setText(profile.getImprint().getText());
                return;
            } if (!TextUtils.isEmpty(profile.getImprint().getFallbackText())) {
                views.imprintText.setText(profile.getImprint().getFallbackText());
                return;
            } 
        } 

        // Reached when the imprint is null or all its fields are empty.
        views.imprintText.setVisibility(View.GONE);
        views.imprintLabel.setVisibility(View.GONE);        
    }

    private void showUserViews(GridLayout grid, List<UserView> users)
    {
        grid.removeAllViews();
        // A null list just leaves the grid empty.
        for (int i = 0; users != null && i < users.size(); i++) {
            addUserView(grid, users.get(i));
        }
    }

    /**
     * Builds one partner tile; the user id is stored as the view tag and the tap goes back to this
     * activity through onProfileClick.
     */
    private void addUserView(GridLayout grid, UserView user)
    {
        ImageAndTextView view = new ImageAndTextView(this, null);
        view.setTag(user.getId());
        view.setOnProfileClickListener(this);

        // CIRCULAR is kept as the default for any user type the switch does not list.
        ImageType type = ImageType.CIRCULAR;
        switch (user.getUserType()) {
            case USER:
                type = ImageType.CIRCULAR;
                break;
            case GUIDE:
                type = ImageType.CIRCULAR_GUIDE;
                break;
            case BRAND:
                type = ImageType.CIRCULAR_SPONSOR;
                break;
        }
        view.bind(user.getProfileImageView(), user.getLabel(), type);
        view.setEventRelatedUser(user);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        grid.addView(view);
    }

    /**
     * Lays out the guide's activities four to a row, each cell given equal weight; the label and
     * container are hidden when there are none.
     */
    private void showActivities()
    {
        views.activityContainer.removeAllViews();
        List<SportActivity> activities = profile.getActivities();
        if (activities != null && activities.size() > 0) {
            views.activityLabel.setVisibility(View.VISIBLE);
            views.activityContainer.setVisibility(View.VISIBLE);
            // Sorts the profile's own list in place, so the order stays for later binds.
            Collections.sort(activities);
            LinearLayout row = null;
            for (int i = 0; i < activities.size(); i++) {
                // A new horizontal row starts at every fourth item, e.g. at indexes 0, 4 and 8 for
                // ten activities.
                if (i % 4 == 0) {
                    row = new LinearLayout(GuideProfileActivity.this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    views.activityContainer.addView(row);
                }
                if (row != null) {
                    // Names and icons come from the start screen's activity list by id; an id it
                    // does not know still takes a cell, only without text or icon.
                    SportActivity activity = dataManager.findActivityById(
                            activities.get(i).getId());
                    ActivityView activityView = new ActivityView(
                            GuideProfileActivity.this, null);
                    if (activity != null) {
                        activityView.setText(activity.getName());
                        activityView.loadIcon(activity.getId(), activity.getIconImage());
                    }
                    // Zero width with weight 1 splits the row into equal quarters.
                    activityView.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    row.addView(activityView);
                }
            }

            // Counts blank cells needed to fill the last row: 6 activities leave (4 - 2) % 4 = 2,
            // and 8 leave (4 - 0) % 4 = 0.
            int emptyFieldsCount = (4 - (activities.size() % 4)) % 4;
            if (emptyFieldsCount > 0 && emptyFieldsCount != 4 && row != null) {
                for (int i = 0; i < emptyFieldsCount; i++) {
                    View view = new View(GuideProfileActivity.this);
                    view.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    row.addView(view);
                }
            }
        } else {
            views.activityLabel.setVisibility(View.GONE);
            views.activityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the preview days onto four buttons: days 0 and 1 are single days, days 2 and 3 form the
     * first weekend, days 4 and 5 the second. Then it sets the weekend titles and one shared tap
     * listener.
     */
    private void showAvailability()
    {
        // day 1
        if (availability.get(0).getAvailabilityForPreview() == Availability.NotAvailable) {
            // A single day keeps its own state; anything that is neither NotAvailable nor Unknown
            // is shown as Available.
            views.availabilityTomorrowButton.setState(AvailabilityState.NotAvailable);
        } else if (availability.get(0).getAvailabilityForPreview() == Availability.Unknown) {
            views.availabilityTomorrowButton.setState(AvailabilityState.Unknown);
        } else {
            views.availabilityTomorrowButton.setState(AvailabilityState.Available);
        }
        // day 2
        if (availability.get(1).getAvailabilityForPreview() == Availability.NotAvailable) {
            views.availabilityDayAfterButton.setState(AvailabilityState.NotAvailable);
        } else if (availability.get(1).getAvailabilityForPreview() == Availability.Unknown) {
            views.availabilityDayAfterButton.setState(AvailabilityState.Unknown);
        } else {
            views.availabilityDayAfterButton.setState(AvailabilityState.Available);
        }
        // weekend
        if (availability.get(2).getAvailabilityForPreview() == Availability.Available
                && availability.get(3).getAvailabilityForPreview() == Availability.Available) {
            // For a two-day weekend both days must agree to give Available, NotAvailable or
            // Unknown; any mix, e.g. Available and Unknown, falls through to PartlyAvailable.
            views.availabilityWeekendButton.setState(AvailabilityState.Available);
        } else {
            if (availability.get(2).getAvailabilityForPreview() == Availability.NotAvailable
                    && availability.get(3).getAvailabilityForPreview() == Availability.NotAvailable) {
                views.availabilityWeekendButton.setState(AvailabilityState.NotAvailable);
            } else {
                if (availability.get(2).getAvailabilityForPreview() == Availability.Unknown
                        && availability.get(3).getAvailabilityForPreview() == Availability.Unknown) {
                    views.availabilityWeekendButton.setState(AvailabilityState.Unknown);
                } else {
                    views.availabilityWeekendButton.setState(AvailabilityState.PartlyAvailable);
                }
            }
        }
        // next weekend
        if (availability.get(4).getAvailabilityForPreview() == Availability.Available
                && availability.get(5).getAvailabilityForPreview() == Availability.Available) {
            views.availabilityNextWeekendButton.setState(AvailabilityState.Available);
        } else {
            if (availability.get(4).getAvailabilityForPreview() == Availability.NotAvailable
                    && availability.get(5).getAvailabilityForPreview() == Availability.NotAvailable) {
                views.availabilityNextWeekendButton.setState(AvailabilityState.NotAvailable);
            } else {
                if (availability.get(4).getAvailabilityForPreview() == Availability.Unknown
                        && availability.get(5).getAvailabilityForPreview() == Availability.Unknown) {
                    views.availabilityNextWeekendButton.setState(AvailabilityState.Unknown);
                } else {
                    views.availabilityNextWeekendButton.setState(AvailabilityState.PartlyAvailable);
                }
            }
        }

        // set periods of weekends
        DateTimeFormatter f1 = new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(".").toFormatter();
        // The start shows day only and the end day and month, so days 7 and 8 of month 6 read
        // "07.-08.06.".
        DateTimeFormatter f2 = new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(".")
                .appendMonthOfYear(2).appendLiteral(".").toFormatter();

        // Day entries expose a java.util.Date, which is turned into Joda DateTime through its
        // epoch milliseconds.
        DateTime d1 = new DateTime(availability.get(2).toDate().getTime());
        DateTime d2 = new DateTime(availability.get(3).toDate().getTime());
        DateTime d3 = new DateTime(availability.get(4).toDate().getTime());
        DateTime d4 = new DateTime(availability.get(5).toDate().getTime());

        views.availabilityWeekendButton.setTitle(d1.toString(f1) + "-" + d2.toString(f2));
        views.availabilityNextWeekendButton.setTitle(d3.toString(f1) + "-" + d4.toString(f2));

        // One listener serves all four buttons and tells them apart by view id; single days give
        // start equal to end.
        View.OnClickListener listener = new View.OnClickListener() {
            @SuppressWarnings("boxing")
            @Override
            public void onClick(final View v)
            {
                DateTime start = null;
                DateTime end = null;

                // The state was set by the code above, so the tap acts on what the button
                // currently shows.
                AvailabilityState state = ((AvailabilityButton) v).getState();

                switch (v.getId()) {
                    case R.id.btnAvailabilityTomorrow:
                        start = new DateTime(availability.get(0).toDate().getTime());
                        end = new DateTime(start.getMillis());
                        break;
                    case R.id.btnAvailabilityDayAfterTomorrow:
                        start = new DateTime(availability.get(1).toDate().getTime());
                        end = new DateTime(start.getMillis());
                        break;
                    // This id covers days 2 and 3 and the next one days 4 and 5, the same pairs
                    // that set the weekend states.
                    case R.id.btnAvailabilityNextWeekend:
                        start = new DateTime(availability.get(2).toDate().getTime());
                        end = new DateTime(availability.get(3).toDate().getTime());
                        break;
                    case R.id.btnAvailabilityNextNextWeekend:
                        start = new DateTime(availability.get(4).toDate().getTime());
                        end = new DateTime(availability.get(5).toDate().getTime());
                        break;
                }

                // Available or Unknown goes straight to booking those dates; NotAvailable or
                // PartlyAvailable opens the calendar at the start day instead.
                if (state == AvailabilityState.Available || state == AvailabilityState.Unknown) {
                    AppHelper.getInstance(GuideProfileActivity.this)
                            .submitEvent("Guide Profile - Profile View", "Click", "Request Days");
                    openBooking(start, end);
                } else {
                    openCalendar(start);
                }
            }
        };

        // Listeners are set only after availability arrives, so a tap before then does nothing.
        views.availabilityTomorrowButton.setOnClickListener(listener);
        views.availabilityDayAfterButton.setOnClickListener(listener);
        views.availabilityWeekendButton.setOnClickListener(listener);
        views.availabilityNextWeekendButton.setOnClickListener(listener);
    }

    /**
     * Each request shows the bar and hides it on its own success or finish, so one answer can hide
     * it while another request is still running.
     */
    private void showLoading(boolean show)
    {
        Logger.log(TAG, "showing loading indicator: " + show);
        views.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProfileClick(UserView user)
    {
        // Routes by user type: users, guides and sponsors each open their own profile screen with
        // the id as the extra.
        if (user != null) {
            Logger.log(TAG, "user is not eligible for contact");
            switch (user.getUserType()) {
                case USER:
                    Intent userIntent = new Intent(this, UserProfileActivity.class);
                    userIntent.putExtra("extra_user_id", user.getId());
                    startActivity(userIntent);
                    break;
                case GUIDE:
                    // A guide partner opens another instance of this same screen for that guide.
                    Intent guideIntent = new Intent(this, GuideProfileActivity.class);
                    guideIntent.putExtra("extra_guide_id", user.getId());
                    startActivity(guideIntent);
                    break;
                case BRAND:
                    Intent sponsorIntent = new Intent(this, SponsorProfileActivity.class);
                    sponsorIntent.putExtra("extra.sponsor.id", user.getId());
                    startActivity(sponsorIntent);
                    break;
            }
        }
    }
}

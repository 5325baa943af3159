/*
 * Shows a sponsor (brand) profile. onCreate reads the sponsor id from the intent and maps the
 * viewer's own id to "me", or to the app uuid for a logged-in brand. It then fetches the brand
 * JSON through GuideApiClient, with ErrorDialogHandler callbacks driving the progress bar and the
 * error dialog. On success the JSON is parsed with Gson into the brand field, and bindProfile
 * fills the text rows, avatar, blurred header image, activities, events and associated users. The
 * static cancelledRequests map carries each sponsor id's dialog-cancel state across instances of
 * this activity.
 */
package com.galvalin.guidefinder.android.screens.sponsorprofile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Brand;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.UserView;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.galvalin.guidefinder.android.views.ActivityView;
import com.galvalin.guidefinder.android.views.ImageAndTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ErrorDialogHandler;
import unnamed.BlurBackgroundTask;
import unnamed.EventViewHolder;
import unnamed.GuideApiClient;
import com.squareup.picasso.Picasso;
import unnamed.ImageLoader;
import com.squareup.picasso.Target;
import com.google.gson.Gson;
import unnamed.Logger;
import unnamed.OnProfileClickListener;
import unnamed.SponsorProfileViews;
import unnamed.StartScreenManager;

public class SponsorProfileActivity extends ActionBarActivity implements OnProfileClickListener {

    private static final String TAG = SponsorProfileActivity.class.getSimpleName();
    /**
     * Draws the circular sponsor avatar into views.profileImage; bindProfile gives it the brand's
     * image wrapper before each load.
     */
    private ImageLoader avatarLoader;
    /**
     * Null until the first successful response; onCancel uses null to decide whether to close the
     * screen.
     */
    private Brand brand;
    private String sponsorId;
    private boolean isOwnProfile;
    private SponsorProfileViews views;
    /**
     * The blur task started by the most recent header bitmap; it is cancelled before a new one
     * starts.
     */
    private BlurBackgroundTask imageTask;
    /**
     * Static, so it outlives a single activity instance; keyed by sponsor id. True means the user
     * cancelled the error dialog for that id; false or absent means a no-connection dialog may be
     * shown.
     */
    private static Map<String, Boolean> cancelledRequests = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_profile);

        // If the extra is absent, sponsorId stays null and is passed to the API call as is.
        if (getIntent().hasExtra("extra.sponsor.id")) {
            sponsorId = getIntent().getStringExtra("extra.sponsor.id");
            String uuid = ((GFApplication) getApplication()).getUuid();
            // An extra present but null is treated as the viewer's own profile.
            if (sponsorId == null) {
                isOwnProfile = true;
                sponsorId = "me";
            } else if (sponsorId.equals(uuid)) {
                isOwnProfile = true;
                sponsorId = "me";
            } else {
                // Any other id counts as own profile only if it is the literal "me".
                isOwnProfile = sponsorId.equals("me");
            }
        }

        GFApplication app = (GFApplication) getApplication();
        // "me" is turned back into the real uuid only for a logged-in brand account; otherwise
        // "me" itself is sent to getBrand.
        if ("me".equals(sponsorId) && app.isLoggedIn() && app.isBrand()) {
            sponsorId = app.getUuid();
        }

        // Views must exist before loadSponsorProfile, because it shows the progress bar
        // immediately.
        initViews();
        loadSponsorProfile();

        // init avatar loader
        avatarLoader = new ImageLoader(
                this,
                ImageLoader.ImageType.CIRCULAR_SPONSOR,
                (int) getResources().getDimension(R.dimen.icon_guide_large),
                (int) getResources().getDimension(R.dimen.icon_guide_large),
                views.profileImage, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        // The toolbar's up arrow just finishes this screen instead of navigating to a parent
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, replacing the default exit
        // animation with a slide to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void setLoadingVisible(boolean isVisible) {
        // INVISIBLE rather than GONE, so the bar keeps its layout space and the layout does not
        // shift when it toggles.
        views.progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void initViews() {
        views = new SponsorProfileViews(this);
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // ------------------------------------------------------------------
    // Load & bind Sponsor
    // ------------------------------------------------------------------

    private void loadSponsorProfile() {

        // The bar is hidden again by onSuccess, onFinish, or the outcome of loadHeaderImage.
        setLoadingVisible(true);

        // The handler chains four callbacks. The no-connection dialog below is enabled unless
        // cancelledRequests holds true for this id, so a never-requested id (null) or a reset one
        // (false) shows it.
        ErrorDialogHandler apiCallback = ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String json, boolean isCache) {
                        Logger.log(TAG, String.format("get sponsor profile SUCCESS: %s", json));
                        // Only a live network response resets the cancel flag, so a cached answer
                        // does not re-enable the dialog after the user dismissed it.
                        if (!isCache) {
                            cancelledRequests.put(sponsorId, false);
                        }
                        Gson parser = new Gson();
                        // Each success replaces brand and rebinds everything, which is why the
                        // bind methods clear their containers first.
                        brand = parser.fromJson(json, Brand.class);
                        bindProfile();
                        setLoadingVisible(false);
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        Logger.log(TAG, "get sponsor profile ERROR");
                        // Hides the progress bar whenever the handler signals onFinish; the log
                        // calls that an error.
                        setLoadingVisible(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        // Clears the cancel flag so the next failure can show the dialog again,
                        // then repeats the whole request with a new handler.
                        cancelledRequests.put(sponsorId, false);
                        loadSponsorProfile();
                    }
                })
                .setCancelListener(new ErrorDialogHandler.CancelCallback() {
                    @Override
                    public void onCancel() {
                        // Remembers the cancellation so later loads of this id skip the dialog.
                        // The screen closes only when no brand has been bound yet, because there
                        // is nothing to show.
                        cancelledRequests.put(sponsorId, true);
                        if (brand == null) {
                            finish();
                        }
                    }
                });

        // show dialog if necessary
        apiCallback.setShowNoConnectionDialog(
                cancelledRequests.get(sponsorId) == null ||
                        !cancelledRequests.get(sponsorId));

        // call API for profile
        GuideApiClient.getInstance(this).getBrand(sponsorId, apiCallback);
    }

    private void bindProfile() {
        // Each optional text row below hides both its value and its label when the value is empty;
        // legal name has no label.
        if (brand != null) {

            // bind brand info

            views.nameView.setText(brand.getBrandName());

            avatarLoader.setImageWrapper(brand.getProfileImageView());
            // Needs avatarLoader, which onCreate creates after starting the request, so it relies
            // on the callback arriving later.
            avatarLoader.load();

            loadHeaderImage();

            if (TextUtils.isEmpty(brand.getDescriptionText())) {
                views.aboutView.setVisibility(View.GONE);
                views.aboutLabel.setVisibility(View.GONE);
            } else {
                views.aboutView.setVisibility(View.VISIBLE);
                views.aboutLabel.setVisibility(View.VISIBLE);
                views.aboutView.setText(brand.getDescriptionText());
            }

            if ((TextUtils.isEmpty(brand.getLegalName()))) {
                views.legalNameView.setVisibility(View.GONE);
            } else {
                views.legalNameView.setVisibility(View.VISIBLE);
                views.legalNameView.setText(brand.getLegalName());
            }

            if (TextUtils.isEmpty(brand.getPublicEmail())) {
                views.emailView.setVisibility(View.GONE);
                views.emailLabel.setVisibility(View.GONE);
            } else {
                views.emailView.setVisibility(View.VISIBLE);
                views.emailLabel.setVisibility(View.VISIBLE);
                views.emailView.setText(brand.getPublicEmail());
            }

            if (TextUtils.isEmpty(brand.getPublicPhone())) {
                views.phoneView.setVisibility(View.GONE);
                views.phoneLabel.setVisibility(View.GONE);
            } else {
                views.phoneView.setVisibility(View.VISIBLE);
                views.phoneLabel.setVisibility(View.VISIBLE);
                views.phoneView.setText(brand.getPublicPhone());
            }

            if (TextUtils.isEmpty(brand.getHomepageLink())) {
                views.websiteView.setVisibility(View.GONE);
                views.websiteLabel.setVisibility(View.GONE);
            } else {
                views.websiteView.setVisibility(View.VISIBLE);
                views.websiteLabel.setVisibility(View.VISIBLE);
                views.websiteView.setText(brand.getHomepageLink());
            }

            // The address is shown by its toString form and is hidden when the object is null or
            // that string is empty.
            if (brand.getPublicPostalAddress() == null ||
                    TextUtils.isEmpty(brand.getPublicPostalAddress().toString())) {
                views.addressView.setVisibility(View.GONE);
                views.addressLabel.setVisibility(View.GONE);
            } else {
                views.addressView.setVisibility(View.VISIBLE);
                views.addressLabel.setVisibility(View.VISIBLE);
                views.addressView.setText(brand.getPublicPostalAddress().toString());
            }

            if (TextUtils.isEmpty(brand.getImprintLink())) {
                views.imprintView.setVisibility(View.GONE);
                views.imprintLabel.setVisibility(View.GONE);
            } else {
                views.imprintView.setVisibility(View.VISIBLE);
                views.imprintLabel.setVisibility(View.VISIBLE);
                views.imprintView.setText(brand.getImprintLink());
            }


            final String termsLink = brand.getTermsLink();
            if (TextUtils.isEmpty(termsLink)) {
                views.termsView.setVisibility(View.GONE);
                views.termsLabel.setVisibility(View.GONE);
            } else {
                views.termsView.setVisibility(View.VISIBLE);
                views.termsLabel.setVisibility(View.VISIBLE);
                views.termsView.setText(termsLink);
            }

            // bind sponsor assets

            bindActivities();
            // Activities, events and users are bound in that order; each clears its container
            // before adding children.
            bindEvents();
            bindAssociatedUsers();
        } else {
            Logger.log(TAG, String.format("sponsor with id %s is NULL", sponsorId));
        }
    }

    private void bindEvents() {
        // Cleared first so a second success does not append duplicate event rows.
        views.eventsGrid.removeAllViews();

        final List<Event> events = brand.getEventsView();

        // index activities by id

        List<SportActivity> sports = StartScreenManager.getInstance(getApplicationContext()).getStartInfoLoader().getData().getActivities();
        // Lookup from activity id to catalogue entry for EventViewHolder. Ids are cast to int, and
        // a repeated id keeps the last entry.
        SparseArray<SportActivity> sparseSports = new SparseArray<>(sports.size());
        for (SportActivity sport : sports) {
            sparseSports.put((int) sport.getId(), sport);
        }

        // bind events

        int iconSize = (int) getResources().getDimension(R.dimen.list_item_height);
        // A null or empty event list hides the whole events section.
        if (events != null && events.size() > 0) {
            views.eventsWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                // Inflated with attachToRoot false, so it takes the grid's layout params but is
                // attached only by addView below.
                View eventItem = LayoutInflater.from(this).inflate(R.layout.adapter_event_item, views.eventsGrid, false);
                EventViewHolder eventViewHolder = new EventViewHolder(eventItem);
                eventViewHolder.bind(this, event, sparseSports, iconSize);
                // Each row gets its own listener holding that row's event.
                eventViewHolder.itemView.setOnClickListener(new EventClickListener(event));
                views.eventsGrid.addView(eventItem);
            }
        } else {
            views.eventsWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Opens EventActivity for the captured event, passing its id under "extra_event_id".
     */
    public class EventClickListener implements View.OnClickListener {

        private Event event;

        public EventClickListener(Event event) {
            this.event = event;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SponsorProfileActivity.this, EventActivity.class);
            intent.putExtra("extra_event_id", event.getId());
            startActivity(intent);
        }
    }

    private void loadHeaderImage() {
        // The source is chosen in this order: the wrapper's Uri, then the android2x transformed
        // URL, then the original URL. For example, a wrapper with no Uri and an empty android2x
        // URL falls back to the original URL.
        if (brand.getTitleImagesView() != null) {
            Uri uri = brand.getTitleImagesView().getUri();
            if (uri == null) {
                ImageViewWrapper imgWrapper = brand.getTitleImagesView();
                if (imgWrapper.getTransformedUrls() != null &&
                        !TextUtils.isEmpty(imgWrapper.getTransformedUrls().getAndroid2x())) {
                    uri = Uri.parse(imgWrapper.getTransformedUrls().getAndroid2x());
                } else if (!TextUtils.isEmpty(imgWrapper.getOriginalImageUrl())) {
                    uri = Uri.parse(imgWrapper.getOriginalImageUrl());
                }
            }
            // With no usable source, only the progress bar is hidden and the header keeps its
            // layout default.
            if (uri == null) {
                setLoadingVisible(false);
            } else {
                Target target = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // The progress bar may already be hidden by onSuccess; hiding it again is
                        // harmless.
                        setLoadingVisible(false);

                        // cancel current task
                        if (imageTask != null) {
                            // Stops an older blur so it cannot write a stale image over the new
                            // one.
                            imageTask.cancel(true);
                        }

                        Logger.log(TAG, "download image SUCCESS");
                        // Clears the previous blur so the old header does not show under the newly
                        // faded-in bitmap.
                        views.backgroundBlurImage.setImageBitmap(null);
                        views.backgroundImage.setImageBitmap(bitmap);
                        views.backgroundImage.startAnimation(AnimationUtils.loadAnimation(SponsorProfileActivity.this, R.anim.fade_in));

                        // run blur task
                        imageTask = new BlurBackgroundTask(
                                getApplicationContext(),
                                views.backgroundImage, true,
                                views.backgroundBlurImage, true,
                                false);
                        // The blur task is given backgroundImage and backgroundBlurImage and fills
                        // in the blurred layer after the sharp one is shown.
                        imageTask.execute();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Logger.log(TAG, "download image ERROR");
                        setLoadingVisible(false);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Logger.log(TAG, "onPrepareLoad");
                    }
                };

                // The bitmap is resized to the full screen width by a fixed dimension height; for
                // example, a 1080 px wide screen gives 1080 x
                // guideprofile_background_image_height.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = (int) getResources().getDimension(R.dimen.guideprofile_background_image_height);

                Picasso
                        .with(this)
                        .load(uri)
                        .resize(width, height)
                        .into(target);

                // keep a strong reference to the target while loading
                views.backgroundImage.setTag(target);
            }
        } else {
            // A brand without title images only ends the loading state.
            setLoadingVisible(false);
        }
    }

    private void bindActivities() {
        views.activitiesGrid.removeAllViews();
        // The brand's own list is sorted in place below, which relies on SportActivity being
        // Comparable.
        List<SportActivity> activities = brand.getActivities();
        // The section is hidden for an empty list, but the loop still runs and adds nothing.
        views.activitiesWrapper.setVisibility(activities.size() == 0 ? View.GONE : View.VISIBLE);

        List<SportActivity> allActivities = StartScreenManager.getInstance(getApplicationContext()).getStartInfoLoader().getData().getActivities();

        // create & bind sports
        Collections.sort(activities);
        for (int i = 0; i < activities.size(); i++) {
            // indexOf matches by equals against the start-screen catalogue, so each brand activity
            // must be present there; the catalogue entry supplies the name and icon.
            SportActivity activity = allActivities.get(allActivities.indexOf(activities.get(i)));
            ActivityView featureView = new ActivityView(this, null);
            featureView.setText(activity.getName());
            featureView.loadIcon(activity.getId(), activity.getIconImage());
            featureView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            views.activitiesGrid.addView(featureView);
        }
    }

    private void bindAssociatedUsers() {
        views.usersGrid.removeAllViews();

        // Null or empty hides the users section, the same rule as for events.
        final List<UserView> associatedUsers = brand.getAssociatedUsersView();


        if (associatedUsers != null && associatedUsers.size() > 0) {
            views.usersWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < associatedUsers.size(); i++) {
                UserView user = associatedUsers.get(i);
                ImageAndTextView imageAndTextView = new ImageAndTextView(this);
                // CIRCULAR is the default, so any user type not listed in the switch keeps the
                // plain circular style.
                ImageLoader.ImageType type = ImageLoader.ImageType.CIRCULAR;
                switch (user.getUserType()) {
                    case USER:
                        type = ImageLoader.ImageType.CIRCULAR;
                        break;
                    case GUIDE:
                        type = ImageLoader.ImageType.CIRCULAR_GUIDE;
                        break;
                    case BRAND:
                        type = ImageLoader.ImageType.CIRCULAR_SPONSOR;
                        break;
                }
                imageAndTextView.bind(user.getProfileImageView(), user.getLabel(), type);
                imageAndTextView.setEventRelatedUser(user);
                imageAndTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Clicks come back to onProfileClick on this activity rather than being handled by
                // each view.
                imageAndTextView.setOnProfileClickListener(this);
                views.usersGrid.addView(imageAndTextView);
            }
        } else {
            views.usersWrapper.setVisibility(View.GONE);
        }

    }

    @Override
    public void onProfileClick(UserView related) {
        Logger.log(TAG, "User clicked");
        if (related != null) {
            Logger.log(TAG, "User clicked: " + related.getId());
            Intent intent;
            switch (related.getUserType()) {
                case BRAND:
                    intent = new Intent(SponsorProfileActivity.this, SponsorProfileActivity.class);
                    // Uses the same extra key that onCreate reads, so the new instance applies the
                    // same own-profile mapping to this id.
                    intent.putExtra("extra.sponsor.id", related.getId());
                    startActivity(intent);
                    break;
                case GUIDE:
                    intent = new Intent(SponsorProfileActivity.this, GuideProfileActivity.class);
                    intent.putExtra("extra_guide_id", related.getId());
                    startActivity(intent);
                    break;
                case USER:
                    intent = new Intent(SponsorProfileActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user_id", related.getId());
                    startActivity(intent);
                    break;
            }
        }
    }

}

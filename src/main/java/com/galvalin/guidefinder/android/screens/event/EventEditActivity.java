/*
 * Creates or edits one event through a form and saves it to the server. onCreate takes the event
 * from the "Extra_Event" extra, or starts a blank Event. fillForm copies its fields into the
 * widgets, and setupListeners then wires the widgets so that every edit writes straight back into
 * that same Event. A property-change callback on the Event re-runs updateSaveButton, which enables
 * the apply button only when the required fields are set. Pressing apply runs validateForm, then
 * saveEvent, then either loadTitleImages with a Cloudinary upload or saveTitleImages with an empty
 * list, and ends in finishWithResult; the overlays and sub-screens report back through
 * onActivityResult and shared fields such as personCount, activityIds and dirty.
 */
package com.galvalin.guidefinder.android.screens.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvalin.guidefinder.android.GFApplication;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.EventBookingItem;
import com.galvalin.guidefinder.android.models.GeoPosition;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.TitlesImagesResponse;
import com.galvalin.guidefinder.android.models.UserView;
import com.galvalin.guidefinder.android.models.Website;
import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;
import com.galvalin.guidefinder.android.screens.sponsorprofile.SponsorProfileActivity;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;
import com.galvalin.guidefinder.android.views.EventGallery;
import com.galvalin.guidefinder.android.views.FromToDateTextViewButton;
import com.galvalin.guidefinder.android.views.ImageAndTextView;
import com.galvalin.guidefinder.android.views.TripleImageViewButton;
import com.galvalin.guidefinder.android.views.toggle.ActivityToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.support.v4.content.ContextCompat;
import unnamed.CloudinaryUploadTask;
import unnamed.DateConverter;
import org.joda.time.DateTime;
import unnamed.ErrorDialogHandler;
import unnamed.EventApi;
import unnamed.EventEditViews;
import unnamed.ImageLoader;
import com.android.volley.Request;
import com.google.gson.Gson;
import unnamed.Logger;
import unnamed.OnProfileClickListener;
import unnamed.RequestStatus;
import unnamed.StartScreenManager;
import unnamed.EventRowView;

/**
 * Implements the gallery, date button, activity toggle and profile click listener interfaces, so
 * those widgets call back into this activity directly.
 */
public class EventEditActivity extends ActionBarActivity
    implements EventGallery.OnRequestImageListener,
    FromToDateTextViewButton.OnValueChangedListener,
    ActivityToggleButton.OnToggleListener,
    OnProfileClickListener
{
    private static final String TAG = EventEditActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell results apart; they only need to differ
     * from one another.
     */
    private static final int REQUEST_SELECT_PLACE = 1010;
    private static final int REQUEST_ADMIN_REMOVES_PARTICIPANT = 1700;
    private static final int REQUEST_SELECT_IMAGE = 3000;
    private StartScreenManager startScreenManager;
    /**
     * Ids of the activities checked in the selector. fillForm seeds it from the event, and
     * onToggle keeps it in sync with the buttons and uses its size to cap the selection at three.
     */
    Set<Long> activityIds;

    /**
     * Set by fillForm when the start date is today or earlier; onCreateOptionsMenu then hides the
     * remove action.
     */
    boolean dateInPast = false;

    /**
     * The event's offer flag as it was when the screen opened, taken before any edit. validateForm
     * compares it with the current flag to detect a regular event being turned into an offer.
     */
    private boolean proposal;
    private EventEditViews views;
    private String hashtags;
    private Event event;
    private Context context;

    private ProgressBar progressBar;

    protected EventApi eventApi;
    /**
     * Becomes true once the server has accepted a save or a participant removal. Leaving by back
     * or up then reports RESULT_OK, so the caller learns the event changed even when the image
     * step did not finish.
     */
    private boolean dirty;
    /**
     * Count shown in the person count overlay, kept within 1..99 by the plus and minus buttons and
     * by FieldTextWatcher. It reaches the event only when btnPersonCountApply is pressed.
     */
    private int personCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dirty = false;
        context = this;
        eventApi = EventApi.getInstance(this);
        startScreenManager = StartScreenManager.getInstance(getApplicationContext());

        activityIds = new HashSet<>();
        setContentView(R.layout.activity_event_create);
        views = new EventEditViews(this);

        // Must run before fillForm. setupToolbar looks up the progress bar and builds the activity
        // toggle buttons, and fillForm checks those buttons by tag.
        setupToolbar();

        Bundle extras = getIntent().getExtras();
        // With an "Extra_Event" extra the parcelled event is edited; otherwise a new Event is
        // created. The title and the apply button label follow whichever case applies.
        if (extras != null && extras.containsKey("Extra_Event")) {
            event = extras.getParcelable("Extra_Event");
            setTitle(R.string.activity_title_event_edit);
            views.applyButton.setText(R.string.event_edit);
        } else {
            event = new Event();
            setTitle(R.string.activity_title_event_create);
            views.applyButton.setText(R.string.event_create_new);
        }

        // Optional hashtag prefill. fillForm uses it only when the event has no hashtags of its
        // own.
        if (extras != null && extras.containsKey("formValues_hashtags")) {
            hashtags = extras.getString("formValues_hashtags");
        }

        proposal = event.getProposal();
        // fillForm runs before setupListeners, so filling the widgets cannot fire the watchers or
        // the event's change listener. fillForm calls updateSaveButton itself at its end.
        fillForm();
        setupListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId())
        {
            // When something was saved, RESULT_OK is set before the screen closes; otherwise it
            // closes with the default result.
            case android.R.id.home:
                if (dirty) finishWithResult();
                finish();
                result = true;
                break;
            case R.id.action_remove:
                showRemoveDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showRemoveDialog() {

        // If anyone other than the current user is a participant, only an info dialog with OK is
        // shown and no delete is offered. Otherwise a confirmation dialog appears, and its
        // continue button calls deleteEvent.
        if (hasParticipants()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.event_remove_invalid_question_title);
            alert.setMessage(R.string.event_remove_invalid);

            alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // Skips showing the dialog while the activity is finishing, so no dialog is attached
            // to a window that is going away.
            if (!isFinishing()) {
                alert.create().show();
            }

        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.event_remove_question_title);
            alert.setMessage(R.string.event_remove_question);

            alert.setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    deleteEvent();
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            if (!isFinishing()) {
                alert.create().show();
            }
        }
    }

    /**
     * Walks the event's users and skips the current user, who is matched by the application uuid.
     * It returns true at the first other user in PARTICIPANT state. A null user list counts as
     * having no participants. Example: with the creator and one other user in PARTICIPANT state,
     * the result is true.
     */
    private boolean hasParticipants() {
        String myId = ((GFApplication)getApplication()).getUuid();
        if (event.getUsersView() != null) {
            for (UserView user : event.getUsersView())
            {
                if (user.getId().equals(myId)) continue;

                if (user.getState() == UserView.StateType.PARTICIPANT)return true;
            }
        }
        return false;
    }

    private void deleteEvent() {
        // Shows progress while the delete request runs. On success it starts MyEventsActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing MyEventsActivity
        // in the task, this one included. Retry repeats the whole request.
        setLoading(true);
        eventApi.deleteEvent(event, ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String jsonStringResult, boolean isCached) {
                        setLoading(false);
                        views.applyButton.setEnabled(true);
                        Intent intent = new Intent(EventEditActivity.this, MyEventsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoading(false);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        deleteEvent();
                    }
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_edit, menu);

        // Hides remove for events whose start is today or earlier, and for events without an id
        // that have never been saved. fillForm calls invalidateOptionsMenu after setting
        // dateInPast, so this check runs again with the updated flag.
        if (dateInPast || TextUtils.isEmpty(event.getId())) {
            for (int i=0; i<menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_remove)
                    item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever overlay is open, checking the person count overlay before
        // the activities overlay. Closing the person count overlay this way does not apply its
        // count. Only with no overlay open does the screen close, reporting RESULT_OK if dirty.
        if (views.personCountOverlay.getVisibility() == View.VISIBLE) {
            hidePersonCountSelector();
        }
        else if (views.activitiesOverlay.getVisibility() == View.VISIBLE)
            hideActivitySelector();
        else {
            if (dirty) finishWithResult();
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hashtags are read from the input only at save time, because HashtagWatcher edits the text
     * but never writes it to the event. The apply button stays disabled while the request runs, so
     * the same save cannot be sent twice.
     */
    private void saveEvent() {

        if (!validateForm()) return;

        // Get HashTags
        event.setHashTags(views.hashtagsInput.getText().toString());

        setLoading(true);
        views.applyButton.setEnabled(false);
        eventApi.saveEvent(event, ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String jsonStringResult, boolean isCached) {
                        // Save id to event
                        if (TextUtils.isEmpty(event.getId())) {
                            Event resultEvent = new Gson().fromJson(jsonStringResult, Event.class);
                            event.setId(resultEvent.getId());
                        }
                        dirty = true;
                        // Example: with two images in the gallery, loadTitleImages uploads them
                        // and saves their ids. With none, saveTitleImages sends an empty list with
                        // the success flag set, which leads straight to onSaveSuccess.
                        if (views.gallery.getImageList().size() > 0) {
                            loadTitleImages();
                        } else {
                            saveTitleImages(new ArrayList<String>(), true);
                        }
                        Logger.log(TAG, "EVENT CREATING SUCCESS " + jsonStringResult);
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoading(false);
                        views.applyButton.setEnabled(true);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        saveEvent();
                    }
                }));
    }

    /**
     * Returns false, without a message, when either date fails to parse in dot format; fillForm
     * converts loaded ISO dates to that format. The start date must not be before midnight today,
     * and the end date must not be before the start. Example: a start on today's date equals today
     * and passes; an end one day before the start shows the end-date toast.
     */
    private boolean validateForm() {

        boolean valid = false;

        DateTime now = DateTime.now();
        // Midnight of the current day in the default time zone, so any start time on today's date
        // still counts as valid.
        DateTime today = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0,0);

        DateTime fromDate;
        DateTime toDate;

        try {

            Logger.log(TAG, event.getDateFrom() + ".." + event.getDateTo());

            fromDate = DateConverter.parseDotDate(event.getDateFrom());
            toDate = DateConverter.parseDotDate(event.getDateTo());

        } catch (Exception err) {
            return valid;
        }

        if (fromDate.compareTo(today) == -1) {
            Toast.makeText(this, R.string.event_start_date_invalid, Toast.LENGTH_SHORT).show();
            return valid;
        }

        if (toDate.compareTo(fromDate) == -1) {
            Toast.makeText(this, R.string.event_end_date_invalid, Toast.LENGTH_SHORT).show();
            return valid;
        }

        // Applies only when an event that opened as a non-offer is now marked as an offer. The
        // checks read the rows already built by updateUsers, not the event's lists.
        if (!proposal && event.getProposal()) {
            GFApplication application = (GFApplication)getApplication();

            boolean showConfirmation = false;
            for (int i=0; i < views.guidesContainer.getChildCount(); i++) {
                EventRowView userView = (EventRowView)views.guidesContainer.getChildAt(i);

                // A guide row other than the current user blocks the change when it has no booking
                // item or its booking is ACCEPTED. The creator row counts as well unless the
                // creator is the current user, since updateUsers gives a guide creator an ACCEPTED
                // booking.
                if ((userView.getUserView().getAssociatedBookingItem() == null ||
                        userView.getUserView().getAssociatedBookingItem().getState() == RequestStatus.ACCEPTED) &&
                        !userView.getUserView().getId().equals(application.getUuid()))
                    showConfirmation = true;
            }

            for (int i=0; i< views.participantsGrid.getChildCount(); i++) {

                // The participant grid holds only guests in PARTICIPANT state, so any tile besides
                // the current user blocks the conversion.
                ImageAndTextView imageView = (ImageAndTextView)views.participantsGrid.getChildAt(i);

                if (!imageView.getEventRelatedUser().getId().equals(application.getUuid()) &&
                        imageView.getEventRelatedUser().getState() == UserView.StateType.PARTICIPANT) {
                    showConfirmation = true;
                }
            }

            if (showConfirmation) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(R.string.converting_to_offer_invalid_title);
                alert.setMessage(context.getResources().getString(R.string.converting_to_offer_fail));

                alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                if (!isFinishing()) {
                    alert.create().show();
                }

                return valid;
            }
        }

        return true;
    }

    /**
     * Fetches the upload parameters for this event id, then runs CloudinaryUploadTask over the
     * event's title images. The result is evaluated in publishResults.
     */
    private void loadTitleImages() {
        eventApi.getTitleImages(event.getId(), ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String jsonStringResult, boolean isCached) {
                        TitlesImagesResponse imagesResponse =
                                new Gson().fromJson(jsonStringResult, TitlesImagesResponse.class);
                        new CloudinaryUploadTask(EventEditActivity.this, event.getId(), imagesResponse) {
                            @Override
                            protected void onPostExecute(ArrayList<UploadItem> resultArray) {
                                publishResults(resultArray);
                            }

                            @Override
                            protected void publishResults(ArrayList<UploadItem> items) {
                                super.publishResults(items);
                                List<String> publicIds = new ArrayList<>();

                                // No items means nothing to upload or save, so the flow ends as a
                                // success without calling saveTitleImages.
                                if (items.size() == 0) {
                                    onSaveSuccess();
                                    return;
                                }

                                boolean imageLoadFailed = false;
                                for (UploadItem item : items) {
                                    // An item is fine when it was uploaded and has params, or when
                                    // it has no local URI; only items with params add a public_id.
                                    // Example: an upload with params gives id "a", an item with no
                                    // URI and no params adds nothing, and a URI item that was not
                                    // uploaded sets the failure flag. The result is
                                    // saveTitleImages(["a"], false).
                                    if ((item.isUploaded() && item.getParams() != null) || item.getUri() == null) {
                                        if (item.getParams() != null) {
                                            publicIds.add(item.getParams().get("public_id").toString());
                                        }
                                    } else {
                                        imageLoadFailed = true;
                                    }
                                }

                                // When some images failed and no id was collected, the error
                                // dialog is shown without saving. Otherwise the ids gathered so
                                // far are saved first, even if some uploads failed.
                                if (imageLoadFailed && publicIds.size() == 0) {
                                    showTitleImagesError();
                                } else {
                                    saveTitleImages(publicIds, !imageLoadFailed);
                                }
                            }
                        }.execute(event.getTitleImagesView());
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoading(false);
                        views.applyButton.setEnabled(true);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        loadTitleImages();
                    }
                }));
    }

    /**
     * Calls handleError with a null error to show the handler's error dialog. Retry restarts the
     * image step at loadTitleImages, not at saveEvent, because the event itself is already saved.
     */
    private void showTitleImagesError() {
        ErrorDialogHandler.create(this)
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        loadTitleImages();
                    }
                })
                .handleError(null, Request.Method.POST);
    }

    private void saveTitleImages(List<String> publicIds, boolean imageLoadSuccess){
        // Final copies let the anonymous callbacks capture the arguments, so a retry resends
        // exactly the same ids and flag.
        final boolean imageLoadSuccessState = imageLoadSuccess;
        final List<String> publicIdsState = publicIds;
        eventApi.saveTitleImages(event.getId(), publicIds, ErrorDialogHandler.create(this)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String jsonStringResult, boolean isCached) {

                        // After a partial upload failure the ids that did upload are stored, and
                        // the error dialog offers a retry instead of closing the screen.
                        if (!imageLoadSuccessState) {
                            showTitleImagesError();
                        } else {
                            onSaveSuccess();
                        }
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setLoading(false);
                        views.applyButton.setEnabled(true);
                    }
                })
                .setRetryListener(new ErrorDialogHandler.RetryCallback() {
                    @Override
                    public void onRetry() {
                        saveTitleImages(publicIdsState, imageLoadSuccessState);
                    }
                }));
    }

    /**
     * Final step of a successful save: it clears the loading state and closes the screen with
     * RESULT_OK.
     */
    private void onSaveSuccess() {
        setLoading(false);
        views.applyButton.setEnabled(true);
        finishWithResult();
    }

    private void finishWithResult() {
        setResult(RESULT_OK,null);
        finish();
    }

    public void setLoading(boolean isLoading) {
        // progressBar is assigned in setupToolbar, so this works only after onCreate has called
        // it.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_PLACE:
                if (data != null && data.getExtras() != null) {
                    // Without the extras, this coordinate pair is used as the default. fillForm
                    // compares against the same pair to decide whether the event has a location.
                    // resultCode is not checked; the branch only needs data carrying extras.
                    double lat = data.getDoubleExtra("extra_lat", 47.267339);
                    double lng = data.getDoubleExtra("extra_lon", 11.473257);
                    String address = data.getStringExtra("extra_name");
                    GeoPosition geoPosition = new GeoPosition();
                    geoPosition.setLat(lat);
                    geoPosition.setLon(lng);
                    event.setPosition(geoPosition);
                    event.setLocation(address);
                    showLocation(address);
                }
                break;
            case REQUEST_ADMIN_REMOVES_PARTICIPANT:
                // The returned UserView is removed with List.remove, which matches by equals. The
                // people rows are then rebuilt, and dirty makes leaving the screen report
                // RESULT_OK.
                if (resultCode == RESULT_OK) {
                    UserView user = data.getParcelableExtra("extra_affected_user");
                    Logger.log(TAG, "RETURNED USER: " + user.getId());
                    event.getUsersView().remove(user);
                    updateUsers();
                    dirty = true;
                }
                break;
            case REQUEST_SELECT_IMAGE:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // Let's read picked image data - its URI
                        Uri pickedImage = data.getData();
                        Logger.log(TAG, "Selected Image:" + pickedImage);
                        ImageViewWrapper imageView = new ImageViewWrapper();
                        imageView.setUri(pickedImage);
                        views.gallery.addImage(imageView);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showLocation(String address) {
        // Replaces the location button with a label showing the address. The label is clickable
        // too and reopens the place search.
        views.locationButton.setVisibility(View.GONE);
        views.locationLabel.setVisibility(View.VISIBLE);
        views.locationLabel.setText(address);
    }

    private void showActivitySelector() {
        views.activitiesOverlay.setVisibility(View.VISIBLE);
    }

    private void hideActivitySelector() {
        views.activitiesOverlay.setVisibility(View.GONE);
    }

    private void showPersonCountSelector() {
        views.personCountOverlay.setVisibility(View.VISIBLE);
    }

    private void hidePersonCountSelector() {
        views.personCountOverlay.setVisibility(View.GONE);
    }

    private void applyActivities() {
        // Each activity in the catalog is checked through its toggle button, found by the activity
        // id tag set in setupActivityButtons. The checked ones replace the event's activity list
        // and the summary on the activities button.
        List<SportActivity> activities = new ArrayList<>();
        List<SportActivity> allActivities = startScreenManager.getStartInfoLoader().getData().getActivities();

        for (SportActivity sportActivity : allActivities) {
            ActivityToggleButton button = (ActivityToggleButton)views.activitiesContainer.findViewWithTag(sportActivity.getId());
            if (button.isChecked()) {
                activities.add(sportActivity);
            }
        }

        event.setActivities(activities);
        views.activitiesButton.setActualActivities(activities);
    }

    private void updateSaveButton() {
        // The required fields are description, name, at least one activity, and both dates.
        // Location, images, hashtags and websites are optional. The button colour shows the
        // enabled or disabled state as well.
        if (!TextUtils.isEmpty(event.getDescription()) &&
            !TextUtils.isEmpty(event.getName()) &&
            event.getActivities().size() != 0 &&
            !TextUtils.isEmpty(event.getDateFrom()) &&
            !TextUtils.isEmpty(event.getDateTo())) {
            views.applyButton.setEnabled(true);
            views.applyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            views.applyButton.setEnabled(false);
            views.applyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_bright));
        }
    }

    private void pickImage() {
        // Opens an image picker on external images; the chosen URI returns under
        // REQUEST_SELECT_IMAGE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_SELECT_IMAGE);
    }

    private void setupToolbar() {
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // The hint text appears only when creating a new event and the current user type is USER;
        // other types leave it as the layout sets it.
        if (!getIntent().hasExtra("Extra_Event")) {
            GFApplication application = (GFApplication) getApplication();
            switch (application.getUserType()) {
                case USER:
                    views.hintText.setVisibility(View.VISIBLE);
                    views.hintText.setText(R.string.event_create_hint_text_user);
                    break;
            }
        }

        // Builds the activity toggle grid here, so fillForm can check the buttons by tag.
        setupActivityButtons();
    }

    private void setupListeners() {
        views.placesButton.setOnClickListener(buttonClickListener);
        views.activitiesButton.setOnClickListener(buttonClickListener);
        views.locationButton.setOnClickListener(buttonClickListener);
        views.locationLabel.setOnClickListener(buttonClickListener);
        views.personCountApplyButton.setOnClickListener(buttonClickListener);
        views.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pre-increment updates personCount before the new text is shown. Setting the
                // text fires FieldTextWatcher, which parses the same value back, so field and text
                // stay equal within 1..99.
                if (personCount < 99) views.personCountInput.setText(Integer.toString(++personCount));
            }
        });
        views.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personCount > 1) views.personCountInput.setText(Integer.toString(--personCount));
            }
        });
        views.dateButton.setOnValueChangedListener(this);
        views.hashtagsInput.addTextChangedListener(new HashtagWatcher());
        views.message.addTextChangedListener(new FieldTextWatcher(FieldType.Description));
        views.eventName.addTextChangedListener(new FieldTextWatcher(FieldType.Name));
        views.personCountInput.addTextChangedListener(new FieldTextWatcher(FieldType.PersonCount));
        views.gallery.setOnRequestImageListener(this);
        views.gallery.setMode(0);

        // Maps the three button states to BEGINNER, ADVANCED and EXPERT; fillForm applies the same
        // mapping in reverse.
        views.skillLevelButton.setOnStateListener(new TripleImageViewButton.OnStateListener() {
            @Override
            public void onStateChanged(TripleImageViewButton.ButtonState state, View item) {
                switch (state) {
                    case Button1:
                        event.setSkillLevel(SportActivity.SkillLevelType.BEGINNER);
                        break;
                    case Button2:
                        event.setSkillLevel(SportActivity.SkillLevelType.ADVANCED);
                        break;
                    case Button3:
                        event.setSkillLevel(SportActivity.SkillLevelType.EXPERT);
                        break;
                }
            }
        });

        views.gallery.setOnPropertyChangeListener(new OnPropertyChangeListener() {
            @Override
            public void OnPropertyChanged() {
                event.setTitleImagesView(views.gallery.getImageList());
            }
        });

        views.privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch means "private", so a checked switch stores isPublic as false and an
                // unchecked one as true.
                event.setIsPublic(!b);
            }
        });

        views.offerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Updates the places and privacy controls as soon as the offer flag changes, not
                // only when the form is filled.
                event.setProposal(b);
                updatePlacesState(b);
            }
        });

        // The five fields carry website ids 1 to 5, the same ids fillWebsites uses to place saved
        // values.
        views.externalWebSite1.addTextChangedListener(new WebsiteWatcher(1));
        views.externalWebSite2.addTextChangedListener(new WebsiteWatcher(2));
        views.externalWebSite3.addTextChangedListener(new WebsiteWatcher(3));
        views.externalWebSite4.addTextChangedListener(new WebsiteWatcher(4));
        views.externalWebSite5.addTextChangedListener(new WebsiteWatcher(5));

        // Registered after fillForm has set the widgets. From here on, every property change the
        // Event reports re-checks whether the form may be submitted.
        event.setOnPropertyChangeListener(new OnPropertyChangeListener() {
            @Override
            public void OnPropertyChanged() {
                updateSaveButton();
            }
        });

        views.applyButton.setOnClickListener(buttonClickListener);
        views.activitiesApplyButton.setOnClickListener(buttonClickListener);
    }

    private void fillForm() {
        views.eventName.setText(event.getName());
        views.message.setText(event.getDescription());

        // The event's own hashtags take priority. The extra is used only when the event has none,
        // and it is cleared afterwards so it fills the field only once.
        if (!TextUtils.isEmpty(event.getHashtags())) views.hashtagsInput.setText(event.getHashtags());
        else if (hashtags != null) {
            views.hashtagsInput.setText(hashtags);
            hashtags = null;
        }

        // A skill level matching none of the three cases leaves the button in its initial state.
        switch (event.getSkillLevel()) {
            case BEGINNER:
                views.skillLevelButton.setState(TripleImageViewButton.ButtonState.Button1);
                break;
            case ADVANCED:
                views.skillLevelButton.setState(TripleImageViewButton.ButtonState.Button2);
                break;
            case EXPERT:
                views.skillLevelButton.setState(TripleImageViewButton.ButtonState.Button3);
                break;
        }

        // A location is shown only when the position differs from the default pair used in
        // onActivityResult. An event placed exactly at those coordinates is shown as having no
        // location.
        if (event.getPosition().getLat() != 47.267339 || event.getPosition().getLon() != 11.473257) {
            showLocation(event.getLocation());
        }

        try {
            // The loaded start date is in ISO form. A start date on or before today marks the
            // event as past. If parsing throws, dateInPast stays false.
            DateTime dateFrom = DateConverter.parseIsoDate(event.getDateFrom());
            if (DateConverter.today().compareTo(dateFrom) >= 0) dateInPast = true;
        } catch (Exception err) {
            err.printStackTrace();
        }

        invalidateOptionsMenu();

        // Each of the event's activities is matched against the catalog by indexOf, which uses
        // equals. A match gets its id added to activityIds and its button checked. Activities
        // missing from the catalog are left out of the summary, but the event's list keeps them.
        if (event.getActivities().size() != 0) {
            List<SportActivity> activities = new ArrayList<SportActivity>();
            List<SportActivity> allActivities = startScreenManager.getStartInfoLoader().getData().getActivities();

            for(SportActivity activity : event.getActivities()) {
                int index = allActivities.indexOf(activity);
                if (index != -1 ) {
                    activities.add(allActivities.get(index));
                    activityIds.add(allActivities.get(index).getId());
                    ActivityToggleButton button = (ActivityToggleButton)views.activitiesContainer.findViewWithTag(activity.getId());
                    button.setChecked(true);
                }
            }

            views.activitiesButton.setActualActivities(activities);
        }

        // The gallery is cleared first, so it ends with exactly the event's current images.
        views.gallery.getImageList().clear();
        if (event.getTitleImagesView() != null) {
            for (ImageViewWrapper image : event.getTitleImagesView()) {
                views.gallery.addImage(image);
            }
        }

        views.gallery.refreshGallery();

        views.privateSwitch.setChecked(!event.isPublic());
        views.offerToggle.setChecked(event.getProposal());

        GFApplication application = (GFApplication)getApplication();
        // Only brands and guides can mark an event as an offer. For anyone else the toggle is
        // hidden and the flag is forced to false.
        if (application.isBrand() || application.isGuide()) {
            views.offerWrapper.setVisibility(View.VISIBLE);
        } else {
            views.offerWrapper.setVisibility(View.GONE);
            event.setProposal(false);
        }

        updatePlacesState(event.getProposal());

        // updateUsers runs while the event dates are still in ISO form, so a guide creator's
        // booking item copies the ISO strings.
        updateUsers();
        fillWebsites();
        updateSaveButton();

        // Converts the loaded ISO dates to the dot format that validateForm parses. If either
        // parse throws, neither date is rewritten, and the date button gets whatever did parse: a
        // valid start with a failed end gives a start date and a null end.
        DateTime dateFrom = null, dateTo = null;

        try {
            dateFrom = DateConverter.parseIsoDate(event.getDateFrom());
            dateTo = DateConverter.parseIsoDate(event.getDateTo());
            event.setDateFrom(DateConverter.formatDotDate(dateFrom));
            event.setDateTo(DateConverter.formatDotDate(dateTo));
        } catch (Exception ignored) { }

        views.dateButton.setDates(dateFrom, dateTo);
    }

    private void updatePlacesState(boolean proposal) {
        // An offer turns privacy off and locks the switch, and the places button shows the
        // on-request text and is disabled. Otherwise both controls are enabled and the guest slot
        // total is shown; personCount is reset to that total, which drops any count that was never
        // applied.
        if (proposal) {
            views.privateSwitch.setChecked(false);
            views.privateSwitch.setEnabled(false);
            views.placesButton.setInfo("");
            views.placesButton.setPlaces(getString(R.string.event_places_on_request));
            views.placesButton.setEnabled(false);
        } else {
            views.placesButton.setEnabled(true);
            views.privateSwitch.setEnabled(true);
            views.placesButton.setInfo(getString(R.string.event_label_places));
            views.placesButton.setPlaces("" + event.getGuestSlotsTotal());
            views.personCountInput.setText("" + event.getGuestSlotsTotal());
            personCount = event.getGuestSlotsTotal();
        }
    }

    private void fillWebsites() {
        // Each saved website is placed in the field matching its id; ids outside 1 to 5 are
        // ignored. A null list leaves every field as it is.
        List<Website> websites = event.getWebsites();
        if (websites != null) {
            for (Website website : websites) {
                switch (website.getId()) {
                    case 1:
                        views.externalWebSite1.setText(website.getValue());
                        break;
                    case 2:
                        views.externalWebSite2.setText(website.getValue());
                        break;
                    case 3:
                        views.externalWebSite3.setText(website.getValue());
                        break;
                    case 4:
                        views.externalWebSite4.setText(website.getValue());
                        break;
                    case 5:
                        views.externalWebSite5.setText(website.getValue());
                        break;
                }
            }
        }
    }

    /**
     * Sorts the event's users by role; guests count only in PARTICIPANT state. The creator is the
     * user whose id matches the initiator id. Guide rows and participant tiles are then rebuilt,
     * and the free places label is refreshed.
     */
    private void updateUsers() {
        List<UserView> sponsors = new ArrayList<>();
        List<UserView> guides = new ArrayList<>();
        List<UserView> participants = new ArrayList<>();
        UserView creator = null;

        String creatorId = event.getInitiatorId();

        if (event.getUsersView() != null) {
            for (UserView user : event.getUsersView())
            {
                if (user.getId().equals(creatorId)) {
                    creator = user;
                }
                switch (user.getRole())
                {
                    case BRAND:
                        sponsors.add(user);
                        break;
                    case GUIDE:
                        guides.add(user);
                        break;
                    case GUEST:
                        if (user.getState() == UserView.StateType.PARTICIPANT) {
                            participants.add(user);
                        }
                        break;
                }
            }
        }

        // Every booking that is not CLOSED is attached to the guide with the matching id. Example:
        // a booking for a guide who is not among the users adds a placeholder guide with only that
        // id, the GUIDE role and type, and the booking.
        if (event.getBookingsView() != null) {
            for (EventBookingItem bookingItem : event.getBookingsView()) {

                if (bookingItem.getState() == RequestStatus.CLOSED) continue;

                boolean isFound = false;

                for (UserView guideNode : guides) {
                    if (guideNode.getId().equals(bookingItem.getGuideId())) {
                        guideNode.setAssociatedBookingItem(bookingItem);
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    UserView guideNode = new UserView();
                    guideNode.setId(bookingItem.getGuideId());
                    guideNode.setAssociatedBookingItem(bookingItem);
                    guideNode.setRole(UserView.RoleType.GUIDE);
                    guideNode.setUserType(UserView.UserType.GUIDE);
                    guides.add(guideNode);
                }
            }
        }

        // A creator who is a guide gets an ACCEPTED booking spanning the event's dates, so the
        // creator's row shows an active booking. validateForm treats that booking as blocking the
        // offer conversion.
        if (creator != null && creator.getUserType() == UserView.UserType.GUIDE) {
            EventBookingItem bookingItem = new EventBookingItem(creator);
            bookingItem.setDateFrom(event.getDateFrom());
            bookingItem.setDateTo(event.getDateTo());
            bookingItem.setState(RequestStatus.ACCEPTED);
            creator.setAssociatedBookingItem(bookingItem);
        }

        // Uses the singular word only for exactly one free place. Example: 1 gives the singular
        // form, while 0 or 3 give the plural.
        views.placesFreeLabel.setText(
                getString(R.string.event_label_places_free_before) +
                        " " +
                        event.getGuestSlotsFree() +
                        " " +
                        (event.getGuestSlotsFree() == 1 ? getString(R.string.event_label_places_singular) : getString(R.string.event_label_places_plural)) +
                        " " +
                        getString(R.string.event_label_places_free_after));
        showGuides(guides);
        showUserViews(views.participantsGrid, participants, UserView.UserType.USER, creator);
    }

    private void showGuides(List<UserView> userViews) {
        // Rebuilds the guide rows from scratch at full width, with clicks going to onProfileClick.
        // When the list is empty the wrapper is hidden.
        views.guidesContainer.removeAllViews();

        if (userViews.size() == 0) {
            views.guidesWrapper.setVisibility(View.GONE);
        }

        for (int i = 0; i < userViews.size(); i++) {
            UserView node = userViews.get(i);
            EventRowView view = new EventRowView(this);
            view.setOnProfileClickListener(this);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(parms);
            view.setData(node);
            views.guidesContainer.addView(view);
        }
    }

    /**
     * Rebuilds the tiles, choosing the icon style from each user's type. Only the USER type hides
     * its wrapper when the list is empty. The current user is looked up once, before the loop.
     */
    private void showUserViews(GridLayout layout, List<UserView> userViews, UserView.UserType userType, UserView initiator) {
        layout.removeAllViews();

        if (userViews.size() == 0) {
            switch (userType) {
                case USER:
                    views.participantsWrapper.setVisibility(View.GONE);
                    break;
            }
        }

        String myId = ((GFApplication)getApplication()).getUuid();

        // Add items
        for (int i = 0; i < userViews.size(); i++) {
            UserView item = userViews.get(i);
            ImageAndTextView imageAndTextView = new ImageAndTextView(this, null);

            ImageLoader.ImageType imageType = ImageLoader.ImageType.CIRCULAR;
            switch (item.getUserType()) {
                case USER:
                    imageType = ImageLoader.ImageType.CIRCULAR;
                    break;
                case GUIDE:
                    imageType = ImageLoader.ImageType.CIRCULAR_GUIDE;
                    break;
                case BRAND:
                    imageType = ImageLoader.ImageType.CIRCULAR_SPONSOR;
                    break;
            }

            // Any tile that is neither the current user nor the initiator gets the delete-styled
            // icon, matching the users that isRemovableGuest lets the admin remove.
            if (!item.getId().equals(myId) && (initiator == null || !initiator.getId().equals(item.getId()))) {
                imageType = ImageLoader.ImageType.CIRCULAR_DELETE;
            }

            imageAndTextView.setOnProfileClickListener(this);
            imageAndTextView.setEventRelatedUser(item);
            imageAndTextView.bind(item.getProfileImageView(), item.getLabel(), imageType);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageAndTextView.setLayoutParams(parms);
            layout.addView(imageAndTextView);
        }
    }

    private void openRemoveParticipant(UserView user) {
        // Passes the event and the user, who appears as both the affected user and the message
        // recipient. The result comes back under REQUEST_ADMIN_REMOVES_PARTICIPANT with the user
        // in "extra_affected_user".
        Intent intent = new Intent(this, EventUserStateChangeWithMessageActivity.class);
        intent.setAction(EventUserStateChangeWithMessageActivity.ACTION_ADMIN_REMOVES_PARTICIPANT);
        intent.putExtra("extra_event", event);
        intent.putExtra("extra_affected_user", user);
        intent.putExtra("extra_message_receipient", user);
        startActivityForResult(intent, REQUEST_ADMIN_REMOVES_PARTICIPANT);
    }

    @Override
    public void onToggle(boolean state) {
        // activityIds still holds the selection from before this toggle, so with three or more
        // already chosen, any newly checked button is unchecked again. Example: with A, B and C
        // chosen, checking D sees size 3 and unchecks D, leaving {A, B, C}. Unchecking B finds
        // nothing new, and the sync below reduces the set to {A, C}.
        if (activityIds.size() >= 3) {
            List<SportActivity> allActivities = startScreenManager.getStartInfoLoader().getData().getActivities();
            for (SportActivity sportActivity : allActivities) {

                ActivityToggleButton button = (ActivityToggleButton)views.activitiesContainer.findViewWithTag(sportActivity.getId());

                if (button.isChecked() && !activityIds.contains(sportActivity.getId())) {
                    button.setChecked(false);
                }
            }
        }

        // The set is synced with every button, so it matches what is visibly checked after each
        // toggle.
        List<SportActivity> allActivities = startScreenManager.getStartInfoLoader().getData().getActivities();
        for (SportActivity sportActivity : allActivities) {

            ActivityToggleButton button = (ActivityToggleButton)views.activitiesContainer.findViewWithTag(sportActivity.getId());

            if (button.isChecked()) {
                activityIds.add(sportActivity.getId());
            } else {
                activityIds.remove(sportActivity.getId());
            }
        }
    }

    // Builds icons matrix
    private void setupActivityButtons() {
        views.activitiesContainer.removeAllViews();

        List<SportActivity> activities = startScreenManager.getStartInfoLoader().getData().getActivities();
        Collections.sort(activities);

        LinearLayout layout = null;

        // Add items
        int items = 3;
        for (int i = 0; i < activities.size(); i++) {

            if (i % items == 0) {
                // Start adding to a new layout
                layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(linearParams);
                views.activitiesContainer.addView(layout);
            }

            if (layout != null) {
                SportActivity item = activities.get(i);
                ActivityToggleButton button = new ActivityToggleButton(this, null);

                button.setTag(item.getId());
                button.setText(item.getName());
                button.loadIcon(item.getId(), item.getIconImage());
                button.setChecked(false);
                button.setOnToggleListener(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                // LayoutParams margins are in pixels, so these gaps do not scale with screen
                // density.
                params.leftMargin = 4;
                params.topMargin = 4;
                params.rightMargin = 4;
                params.bottomMargin = 4;
                button.setLayoutParams(params);
                layout.addView(button);
            }
        }

        // Pads the last row with empty views of equal weight, so its buttons keep a third of the
        // width. Example: 7 activities give rows of 3, 3 and 1, and the remainder 3 - 1 = 2 adds
        // two spacers. With 6 the remainder is 3, which means a full row and no padding; with
        // none, layout is null and nothing is added.
        int remainder = items - (activities.size()%items);
        if (remainder > 0 && remainder != items && layout != null) {
            for (int i = 0; i < remainder; i++) {
                View view = new View(this);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                layout.addView(view);
            }
        }
    }

    /**
     * One listener shared by several buttons, dispatched by view id. The field initializer runs at
     * construction, so it exists before setupListeners attaches it.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.btnLocation:
                case R.id.tvLocationLabel:
                    Intent intent = new Intent(context, PlaceAutocompleteActivity.class);
                    startActivityForResult(intent, REQUEST_SELECT_PLACE);
                    break;
                case R.id.btnActivitiesSelect:
                    hideKeyboard();
                    showActivitySelector();
                    break;
                case R.id.btnSelectPlaces:
                    showPersonCountSelector();
                    break;
                // Applying the overlay is the only place where personCount is written to the
                // event's guest slot total.
                case R.id.btnPersonCountApply:
                    hidePersonCountSelector();
                    views.placesButton.setPlaces("" + personCount); // place count
                    event.setGuestSlotsTotal(personCount);
                    break;
                case R.id.btnActivitiesApply:
                    applyActivities();
                    hideActivitySelector();
                    break;
                // Submitting goes through saveEvent, which validates the form before any request.
                case R.id.btnApply:
                    saveEvent();
                    break;
            }
        }
    };

    @Override
    public void onRequestImage() {
        pickImage();
    }

    @Override
    public void onValueChanged() {
        // While a date is unset the button returns its placeholder label. Such values are skipped,
        // so the event keeps its previous date.
        if (!views.dateButton.getDateFrom().equals(getString(R.string.event_label_from)))
            event.setDateFrom(views.dateButton.getDateFrom());
        if (!views.dateButton.getDateTo().equals(getString(R.string.event_label_to)))
            event.setDateTo(views.dateButton.getDateTo());
    }

    @Override
    public void onProfileClick(UserView item) {
        // A click on a removable guest opens the removal screen instead of the profile. Other
        // users open the profile screen for their type, each with its own extra key for the id.
        if (isRemovableGuest(item)) {
            openRemoveParticipant(item);
            return;
        }

        switch(item.getUserType()) {
            case USER:
                Intent userIntent = new Intent(this, UserProfileActivity.class);
                userIntent.putExtra("extra_user_id", item.getId());
                startActivity(userIntent);
                break;
            case GUIDE:
                Intent guideIntent = new Intent(this, GuideProfileActivity.class);
                guideIntent.putExtra("extra_guide_id", item.getId());
                startActivity(guideIntent);
                break;
            case BRAND:
                Intent sponsorIntent = new Intent(this, SponsorProfileActivity.class);
                sponsorIntent.putExtra("extra.sponsor.id", item.getId());
                startActivity(sponsorIntent);
                break;
        }
    }

    /**
     * The initiator is never removable. Otherwise only a GUEST who is not the current user
     * qualifies. Example: a guest who created the event returns false at the first check.
     */
    private boolean isRemovableGuest(UserView user) {
        String myId = ((GFApplication)getApplication()).getUuid();
        if (user.getId().equals(event.getInitiatorId())) return false;
        return user.getRole() == UserView.RoleType.GUEST && !user.getId().equals(myId);
    }


    /**
     * Tells FieldTextWatcher which event field an input writes to.
     */
    enum FieldType {
        Name,
        Description,
        PersonCount
    }

    class WebsiteWatcher implements TextWatcher {
        private int websiteId;

        public WebsiteWatcher(int websiteId) {
            this.websiteId = websiteId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Creates the website list on the first edit. Website(id, text) is looked up with
            // indexOf, which uses Website.equals; a match is replaced in place, otherwise the
            // website is appended. Emptied text is still stored as an entry.
            if (event.getWebsites() == null) {
                event.setWebsites(new ArrayList<Website>());
            }
            Website website = new Website(websiteId, editable.toString());
            List<Website> websites = event.getWebsites();
            int index = websites.indexOf(website);
            if (index == -1) {
                websites.add(website);
            } else {
                websites.set(index, website);
            }
        }
    }

    class FieldTextWatcher implements TextWatcher {

        private FieldType field;

        public FieldTextWatcher(FieldType type) {
            this.field = type;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Name and description go straight into the event, which lets its change listener
            // re-check the save button.
            if (field == FieldType.Name) event.setName(editable.toString());
            if (field == FieldType.Description) event.setDescription(editable.toString());

            // Parses the count and clamps it to 1..99. Example: "150" becomes 99 and "0" becomes
            // 1, and the field is rewritten to match. That setText fires this watcher once more
            // with a value in range, so the change stops there. Text that does not parse, such as
            // an emptied field, leaves personCount as it was.
            if (field == FieldType.PersonCount) {
                try {
                    personCount = Integer.parseInt(editable.toString());

                    if (personCount > 99) {
                        personCount = 99;
                        views.personCountInput.setText("" + personCount);
                    }

                    if (personCount < 1) {
                        personCount = 1;
                        views.personCountInput.setText("" + personCount);
                    }

                } catch (Exception ignored) {
                }
            }
        }
    }

    class HashtagWatcher implements TextWatcher {

        /**
         * True when the pending change removes more characters than it inserts. Deletions are left
         * untouched, so a "#" can be erased.
         */
        private boolean deleting;

        private HashtagWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            deleting = after < count;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: typing "s" gives "#s", and a space after "#ski" gives "#ski #". Editing the
            // Editable re-runs the watcher, but the result already starts and ends as required, so
            // it does not change again.
            if (!deleting) {
                if (editable.toString().endsWith(" ")) {
                    editable.append("#");
                }

                if (!editable.toString().startsWith("#")) {
                    editable.insert(0, "#");
                }
            }
        }
    }

}

/*
 * Lets a user edit their own profile: names, phone, email, intro text, homepage, birthday, home
 * town, sport activities with skill levels, and profile and title images. onCreate reads the User
 * from the launching intent, wires listeners and then fills the inputs, and from then on every
 * text watcher, picker result and toggle writes straight into that one User object, whose
 * property-change listener re-evaluates the apply button. Saving sends the User through UserApi
 * first; afterwards each image with a locally picked Uri is uploaded in two steps (fetch upload
 * parameters, run a CloudinaryUploadTask) and its public ids are reported back, and the screen
 * finishes with RESULT_OK once the pending-image map is empty. The hasChanges flag records that a
 * save request succeeded, so leaving through back or home then also returns RESULT_OK.
 */
package com.galvalin.guidefinder.android.screens.users;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.Texts;
import com.galvalin.guidefinder.android.models.TitlesImagesResponse;
import com.galvalin.guidefinder.android.models.User;
import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;
import com.galvalin.guidefinder.android.views.TripleImageViewButton;
import com.galvalin.guidefinder.android.views.toggle.ActivityToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import unnamed.ImageLoader;
import android.support.v4.content.ContextCompat;
import unnamed.BlurBackgroundTask;
import unnamed.CloudinaryUploadTask;
import unnamed.DateConverter;
import org.joda.time.DateTime;
import unnamed.ErrorDialogHandler;
import com.android.volley.Request;
import com.google.gson.Gson;
import unnamed.UserApi;
import unnamed.StartScreenManager;
import unnamed.UserEditViews;
import unnamed.AppHelper;
import unnamed.Logger;
import unnamed.PermissionUtils;

/**
 * Implements the TripleImageViewButton state callback so every skill-level button built in
 * refreshSelectedActivities reports its changes to onStateChanged.
 */
public class UserEditActivity extends ActionBarActivity implements TripleImageViewButton.OnStateListener {

    private final static String LOG_TAG = UserEditActivity.class.getSimpleName();
    private StartScreenManager appData;
    private UserApi userService;
    /**
     * Created in onCreate after the null-user check; every later method reaches the widgets
     * through it.
     */
    private UserEditViews binding;
    /**
     * Edited in place by all watchers and pickers; this same instance is what saveUser sends to
     * the server.
     */
    private User user;
    /**
     * Becomes true only in the save success callback; back and home navigation check it to return
     * RESULT_OK.
     */
    private boolean hasChanges;
    private ImageLoader imageSelector;
    /**
     * Date chosen in the picker or parsed from the user's ISO birthday; it seeds the date picker,
     * while the displayed text is what ends up in the User.
     */
    private DateTime birthday;
    /**
     * Pixel width of the default display, measured once in onCreate.
     */
    private int screenWidth;

    /**
     * One value per editable field; FieldTextWatcher branches on it to choose which User setter
     * receives the text.
     */
    enum FieldType {
        Name, LastName, Age, Phone, Email, Birthday, Description, Homepage
    }

    /// holds pending images that must be uploaded; the key is the image ID [0 = profile image | 1 = title image]
    private SparseArray<ImageViewWrapper> pendingImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Created before the null-user check so the map exists even when the screen closes
        // immediately.
        pendingImages = new SparseArray<>();
        user = getIntent().<User>getParcelableExtra("extra_user_edit");
        hasChanges = false;
        // Without a user there is nothing to edit; returning here keeps the rest of onCreate and
        // populateViews from dereferencing null.
        if (user == null) {
            finish();
            return;
        }

        AppHelper.getInstance(this).submitEvent("User Edit - Profile Edit View","Show",user.getId());

        // The dimension is converted to pixels and truncated to int, and the same value is passed
        // as width and height so the circular profile image is square.
        final int imageSize = (int) getResources().getDimension(R.dimen.useredit_add_image_height);

        binding = new UserEditViews(this);
        userService = UserApi.getInstance(this);
        appData = StartScreenManager.getInstance(getApplicationContext());

        imageSelector = new ImageLoader(this, ImageLoader.ImageType.CIRCULAR, imageSize, imageSize, binding.addImageView, false);
        // changeImageButton shows only after a profile image actually loaded; both outcomes hide
        // the progress bar that onActivityResult shows before a reload.
        imageSelector.setCallback(new Callback() {
            @Override
            public void onSuccess() {
                binding.changeImageButton.setVisibility(View.VISIBLE);
                setLoading(false);
            }

            @Override
            public void onError() {
                binding.changeImageButton.setVisibility(View.GONE);
                setLoading(false);
            }
        });

        // Listeners are attached before the views are filled, so each setText in populateViews
        // already runs the FieldTextWatchers, which write the values back into user and switch
        // non-empty fields to the edit background.
        setupListeners();
        populateViews();
    }

    private void populateViews() {
        binding.nameInput.setText(user.getGivenName());
        binding.lastNameInput.setText(user.getFamilyName());

        imageSelector.setImageWrapper(user.getProfileImageView());
        imageSelector.load();

        // Loading waits for the first pre-draw of the background view; the listener removes itself
        // so it fires once, and returning false skips that one draw pass.
        binding.backgroundImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                binding.backgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);
                loadTitleImage();
                return false;
            }
        });

        binding.nameView.setText(user.getName());
        DateTime parsedBirthday = null;
        // A birthday that fails to parse is ignored, leaving the field empty and the picker
        // starting at its default date.
        try {
            parsedBirthday = DateConverter.parseIsoDate(user.getBirthday());
        } catch (Exception e) {
        }
        if (parsedBirthday != null) {
            birthday = parsedBirthday;
            // Setting this text runs the Birthday watcher, so user's birthday then holds the
            // dot-formatted string shown here.
            binding.birthdayView.setText(DateConverter.formatDotDate(parsedBirthday));
        }
        binding.phoneInput.setText(user.getPhone());
        binding.emailInput.setText(user.getEmail());
        // Only the De variant of the intro texts is edited; with no Texts object the field starts
        // empty.
        binding.messageInput.setText(user.getIntroTexts() != null ? user.getIntroTexts().getDe() : "");
        binding.websiteInput.setText(user.getHomepageLink());

        // The label replaces the location button only for a non-empty home town; otherwise the
        // button stays for picking one.
        if (user.getHomeTown() != null && !user.getHomeTown().isEmpty())
            showHomeTown(user.getHomeTown());
    }

    /**
     * Picks the title image source in order: a Uri set by the picker, then the Android2x
     * transformed URL, then the original URL; with none the dotted placeholder is shown, and
     * without a title wrapper at all only the progress bar is hidden.
     */
    private void loadTitleImage() {
        if (user.getTitleImageView() != null) {
            Uri toLoad = user.getTitleImageView().getUri();

            if (toLoad == null) {
                ImageViewWrapper imageViewWrapper = user.getTitleImageView();
                if (imageViewWrapper.getTransformedUrls() != null && !TextUtils.isEmpty(imageViewWrapper.getTransformedUrls().getAndroid2x())) {
                    toLoad = Uri.parse(imageViewWrapper.getTransformedUrls().getAndroid2x());
                } else if (!TextUtils.isEmpty(imageViewWrapper.getOriginalImageUrl())) {
                    toLoad = Uri.parse(imageViewWrapper.getOriginalImageUrl());
                }
            }

            if (toLoad == null) {
                setBackgroundBitmap(null);
                setLoading(false);
            } else {
                // Receives the decoded bitmap; the blur task reads from backgroundImage, so it
                // starts only after setBackgroundBitmap has put the new bitmap there.
                Target imageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        setLoading(false);
                        setBackgroundBitmap(bitmap);
                        new BlurBackgroundTask(getApplicationContext(), binding.backgroundImage, true, binding.backgroundBlurImage, true, false).execute();
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        setBackgroundBitmap(null);
                        setLoading(false);
                    }

                    // Nothing is shown while loading, so the previous background stays until the
                    // result arrives.
                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                };

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Target size is display width by the profile background height; centerCrop fills
                // that box, and onlyScaleDown keeps smaller images from being enlarged.
                Picasso
                        .with(this)
                        .load(toLoad)
                        .resize(metrics.widthPixels, (int) getResources().getDimension(R.dimen.guideprofile_background_image_height))
                        .centerCrop()
                        .onlyScaleDown()
                        .into(imageTarget);

                // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
                // keeps it reachable until the load completes.
                binding.backgroundImage.setTag(imageTarget);
            }
        } else setLoading(false);
    }

    /**
     * Clears the blurred copy first so an old blur never sits behind a new or empty image; a null
     * bitmap switches to the padded dotted-border placeholder, a real one removes the padding,
     * center-crops and fades in.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        binding.backgroundBlurImage.setImageBitmap(null);
        if (bitmap == null) {
            binding.changeBackgroundButton.setVisibility(View.VISIBLE);
            int padding = (int) getResources().getDimension(R.dimen.background_dotted_line_padding);
            binding.backgroundImage.setPadding(padding, padding, padding, padding);
            binding.backgroundImage.setImageResource(R.drawable.background_dotted_border);
        } else {
            binding.changeBackgroundButton.setVisibility(View.VISIBLE);
            binding.backgroundImage.setPadding(0, 0, 0, 0);
            binding.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            binding.backgroundImage.setImageBitmap(bitmap);
            binding.backgroundImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (hasChanges)
                    finishWithResult();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Checked only when apply is pressed, on top of the name check in updateSaveButton: needs at
     * least one activity, a non-empty birthday string and a non-empty home town. Example:
     * activities [hiking], birthday "01.01.1990", home town "" gives false and the warning dialog.
     */
    private boolean isDataValid() {
        boolean dataIsValid = false;
        boolean activitiesSelected = false;
        boolean birthdayEntered = false;
        boolean homeTownEntered = false;

        if (user.getActivities() != null && user.getActivities().size() > 0)
            activitiesSelected = true;

        if (!TextUtils.isEmpty(user.getBirthday()))
            birthdayEntered = true;

        if (!TextUtils.isEmpty(user.getHomeTown()))
            homeTownEntered = true;

        dataIsValid = activitiesSelected && birthdayEntered && homeTownEntered;

        Logger.log(LOG_TAG, "user data valid: " + dataIsValid);

        return dataIsValid;
    }

    /**
     * Shows progress and disables apply so a second tap cannot start another request while this
     * one runs.
     */
    private void saveUser() {
        setLoading(true);
        binding.applyButton.setEnabled(false);
        ErrorDialogHandler errorDialogHandler = ErrorDialogHandler.create(this);
        ErrorDialogHandler.SuccessCallback successCallback = new ErrorDialogHandler.SuccessCallback() {
            @Override
            public void onSuccess(String result, boolean isCached) {
                // The profile data is stored at this point, so leaving later returns RESULT_OK
                // even if an image upload fails.
                hasChanges = true;
                // The map is rebuilt on each success from wrappers that carry a local Uri, which
                // the picker results set; wrappers with only remote URLs are not uploaded again.
                pendingImages.clear();
                if(user.getProfileImageView()!=null && user.getProfileImageView().getUri() != null)
                    pendingImages.put(0,user.getProfileImageView());
                if(user.getTitleImageView()!=null && user.getTitleImageView().getUri() != null)
                    pendingImages.put(1,user.getTitleImageView());

                if(pendingImages.size() > 0)
                    uploadPendingImages();
                else
                    onSaveComplete();
            }
        };
        ErrorDialogHandler.FinishCallback finishCallback = new ErrorDialogHandler.FinishCallback() {
            @Override
            public void onFinish() {
                setLoading(false);
                binding.applyButton.setEnabled(true);
            }
        };
        // Retrying repeats the whole save, including rebuilding the pending images on success.
        ErrorDialogHandler.RetryCallback retryCallback = new ErrorDialogHandler.RetryCallback(){
            @Override
            public void onRetry() {
                saveUser();
            }
        };
        userService.saveUser(user, errorDialogHandler.setSuccessListener(successCallback).setFinishListener(finishCallback).setRetryListener(retryCallback));
    }

    /**
     * SparseArray is walked by index with keyAt; every entry still in the map starts its own
     * upload, and each upload removes its key when done.
     */
    private void uploadPendingImages(){
        for (int x = 0; x < pendingImages.size(); x++) {
            int key = pendingImages.keyAt(x);
            uploadImage(key,pendingImages.get(key));
        }
    }

    /**
     * Two stages per image: uploadImage returns JSON parsed into TitlesImagesResponse, which feeds
     * a CloudinaryUploadTask that uploads just this image; its result decides between reporting
     * public ids and asking to retry.
     */
    private void uploadImage(final int imageId, ImageViewWrapper image) {
        ErrorDialogHandler.SuccessCallback successCallback = new ErrorDialogHandler.SuccessCallback() {
            @Override
            public void onSuccess(String result, boolean isCached) {
                TitlesImagesResponse titlesImages = new Gson().fromJson(result,TitlesImagesResponse.class);
                CloudinaryUploadTask uploadTask = new CloudinaryUploadTask(UserEditActivity.this,user.getId(),titlesImages){
                    @Override
                    protected void onPostExecute(ArrayList<UploadItem> result) {
                        publishResults(result);
                    }

                    @Override
                    protected void publishResults(ArrayList<UploadItem> result){
                        super.publishResults(result);

                        List<String> publicIds = new ArrayList<>();
                        if (result.size() == 0) {
                            //no images to upload/delete
                            removePendingImage(imageId);
                        } else {
                            // Example: one item with a Uri, uploaded, with a public_id "abc" gives
                            // success true and ids ["abc"]; a Uri item not uploaded gives success
                            // false and no ids, so the retry prompt appears; a mix gives false
                            // with ids, so the ids are reported and then the retry prompt follows.
                            boolean success = true;
                            for (UploadItem uploadItem : result) {
                                //an item with a uri that is not uploaded or has no params has failed
                                if((!uploadItem.isUploaded() || uploadItem.getParams() == null) && uploadItem.getUri() != null){
                                    success = false;
                                }else{
                                    // An item without a Uri and without params counts neither as
                                    // failure nor as an id.
                                    if (uploadItem.getParams() != null)
                                        publicIds.add(uploadItem.getParams().get("public_id").toString());
                                }
                            }

                            if (success || publicIds.size() > 0) {
                                deleteImages(imageId, publicIds, success);
                            } else {
                                retryUpload();
                            }
                        }
                    }
                };

                // The task takes a list, so the single image is wrapped in one.
                List<ImageViewWrapper> listWrapper = new LinkedList<>();
                listWrapper.add(image);
                uploadTask.execute(listWrapper);
            }
        };

        // Finishing this request hides progress and re-enables apply; retrying restarts every
        // pending upload, not only this image.
        userService.uploadImage(imageId,ErrorDialogHandler.create(this).setSuccessListener(successCallback).setFinishListener(new ErrorDialogHandler.FinishCallback() {
            @Override
            public void onFinish() {
                setLoading(false);
                binding.applyButton.setEnabled(true);
            }
        }).setRetryListener(new ErrorDialogHandler.RetryCallback() {
            @Override
            public void onRetry() {
                uploadPendingImages();
            }
        }));
    }

    /**
     * Sends the collected public ids for this image slot through uploadImageWithId; on success the
     * slot is cleared if every item succeeded, otherwise the retry prompt is shown. Retry repeats
     * the call with the same ids and flag.
     */
    private void deleteImages(final int imageId, List<String> publicIds, final boolean allDeleted) {
        userService.uploadImageWithId(imageId, publicIds, ErrorDialogHandler.create(this).setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
            @Override
            public void onSuccess(String result, boolean isCached) {
                if (!allDeleted) {
                    retryUpload();
                } else {
                    removePendingImage(imageId);
                }
            }
        }).setFinishListener(new ErrorDialogHandler.FinishCallback() {
            @Override
            public void onFinish() {
                setLoading(false);
                binding.applyButton.setEnabled(true);
            }
        }).setRetryListener(new ErrorDialogHandler.RetryCallback() {
            @Override
            public void onRetry() {
                deleteImages(imageId,publicIds,allDeleted);
            }
        }));
    }

    /**
     * There is no failed request here, so handleError is called with a null error and the POST
     * method; its retry listener restarts every upload still pending.
     */
    private void retryUpload() {
        ErrorDialogHandler.create(UserEditActivity.this).setRetryListener(new ErrorDialogHandler.RetryCallback() {
            @Override
            public void onRetry() {
                uploadPendingImages();
            }
        }).handleError(null, Request.Method.POST);
    }

    /**
     * Completes the save when the last slot is cleared. Example: keys {0,1}; the profile upload
     * finishes leaving {1}, the title upload finishes leaving {}, and onSaveComplete runs.
     */
    private void removePendingImage(final int imageId) {
        pendingImages.remove(imageId);
        if(pendingImages.size() == 0)
            onSaveComplete();
    }

    private void finishWithResult() {
        // RESULT_OK carries no data intent, so callers learn only that something was saved.
        setResult(RESULT_OK, null);
        finish();
    }

    private void showOverlay() {
        binding.activitySelectorOverlay.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        binding.activitySelectorOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged(TripleImageViewButton.ButtonState state, View source) {
        long id = (long) source.getTag();
        SportActivity sportActivity = new SportActivity();
        sportActivity.setId(id);
        List<SportActivity> selectedActivityList = user.getActivities();
        int selectedActivityIndex = selectedActivityList.indexOf(sportActivity);
        if (selectedActivityIndex != -1) {
            sportActivity = selectedActivityList.get(selectedActivityIndex);
            if (state == TripleImageViewButton.ButtonState.Button1)
                sportActivity.setSkillLevel(SportActivity.SkillLevelType.BEGINNER);
            else if (state == TripleImageViewButton.ButtonState.Button2)
                sportActivity.setSkillLevel(SportActivity.SkillLevelType.ADVANCED);
            else if (state == TripleImageViewButton.ButtonState.Button3)
                sportActivity.setSkillLevel(SportActivity.SkillLevelType.EXPERT);
        }
        // Clearing focus stops an open text field from keeping focus after a skill button is
        // tapped.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    @Override
    public void onBackPressed() {
        if (binding.activitySelectorOverlay.getVisibility() == View.VISIBLE)
            hideOverlay();
        else {
            if (hasChanges)
                finishWithResult();
            super.onBackPressed();
        }
    }

    private void setupListeners() {
        binding.actionBar.setDisplayHomeAsUpEnabled(true);
        binding.nameInput.addTextChangedListener(new FieldTextWatcher(FieldType.Name, binding.nameInput));
        binding.lastNameInput.addTextChangedListener(new FieldTextWatcher(FieldType.LastName, binding.lastNameInput));
        binding.messageInput.addTextChangedListener(new FieldTextWatcher(FieldType.Description, binding.messageInput));
        binding.emailInput.addTextChangedListener(new FieldTextWatcher(FieldType.Email, binding.emailInput));
        binding.phoneInput.addTextChangedListener(new FieldTextWatcher(FieldType.Phone, binding.phoneInput));
        // Focusing an empty phone field pre-fills "+", and leaving it with only "+" clears it, so
        // an untouched field stays empty; the watcher stores each of these values in the user too.
        binding.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(binding.phoneInput.getText().toString()))
                        binding.phoneInput.setText("+");
                } else {
                    if (binding.phoneInput.getText().toString().equals("+"))
                        binding.phoneInput.setText("");
                }
            }
        });

        binding.activitiesSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay();
            }
        });

        // Rebuilds the selection by walking the full catalog and reading each toggle found by its
        // id tag; unchecked activities drop out, and the list is replaced as a whole before the
        // grid is redrawn.
        binding.applyActivitiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SportActivity> selectedActivities = new ArrayList<>();
                for (SportActivity sportActivity : appData.getStartInfoLoader().getData().getActivities()) {
                    ActivityToggleButton button = (ActivityToggleButton) binding.activityContainer.findViewWithTag(sportActivity.getId());
                    if (button.isChecked()) {
                        // an activity the user had keeps its skill level
                        int index = user.getActivities() != null ? user.getActivities().indexOf(sportActivity) : -1;
                        selectedActivities.add(index != -1 ? user.getActivities().get(index) : sportActivity);
                    }
                }
                user.setActivities(selectedActivities);
                refreshSelectedActivities();
                hideOverlay();
            }
        });

        // One listener serves both the button and the label, so the home town can be picked the
        // first time and changed later; the result returns under request code 1010.
        View.OnClickListener locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserEditActivity.this, PlaceAutocompleteActivity.class);
                startActivityForResult(intent, 1010);
            }
        };

        binding.locationButton.setOnClickListener(locationClickListener);
        binding.locationLabel.setOnClickListener(locationClickListener);

        binding.addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile picker opens at once only when the storage permission helper returns
                // 0; the permission request uses code 100.
                if(PermissionUtils.requestStoragePermission(UserEditActivity.this,100) == 0)
                    pickImage(3000);
            }
        });

        // Tapping the header picks a title image, returned under request code 3001.
        binding.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(3001);
            }
        });

        binding.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply is only enabled once both names are set; this adds the activity, birthday
                // and home town check before saving.
                if (isDataValid())
                    saveUser();
                else
                    showIncompleteDataDialog();
            }
        });

        // Text written by the date picker flows through this watcher into the user's birthday.
        binding.birthdayView.addTextChangedListener(new FieldTextWatcher(FieldType.Birthday, binding.birthdayView));
        binding.birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a known birthday the picker opens at 1 January 1970.
                DateTime date = new DateTime(1970, 1, 1, 0, 0);
                if (birthday != null) date = birthday;
                new DatePickerDialog(UserEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0 and Joda months at 1, so picking March
                        // gives monthOfYear 2, stored as month 3; the opposite shift happens when
                        // opening the dialog.
                        birthday = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                        binding.birthdayView.setText(DateConverter.formatDotDate(birthday));
                    }
                }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
            }
        });

        binding.websiteInput.addTextChangedListener(new FieldTextWatcher(FieldType.Homepage, binding.websiteInput));

        // Any User property change re-evaluates the apply button, so typing names enables or
        // disables it live.
        user.setOnPropertyChangeListener(new OnPropertyChangeListener() {
            @Override
            public void OnPropertyChanged() {
                updateSaveButton();
            }
        });

        // Sets the initial button state, builds all catalog toggles, then draws the grid for
        // activities the user already has.
        updateSaveButton();
        buildActivityToggles();
        refreshSelectedActivities();
    }

    /**
     * Apply is enabled only when both given and family name are non-null and non-empty. Example:
     * given "Anna", family "" gives a disabled button with the bright blue background.
     */
    private void updateSaveButton() {
        boolean isFormValid = true;

        String name = user.getGivenName();
        if (name == null || name.equals("")) isFormValid = false;

        String surname = user.getFamilyName();
        if (surname == null || surname.equals("")) isFormValid = false;

        if (isFormValid) {
            binding.applyButton.setEnabled(true);
            binding.applyButton.setBackgroundColor(ContextCompat.getColor(this,R.color.blue));
        } else {
            binding.applyButton.setEnabled(false);
            binding.applyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_bright));
        }
    }

    /**
     * Sorts the user's list in place, then rebuilds the grid from scratch, taking name and icon
     * from the catalog entry and the state from the user's skill level; a null list leaves the
     * grid as it was.
     */
    private void refreshSelectedActivities() {
        List<SportActivity> sportActivities = user.getActivities();
        if (sportActivities != null) {
            Collections.sort(sportActivities);
            binding.activitiesGrid.removeAllViews();
            if (sportActivities.size() == 0) binding.activitiesGrid.setVisibility(View.GONE);
            else binding.activitiesGrid.setVisibility(View.VISIBLE);
            for (int i = 0; i < sportActivities.size(); i++) {
                TripleImageViewButton button = new TripleImageViewButton(UserEditActivity.this);
                SportActivity sportActivity = appData.findActivityById(sportActivities.get(i).getId());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(layoutParams);
                // Tag, text and icon are set only when the id exists in the catalog.
                if (sportActivity != null) {
                    button.setTag(sportActivity.getId());
                    button.setText(sportActivity.getName());
                    button.setActivityIcon(sportActivity.getId(), sportActivity.getIconImage());
                }
                button.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
                button.setOnStateListener(UserEditActivity.this);
                SportActivity.SkillLevelType skillLevelType = sportActivities.get(i).getSkillLevel();
                switch (skillLevelType) {
                    case BEGINNER:
                        button.setState(TripleImageViewButton.ButtonState.Button1);
                        break;
                    case ADVANCED:
                        button.setState(TripleImageViewButton.ButtonState.Button2);
                        break;
                    case EXPERT:
                        button.setState(TripleImageViewButton.ButtonState.Button3);
                        break;
                    default:
                        button.setState(TripleImageViewButton.ButtonState.ButtonNone);
                        break;
                }
                binding.activitiesGrid.addView(button);
            }
        }
    }

    /**
     * Lays the catalog out in rows of three equal-width toggles, each checked when the user's list
     * contains that activity; the catalog list is sorted in place, which also fixes the order the
     * apply handler walks.
     */
    private void buildActivityToggles() {
        LinearLayout currentRow = null;
        binding.activityContainer.removeAllViews();
        List<SportActivity> activities = appData.getStartInfoLoader().getData().getActivities();
        Collections.sort(activities);

        List<SportActivity> selectedActivities = user.getActivities();

        for (int i = 0; i < activities.size(); i++) {
            // Every third index starts a new horizontal row, so index 0 always creates one before
            // any button is added.
            if (i % 3 == 0) {
                currentRow = new LinearLayout(UserEditActivity.this);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                binding.activityContainer.addView(currentRow);
            }
            if (currentRow == null) continue;

            SportActivity currentActivity = activities.get(i);
            ActivityToggleButton toggleButton = new ActivityToggleButton(UserEditActivity.this, null);
            toggleButton.setTag(currentActivity.getId());
            toggleButton.setText(currentActivity.getName());
            toggleButton.loadIcon(currentActivity.getId(), currentActivity.getIconImage());
            toggleButton.setChecked(selectedActivities != null && selectedActivities.contains(currentActivity));

            // Zero width with weight 1 gives every cell in a row the same width; the margins are
            // raw pixel values.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.leftMargin = 4;
            layoutParams.topMargin = 4;
            layoutParams.rightMargin = 4;
            layoutParams.bottomMargin = 4;

            toggleButton.setLayoutParams(layoutParams);

            currentRow.addView(toggleButton);
        }
        // fill the last row with empty views so the buttons keep their width
        int remainingElements = 3 - activities.size() % 3;
        if (remainingElements > 0 && remainingElements != 3 && currentRow != null) {
            for (int i = 0; i < remainingElements; i++) {
                View v = new View(UserEditActivity.this);
                v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                currentRow.addView(v);
            }
        }
    }

    /**
     * Opens the external image gallery; the request code tells onActivityResult whether the
     * profile or title image slot receives the result.
     */
    private void pickImage(int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        switch (requestCode) {
            // A place result sets the user's home town from the returned name and shows it; the
            // coordinates, including their defaults, are only logged.
            case 1010:
                if (data != null && data.getExtras() != null) {
                    if(resultCode == RESULT_OK){
                        double latitude = data.getDoubleExtra("extra_lat", 47.267339);
                        double longitude = data.getDoubleExtra("extra_lon", 11.473257);
                        String placename = data.getStringExtra("extra_name");

                        Logger.log(LOG_TAG, String.format("lat/lon [%f/%f]", latitude, longitude));
                        Logger.log(LOG_TAG, "btnSearchLocation: " + findViewById(R.id.btnSearchLocation));

                        user.setHomeTown(placename);
                        showHomeTown(placename);
                    }
                }
                break;
            // The picked Uri is stored on the profile wrapper, created if missing; the Uri both
            // drives the reload here and later puts the image into pendingImages on save.
            case 3000:
                if(data != null && resultCode == RESULT_OK){
                    Uri imageData = data.getData();

                    if(user.getProfileImageView() == null)
                        user.setProfileImageView(new ImageViewWrapper());

                    user.getProfileImageView().setUri(imageData);

                    setLoading(true);
                    imageSelector.setImageWrapper(user.getProfileImageView());
                    imageSelector.load();
                }
                break;
            // Same for the title image; loadTitleImage prefers the new Uri over any stored URLs.
            case 3001:
                if(data != null && resultCode == RESULT_OK){
                    Uri imageData = data.getData();
                    if(user.getTitleImageView() == null)
                        user.setTitleImageView(new ImageViewWrapper());

                    user.getTitleImageView().setUri(imageData);
                    setLoading(true);
                    loadTitleImage();
                }
                break;

        }
    }

    /**
     * Swaps the location button for a label showing the chosen place, which stays tappable to
     * change it.
     */
    private void showHomeTown(String homeTown) {
        binding.locationButton.setVisibility(View.GONE);
        binding.locationLabel.setVisibility(View.VISIBLE);
        binding.locationLabel.setText(homeTown);
    }

    private void showIncompleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserEditActivity.this);
        builder.setTitle(R.string.dialog_title_warning);
        builder.setMessage(R.string.user_incomplete_data);
        // A null listener on OK just dismisses the dialog, keeping all entered data.
        builder.setPositiveButton(R.string.dialog_button_ok, null);
        builder.show();
    }

    private void setLoading(boolean isLoading){
        binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Reached only when no image is left pending: hides progress, re-enables apply and returns
     * RESULT_OK.
     */
    private void onSaveComplete(){
        setLoading(false);
        binding.applyButton.setEnabled(true);
        finishWithResult();
    }

    /**
     * Copies one field's text into the matching User property after each edit and sets the field's
     * background by whether it is empty; only afterTextChanged does work.
     */
    class FieldTextWatcher implements TextWatcher{

        private FieldType fieldType;
        private TextView textView;

        public FieldTextWatcher(FieldType fieldType, TextView textView){
            this.fieldType = fieldType;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (fieldType == FieldType.Name)
                user.setGivenName(s.toString());
            if (fieldType == FieldType.LastName)
                user.setFamilyName(s.toString());
            if (fieldType == FieldType.Age)
                user.setAge(s.toString());
            // Inserting into the Editable fires this watcher again, and the nested call sees the
            // "+" and stores the value. Example: typing "4" into an empty field gives "+4".
            if (fieldType == FieldType.Phone) {
                if(!TextUtils.isEmpty(s.toString()) && !s.toString().startsWith("+"))
                    s = s.insert(0, "+");
                user.setPhone(s.toString());
            }
            if (fieldType == FieldType.Homepage)
                user.setHomepageLink(s.toString());
            if (fieldType == FieldType.Email)
                user.setEmail(s.toString());
            // Creates the Texts object on first input so the De text always has somewhere to live.
            if (fieldType == FieldType.Description) {
                if (user.getIntroTexts() != null)
                    user.getIntroTexts().setDe(s.toString());
                else {
                    Texts texts = new Texts();
                    texts.setDe(s.toString());
                    user.setIntroTexts(texts);
                }
            }
            if (fieldType == FieldType.Birthday)
                user.setBirthday(s.toString());


            // Non-empty fields get the user-edit background, empty ones fall back to the default
            // edit background.
            if (!s.toString().equals("")) {
                textView.setBackgroundResource(R.drawable.edittext_background_useredit);
            } else {
                textView.setBackgroundResource(R.drawable.background_edittext);
            }
        }
    }
}

/*
 * Looks up the user edit screen's views once and keeps them as fields. These are the toolbar and
 * action bar, and the image, header and background controls. They also include the name, contact,
 * message and website inputs, the activity selector overlay and grid, and the apply buttons. The
 * constructor also installs the toolbar as the activity's support action bar. The activity's
 * content view must be set first. Each cast must match the layout's widget class, or construction
 * fails.
 */
package unnamed;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.users.UserEditActivity;
import com.galvalin.guidefinder.android.views.ChooseButton;
import com.galvalin.guidefinder.android.views.toggle.ToggleLayout;

public class UserEditViews {
    Toolbar toolbar;
    public ActionBar actionBar;
    public ProgressBar progressBar;

    public ChooseButton activitiesSelectButton;
    public ChooseButton locationButton;
    /**
     * Unlike its neighbours, the add-image button is package-private, so only code in this package
     * reaches it directly.
     */
    RelativeLayout addImageButton;
    public ImageView addImageView;

    public EditText nameInput;
    public EditText lastNameInput;
    public EditText phoneInput;
    public TextView locationLabel;
    public EditText emailInput;
    public EditText messageInput;

    /**
     * The overlay and ToggleLayout hold the activity selector, with its own apply button, separate
     * from the main apply button below.
     */
    public RelativeLayout activitySelectorOverlay;
    public ToggleLayout activityContainer;

    public Button applyActivitiesButton;
    /**
     * The support library GridLayout is expected under this id, which the user profile screen also
     * uses for its activity grid.
     */
    public GridLayout activitiesGrid;
    public Button applyButton;
    /**
     * Birthday is shown in a TextView, not an EditText, unlike the other personal fields.
     */
    public TextView birthdayView;
    public EditText websiteInput;
    public ImageView backgroundImage;
    public ImageView backgroundBlurImage;
    public RelativeLayout headerLayout;
    public ImageView changeImageButton;
    public ImageView changeBackgroundButton;
    public TextView nameView;

    public UserEditViews(UserEditActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar is installed before the action bar is read, so actionBar is the bar backed
        // by this toolbar rather than whatever was set before.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();

        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        activitiesSelectButton = (ChooseButton) activity.findViewById(R.id.btnActivitiesSelect);
        locationButton = (ChooseButton) activity.findViewById(R.id.btnLocation);
        addImageButton = (RelativeLayout) activity.findViewById(R.id.btnAddImage);
        addImageView = (ImageView) activity.findViewById(R.id.ivAddImage);
        nameInput = (EditText) activity.findViewById(R.id.etName);
        lastNameInput = (EditText) activity.findViewById(R.id.etLastName);
        phoneInput = (EditText) activity.findViewById(R.id.etTelephone);
        locationLabel = (TextView) activity.findViewById(R.id.tvLocationLabel);
        emailInput = (EditText) activity.findViewById(R.id.etEmail);
        messageInput = (EditText) activity.findViewById(R.id.etMessage);

        activitySelectorOverlay = (RelativeLayout) activity.findViewById(R.id.transparentOverlayActivitySelector);
        activityContainer = (ToggleLayout) activity.findViewById(R.id.activityContainer);

        applyActivitiesButton = (Button) activity.findViewById(R.id.btnActivitiesApply);
        activitiesGrid = (GridLayout) activity.findViewById(R.id.usersActivityContainer);
        applyButton = (Button) activity.findViewById(R.id.btnApply);
        birthdayView = (TextView) activity.findViewById(R.id.tvBirthday);
        websiteInput = (EditText) activity.findViewById(R.id.etWebSite);
        backgroundImage = (ImageView) activity.findViewById(R.id.ivBackground);
        backgroundBlurImage = (ImageView) activity.findViewById(R.id.ivBackgroundBlur);
        headerLayout = (RelativeLayout) activity.findViewById(R.id.rlHeader);
        changeImageButton = (ImageView) activity.findViewById(R.id.ivChangeImage);
        changeBackgroundButton = (ImageView) activity.findViewById(R.id.ivChangeBackgroundImage);
        nameView = (TextView) activity.findViewById(R.id.tvName);
    }
}

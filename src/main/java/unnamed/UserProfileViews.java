/*
 * Looks up the user profile screen's views once and keeps them as fields. These are the toolbar
 * and action bar, the profile and background images, label and value pairs for name, place, age
 * and about, and grids for activities and sponsors. The toolbar becomes the support action bar as
 * part of construction. The activity's content view must be set first, and each cast must match
 * the layout's widget class.
 */
package unnamed;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.users.UserProfileActivity;

public class UserProfileViews {
    Toolbar toolbar;
    public ActionBar actionBar;
    public ProgressBar progressBar;

    public ImageView profileImage;
    public ImageView backgroundImage;
    public ImageView backgroundBlurImage;

    public TextView nameView;
    /**
     * Place, age and about each have a separate label view, so callers can treat a label apart
     * from its value.
     */
    public TextView placeLabel;
    public TextView placeView;
    public TextView ageLabel;
    public TextView ageView;
    public TextView aboutLabel;
    public TextView aboutView;

    public TextView skillsLabel;
    public TextView sponsorsLabel;

    /**
     * Both grids are the support library GridLayout, so the layout must use that class under these
     * ids.
     */
    public GridLayout usersActivityGrid;
    public GridLayout sponsorsGrid;

    public UserProfileViews(UserProfileActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar is set as the support action bar before it is read back, so actionBar wraps
        // this toolbar.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();

        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

        profileImage = (ImageView) activity.findViewById(R.id.ivProfileImage);
        backgroundImage = (ImageView) activity.findViewById(R.id.ivBackground);
        backgroundBlurImage = (ImageView) activity.findViewById(R.id.ivBackgroundBlur);

        nameView = (TextView) activity.findViewById(R.id.tvName);
        placeLabel = (TextView) activity.findViewById(R.id.tvPlaceLabel);
        placeView = (TextView) activity.findViewById(R.id.tvPlace);
        ageLabel = (TextView) activity.findViewById(R.id.tvAgeLabel);
        ageView = (TextView) activity.findViewById(R.id.tvAge);
        aboutLabel = (TextView) activity.findViewById(R.id.tvAboutLabel);
        aboutView = (TextView) activity.findViewById(R.id.tvAbout);

        skillsLabel = (TextView) activity.findViewById(R.id.tvSkillsLabel);
        sponsorsLabel = (TextView) activity.findViewById(R.id.tvSponsorsLabel);

        usersActivityGrid = (GridLayout) activity.findViewById(R.id.usersActivityContainer);
        sponsorsGrid = (GridLayout) activity.findViewById(R.id.sponsorsContainer);
    }
}

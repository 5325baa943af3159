/*
 * Looks up the sponsor profile screen's views once and keeps them as fields. These are the toolbar
 * and progress bar, the profile and background images, and value and label pairs for the text
 * details. There are also the activity, user and event grids and their wrappers. The activity's
 * content view must be set first. Each cast must match the widget class in the layout, or
 * construction fails.
 */
package unnamed;

import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.sponsorprofile.SponsorProfileActivity;

public class SponsorProfileViews {
    public Toolbar toolbar;
    public ProgressBar progressBar;

    /**
     * The plain and the blurred background are separate views, so each can be set or shown on its
     * own.
     */
    public ImageView profileImage;
    public ImageView backgroundImage;
    public ImageView backgroundBlurImage;

    public TextView nameView;

    /**
     * Most details come as a value view plus its own label view, so callers can treat a label
     * apart from its value. Legal name and the three grids have no label field here.
     */
    public TextView aboutView;
    public TextView aboutLabel;

    public TextView legalNameView;

    public TextView emailView;
    public TextView emailLabel;

    public TextView phoneView;
    public TextView phoneLabel;

    public TextView websiteView;
    public TextView websiteLabel;

    public TextView addressView;
    public TextView addressLabel;

    public TextView imprintView;
    public TextView imprintLabel;

    public TextView termsView;
    public TextView termsLabel;

    /**
     * Unlike the other fields, these two labels are package-private, so only code in this package
     * can reach them.
     */
    TextView activitiesLabel;
    TextView usersLabel;

    /**
     * These are the support library GridLayout, so the layout must use that class under these ids;
     * the framework GridLayout would fail the cast.
     */
    public GridLayout activitiesGrid;
    public GridLayout usersGrid;
    public GridLayout eventsGrid;

    /**
     * The wrappers are typed as plain View, so any layout type can enclose each grid and its
     * label.
     */
    public View activitiesWrapper;
    public View usersWrapper;
    public View eventsWrapper;

    public SponsorProfileViews(SponsorProfileActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

        profileImage = (ImageView) activity.findViewById(R.id.ivProfileImage);
        backgroundImage = (ImageView) activity.findViewById(R.id.ivBackground);
        backgroundBlurImage = (ImageView) activity.findViewById(R.id.ivBackgroundBlur);

        nameView = (TextView) activity.findViewById(R.id.tvName);
        aboutView = (TextView) activity.findViewById(R.id.tvAbout);
        aboutLabel = (TextView) activity.findViewById(R.id.tvAboutLabel);

        legalNameView = (TextView) activity.findViewById(R.id.tvLegalName);

        emailView = (TextView) activity.findViewById(R.id.tvEmail);
        emailLabel = (TextView) activity.findViewById(R.id.tvEmailLabel);

        phoneView = (TextView) activity.findViewById(R.id.tvPhone);
        phoneLabel = (TextView) activity.findViewById(R.id.tvPhoneLabel);

        websiteView = (TextView) activity.findViewById(R.id.tvWebsite);
        websiteLabel = (TextView) activity.findViewById(R.id.tvWebsiteLabel);

        addressView = (TextView) activity.findViewById(R.id.tvAddress);
        addressLabel = (TextView) activity.findViewById(R.id.tvAddressLabel);

        imprintView = (TextView) activity.findViewById(R.id.tvImprint);
        imprintLabel = (TextView) activity.findViewById(R.id.tvImprintLabel);

        termsView = (TextView) activity.findViewById(R.id.tvTerms);
        termsLabel = (TextView) activity.findViewById(R.id.tvTermsLabel);

        activitiesLabel = (TextView) activity.findViewById(R.id.tvActivitiesLabel);
        usersLabel = (TextView) activity.findViewById(R.id.tvUsersLabel);

        activitiesGrid = (GridLayout) activity.findViewById(R.id.glActivities);
        usersGrid = (GridLayout) activity.findViewById(R.id.glUsers);
        eventsGrid = (GridLayout) activity.findViewById(R.id.glEvents);

        activitiesWrapper = activity.findViewById(R.id.activitiesWrapper);
        usersWrapper = activity.findViewById(R.id.usersWrapper);
        eventsWrapper = activity.findViewById(R.id.eventsWrapper);
    }
}

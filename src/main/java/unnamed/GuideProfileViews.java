/*
 * Binds the guide profile screen's views to fields once, for the screen code to fill. The
 * constructor installs the toolbar as support action bar and keeps the resulting ActionBar. It
 * then finds and casts each view by id in the given activity. Most fields are public; the toolbar
 * and the age, place, experience and association labels are package-private. The activity's
 * content view must be set before construction, or each lookup returns null.
 */
package unnamed;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.guideprofile.GuideProfileActivity;
import com.galvalin.guidefinder.android.views.AvailabilityButton;
import com.galvalin.guidefinder.android.views.GuideProfileButton;

public class GuideProfileViews {
    /**
     * This field is package-private; outside code reaches the bar through the public actionBar
     * field instead.
     */
    Toolbar toolbar;
    public ActionBar actionBar;
    public ProgressBar progressBar;

    public ImageView avatarImage;
    public ImageView backgroundImage;
    public ImageView blurredBackgroundImage;
    public ImageButton followButton;
    public ViewGroup placeContainer;
    public ViewGroup ageContainer;
    public ViewGroup experienceContainer;
    public ViewGroup associationContainer;
    public TextView nameText;
    public TextView followCountText;
    public TextView shortDescriptionText;
    TextView ageLabel;
    public TextView ageText;
    TextView placeLabel;
    public TextView placeText;
    TextView experienceLabel;
    public TextView experienceText;
    TextView associationLabel;
    public TextView associationText;
    public TextView qualificationsLabel;
    public TextView qualificationsText;
    public TextView aboutLabel;
    public TextView aboutText;
    public TextView offerLabel;
    public TextView offerText;
    public TextView dailyRateLabel;
    public TextView dailyRateText;
    public TextView websiteLabel;
    public TextView websiteText;
    public TextView imprintLabel;
    public TextView imprintText;
    public TextView partnerLabel;
    public TextView partnerText;
    public TextView activityLabel;
    public AvailabilityButton availabilityTomorrowButton;
    public AvailabilityButton availabilityDayAfterButton;
    public AvailabilityButton availabilityWeekendButton;
    public AvailabilityButton availabilityNextWeekendButton;
    public GuideProfileButton calendarButton;
    public GridLayout activityContainer;
    public RelativeLayout availabilityWrapper;

    public Button inviteButton;
    public RelativeLayout inviteWrapper;

    public GridLayout sponsorsContainer;
    public GridLayout eventsContainer;
    public View eventsWrapper;

    /**
     * A view whose class does not match its cast throws ClassCastException here, so changing a
     * view type in the layout means changing the cast too.
     */
    public GuideProfileViews(GuideProfileActivity act) {
        toolbar = (Toolbar) act.findViewById(R.id.toolbar);
        act.setSupportActionBar(toolbar);
        // This call must come after setSupportActionBar so that the returned bar is the one backed
        // by this toolbar.
        actionBar = act.getSupportActionBar();

        progressBar = (ProgressBar)act.findViewById(R.id.progressBar);

        avatarImage = (ImageView) act.findViewById(R.id.ivProfileImage);
        backgroundImage = (ImageView) act.findViewById(R.id.ivBackground);
        blurredBackgroundImage = (ImageView) act.findViewById(R.id.ivBackgroundBlur);

        followButton = (ImageButton) act.findViewById(R.id.ibtnFollow);

        // The four info containers are cast only to ViewGroup, so any layout class works for them
        // in the layout file.
        placeContainer = (ViewGroup)act.findViewById(R.id.placeContainer);
        ageContainer = (ViewGroup)act.findViewById(R.id.ageContainer);
        experienceContainer = (ViewGroup)act.findViewById(R.id.experienceContainer);
        associationContainer = (ViewGroup)act.findViewById(R.id.associationContainer);

        nameText = (TextView) act.findViewById(R.id.tvName);
        followCountText = (TextView) act.findViewById(R.id.tvFollowCount);
        shortDescriptionText = (TextView) act.findViewById(R.id.tvShortDescription);

        // Each package-private label is paired with a public value text, so only code in this
        // package can change these four label texts.
        ageLabel = (TextView) act.findViewById(R.id.tvAgeLabel);
        ageText = (TextView) act.findViewById(R.id.tvAge);

        placeLabel = (TextView) act.findViewById(R.id.tvPlaceLabel);
        placeText = (TextView) act.findViewById(R.id.tvPlace);

        experienceLabel = (TextView) act.findViewById(R.id.tvExperienceLabel);
        experienceText = (TextView) act.findViewById(R.id.tvExperience);

        associationLabel = (TextView) act.findViewById(R.id.tvAssociationLabel);
        associationText = (TextView) act.findViewById(R.id.tvAssociation);


        qualificationsLabel = (TextView)act.findViewById(R.id.tvQualificationsLabel);
        qualificationsText = (TextView)act.findViewById(R.id.tvQualifications);

        aboutLabel = (TextView) act.findViewById(R.id.tvAboutLabel);
        aboutText = (TextView) act.findViewById(R.id.tvAbout);

        offerLabel = (TextView) act.findViewById(R.id.tvOfferLabel);
        offerText = (TextView) act.findViewById(R.id.tvOffer);

        dailyRateLabel = (TextView) act.findViewById(R.id.tvDailyRateLabel);
        dailyRateText = (TextView) act.findViewById(R.id.tvDailyRate);

        websiteLabel = (TextView) act.findViewById(R.id.tvWebsiteLabel);
        websiteText = (TextView) act.findViewById(R.id.tvWebsite);

        imprintLabel = (TextView) act.findViewById(R.id.tvImprintLabel);
        imprintText = (TextView) act.findViewById(R.id.tvImprint);

        partnerLabel = (TextView) act.findViewById(R.id.tvPartnerLabel);
        partnerText = (TextView) act.findViewById(R.id.tvPartner);

        activityLabel = (TextView) act.findViewById(R.id.tvActivityLabel);
        activityContainer = (GridLayout) act.findViewById(R.id.activityContainer);

        // The field names and layout ids do not line up one for one. availabilityWeekendButton is
        // bound to btnAvailabilityNextWeekend, and availabilityNextWeekendButton to
        // btnAvailabilityNextNextWeekend. Code that sets these buttons goes by the field, so check
        // the id before relabeling either one.
        availabilityTomorrowButton = (AvailabilityButton)act.findViewById(R.id.btnAvailabilityTomorrow);
        availabilityDayAfterButton = (AvailabilityButton)act.findViewById(R.id.btnAvailabilityDayAfterTomorrow);
        availabilityWeekendButton = (AvailabilityButton)act.findViewById(R.id.btnAvailabilityNextWeekend);
        availabilityNextWeekendButton = (AvailabilityButton)act.findViewById(R.id.btnAvailabilityNextNextWeekend);
        // The calendar button is the custom GuideProfileButton, not an AvailabilityButton like the
        // four above.
        calendarButton = (GuideProfileButton)act.findViewById(R.id.gpBtnCalendar);
        availabilityWrapper = (RelativeLayout)act.findViewById(R.id.availabilityWrapper);

        inviteButton = (Button)act.findViewById(R.id.btnGuideInvite);
        inviteWrapper = (RelativeLayout)act.findViewById(R.id.inviteWrapper);

        sponsorsContainer = (GridLayout)act.findViewById(R.id.sponsorsContainer);
        // The events grid is found under the id glEvents, which does not match the field name.
        eventsContainer = (GridLayout)act.findViewById(R.id.glEvents);
        // The wrapper is kept as a plain View with no cast, so any view type fits, and callers get
        // only View methods such as setVisibility.
        eventsWrapper = act.findViewById(R.id.eventsWrapper);
    }
}

/*
 * Binds the event detail screen's views to fields once, so screen code can reach them without
 * repeated lookups. The constructor finds each view in the given activity and casts it to its
 * layout type. It also installs the toolbar as the support action bar and sizes the gallery from
 * the display width. It makes the two legal link texts react to taps. Most fields are public for
 * the screen to fill; the plain label fields and the three promotion buttons are package-private.
 */
package unnamed;

import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.event.EventActivity;
import com.galvalin.guidefinder.android.views.DoubleTextViewButtonHorizontal;
import com.galvalin.guidefinder.android.views.EventGallery;
import com.galvalin.guidefinder.android.views.FromToDateTextViewButton;
import com.galvalin.guidefinder.android.views.TripleImageViewButton;
import com.galvalin.guidefinder.android.views.ValueAddedPromotionButton;

public class EventActivityViews {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public EventGallery eventGallery;
    public TextView eventNameText;
    public FromToDateTextViewButton fromToDateButton;
    public TripleImageViewButton skillLevelButton;
    public DoubleTextViewButtonHorizontal selectPlacesButton;
    public TextView placeText;
    public TextView founderLabel;
    public TextView founderText;
    public TextView statusText;
    public TextView descriptionText;

    public GridLayout activityContainer;

    public GridLayout guidesContainer;
    /**
     * Fields with no access modifier, such as this label, are package-private, so only code in
     * package unnamed can reach them, unlike the public fields around them.
     */
    TextView guidesLabel;
    TextView activityLabel;

    public ImageView guideProfileImage;

    public GridLayout participantsContainer;
    TextView participantsLabel;
    public TextView placesFreeLabel;

    public TextView guidesInfoLabel;

    public GridLayout sponsorsContainer;
    TextView sponsorsLabel;

    public LinearLayout activitiesWrapper;
    public LinearLayout guidesWrapper;
    public LinearLayout participantsWrapper;

    public LinearLayout sponsorsWrapper;

    public LinearLayout externalWebsitesWrapper;
    TextView websitesLabel;
    public GridLayout websitesContainer;
    public LinearLayout applicantsWrapper;
    public GridLayout applicantsContainer;
    TextView applicantsLabel;

    public LinearLayout legalInfoWrapper;
    public TextView legalInfoText;
    public TextView legalInfoEntityName;
    public TextView legalInfoTermsLink;
    public TextView legalInfoImprintLink;

    public TextView actionButtonHintText;
    public Button participateButton;
    public Button sendMessageButton;
    public ImageButton followButton;
    public TextView followCountText;

    public LinearLayout valueAddedPromotionsWrapper;
    /**
     * The three promotion buttons are package-private, while their wrapper is public, so code
     * outside this package can only show or hide the whole row.
     */
    ValueAddedPromotionButton accommodationPromotionButton;
    ValueAddedPromotionButton gearPromotionButton;
    ValueAddedPromotionButton insurancePromotionButton;

    /**
     * The activity's content view must already be set: each findViewById returns null when the
     * layout lacks the id. A null gallery or link view then throws NullPointerException below. A
     * view whose class differs from its cast throws ClassCastException, so a layout change can
     * break this constructor.
     */
    public EventActivityViews(EventActivity act) {
        toolbar = (Toolbar) act.findViewById(R.id.toolbar);
        // Installs this toolbar as the activity's support action bar, so later action bar calls on
        // the activity work through it.
        act.setSupportActionBar(toolbar);

        progressBar = (ProgressBar) act.findViewById(R.id.progressBar);
        eventGallery = (EventGallery) act.findViewById(R.id.egEventGallery);
        // Fills the metrics from the default display so that the gallery width can match the full
        // screen width in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // The height is three quarters of the width, with the integer division done first. For
        // 1080 px, 1080 / 4 = 270 and 270 * 3 = 810. For 1082 px, 1082 / 4 is also 270, giving 810
        // again, so the remainder is dropped. These new RelativeLayout params replace any the
        // layout file set, so XML margins or rules on the gallery no longer apply.
        eventGallery.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 4 * 3));
        eventNameText = (TextView) act.findViewById(R.id.etEventName);
        fromToDateButton = (FromToDateTextViewButton) act.findViewById(R.id.btnFromToDate);
        skillLevelButton = (TripleImageViewButton) act.findViewById(R.id.btnSkillLevel);
        selectPlacesButton = (DoubleTextViewButtonHorizontal) act.findViewById(R.id.btnSelectPlaces);
        placeText = (TextView) act.findViewById(R.id.tvPlace);
        founderLabel = (TextView) act.findViewById(R.id.tvFounderLabel);
        founderText = (TextView) act.findViewById(R.id.tvFounder);
        statusText = (TextView) act.findViewById(R.id.tvStatus);
        descriptionText = (TextView) act.findViewById(R.id.tvDescription);

        activityContainer = (GridLayout) act.findViewById(R.id.activityContainer);

        guidesContainer = (GridLayout) act.findViewById(R.id.guidesContainer);
        guidesLabel = (TextView) act.findViewById(R.id.tvGuidesLabel);
        activityLabel = (TextView) act.findViewById(R.id.tvActivityLabel);
        guideProfileImage = (ImageView) act.findViewById(R.id.ivGuideProfileImage);

        participantsContainer = (GridLayout) act.findViewById(R.id.participantsContainer);
        participantsLabel = (TextView) act.findViewById(R.id.tvParticipantsLabel);
        placesFreeLabel = (TextView) act.findViewById(R.id.tvPlacesFreeLabel);
        guidesInfoLabel = (TextView) act.findViewById(R.id.tvGuidesInfoLabel);

        sponsorsContainer = (GridLayout) act.findViewById(R.id.sponsorsContainer);
        sponsorsLabel = (TextView) act.findViewById(R.id.tvSponsorsLabel);

        activitiesWrapper = (LinearLayout) act.findViewById(R.id.activitiesWrapper);
        guidesWrapper = (LinearLayout) act.findViewById(R.id.guidesWrapper);
        participantsWrapper = (LinearLayout) act.findViewById(R.id.participantsWrapper);
        sponsorsWrapper = (LinearLayout) act.findViewById(R.id.sponsorsWrapper);
        externalWebsitesWrapper = (LinearLayout) act.findViewById(R.id.externalWebsitesWrapper);
        websitesLabel = (TextView) act.findViewById(R.id.tvWebsitesLabel);
        websitesContainer = (GridLayout) act.findViewById(R.id.websitesContainer);

        applicantsWrapper = (LinearLayout) act.findViewById(R.id.applicantsWrapper);
        applicantsContainer = (GridLayout) act.findViewById(R.id.applicantsContainer);
        applicantsLabel = (TextView) act.findViewById(R.id.tvApplicantsLabel);

        legalInfoWrapper = (LinearLayout) act.findViewById(R.id.legalInfoWrapper);
        legalInfoText = (TextView) act.findViewById(R.id.tvlegalInfoText);
        legalInfoEntityName = (TextView) act.findViewById(R.id.tvlegalInfoEntityName);

        legalInfoTermsLink = (TextView) act.findViewById(R.id.tvlegalInfoTermsLink);
        // LinkMovementMethod sends taps on link spans in the text to those links. Without it, the
        // links would be drawn but would not react. The imprint link below gets the same
        // treatment.
        legalInfoTermsLink.setMovementMethod(LinkMovementMethod.getInstance());
        legalInfoImprintLink = (TextView) act.findViewById(R.id.tvlegalInfoImprintLink);
        legalInfoImprintLink.setMovementMethod(LinkMovementMethod.getInstance());

        actionButtonHintText = (TextView) act.findViewById(R.id.tvEventActionButtonHintText);
        participateButton = (Button) act.findViewById(R.id.btnParticipateOnEvent);
        sendMessageButton = (Button) act.findViewById(R.id.btnSendMessage);

        followButton = (ImageButton) act.findViewById(R.id.ibtnFollow);
        followCountText = (TextView) act.findViewById(R.id.tvFollowCount);

        // Each promotion button is cast to the custom ValueAddedPromotionButton, so the layout
        // must use that class for all three ids.
        valueAddedPromotionsWrapper = (LinearLayout) act.findViewById(R.id.valueAddedPromotionsWrapper);
        accommodationPromotionButton = (ValueAddedPromotionButton) act.findViewById(R.id.btnValueAddedPromotionAccommodation);
        gearPromotionButton = (ValueAddedPromotionButton) act.findViewById(R.id.btnValueAddedPromotionGear);
        insurancePromotionButton = (ValueAddedPromotionButton) act.findViewById(R.id.btnValueAddedPromotionInsurance);
    }
}

/*
 * Holds the event edit screen's widgets, looked up once by id from the activity. They include text
 * inputs for name, message, hashtags, person count and five external websites, and custom buttons
 * for places, activities, location, date range and skill level. There are also toggles for private
 * and offer events, overlay panels for the activity and person-count pickers, and the guide and
 * participant grids. The activity reads and fills the fields directly, so it must build this
 * holder after setting its layout. A missing id leaves its field null; a widget of the wrong type
 * throws ClassCastException here.
 */
package unnamed;

import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.event.EventEditActivity;
import com.galvalin.guidefinder.android.views.ChooseButton;
import com.galvalin.guidefinder.android.views.DoubleTextViewButtonHorizontal;
import com.galvalin.guidefinder.android.views.EventGallery;
import com.galvalin.guidefinder.android.views.FromToDateTextViewButton;
import com.galvalin.guidefinder.android.views.TripleImageViewButton;
import com.galvalin.guidefinder.android.views.toggle.ToggleLayout;

public class EventEditViews {

    public Toolbar toolbar;
    public TextView hintText;
    public DoubleTextViewButtonHorizontal placesButton;
    public ToggleLayout activitiesContainer;
    public Button applyButton;
    public Button activitiesApplyButton;
    public ChooseButton activitiesButton;
    public ChooseButton locationButton;
    public EditText hashtagsInput;
    public EditText message;
    /**
     * An AutoCompleteTextView, so the activity can attach suggestions to the name input.
     */
    public AutoCompleteTextView eventName;
    public EditText personCountInput;
    public Button personCountApplyButton;
    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public EventGallery gallery;
    public FromToDateTextViewButton dateButton;
    public TripleImageViewButton skillLevelButton;
    /**
     * Package-private like the two labels further down, so only code in this package can reach it.
     */
    TextView privateToggleLabel;
    public ToggleButton privateSwitch;
    public TextView locationLabel;

    public RelativeLayout activitiesOverlay;
    public RelativeLayout personCountOverlay;

    public LinearLayout guidesWrapper;
    public LinearLayout participantsWrapper;
    TextView guidesLabel;
    TextView participantsLabel;
    public TextView placesFreeLabel;
    /**
     * These are the support-library GridLayout, so the layout must use that class and not the
     * framework one, or the cast fails.
     */
    public GridLayout guidesContainer;
    public GridLayout participantsGrid;

    /**
     * Five separate fields, each with its own id, rather than an array; code that handles all of
     * them has to name each one.
     */
    public EditText externalWebSite1;
    public EditText externalWebSite2;
    public EditText externalWebSite3;
    public EditText externalWebSite4;
    public EditText externalWebSite5;

    public ToggleButton offerToggle;
    public RelativeLayout offerWrapper;

    public EventEditViews(EventEditActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        hintText = (TextView) activity.findViewById(R.id.tvEventCreateHintText);
        placesButton = (DoubleTextViewButtonHorizontal) activity.findViewById(R.id.btnSelectPlaces);
        // Uses the same activityContainer id as the booking edit screen, but in this activity's
        // own layout.
        activitiesContainer = (ToggleLayout) activity.findViewById(R.id.activityContainer);
        applyButton = (Button) activity.findViewById(R.id.btnApply);
        activitiesApplyButton = (Button) activity.findViewById(R.id.btnActivitiesApply);
        activitiesButton = (ChooseButton) activity.findViewById(R.id.btnActivitiesSelect);
        locationButton = (ChooseButton) activity.findViewById(R.id.btnLocation);
        hashtagsInput = (EditText) activity.findViewById(R.id.etHashtags);
        message = (EditText) activity.findViewById(R.id.etMessage);
        eventName = (AutoCompleteTextView) activity.findViewById(R.id.etEventName);
        personCountInput = (EditText) activity.findViewById(R.id.etPersonCount);
        personCountApplyButton = (Button) activity.findViewById(R.id.btnPersonCountApply);
        increaseButton = (ImageButton) activity.findViewById(R.id.ibtnIncrease);
        decreaseButton = (ImageButton) activity.findViewById(R.id.ibtnDecrease);
        // EventGallery, ChooseButton and the multi-view buttons are custom view classes, so the
        // layout must declare those exact types.
        gallery = (EventGallery) activity.findViewById(R.id.egEventGallery);
        dateButton = (FromToDateTextViewButton) activity.findViewById(R.id.btnFromToDate);
        skillLevelButton = (TripleImageViewButton) activity.findViewById(R.id.btnSkillLevel);
        privateToggleLabel = (TextView) activity.findViewById(R.id.privateEventToggleLabel);
        privateSwitch = (ToggleButton) activity.findViewById(R.id.privateEventToggle);
        locationLabel = (TextView) activity.findViewById(R.id.tvLocationLabel);
        // The two overlays are separate RelativeLayouts that the activity can show or hide
        // independently.
        activitiesOverlay = (RelativeLayout) activity.findViewById(R.id.transparentOverlayActivitySelector);
        personCountOverlay = (RelativeLayout) activity.findViewById(R.id.transparentOverlayPersonCount);

        guidesWrapper = (LinearLayout) activity.findViewById(R.id.guidesWrapper);
        participantsWrapper = (LinearLayout) activity.findViewById(R.id.participantsWrapper);
        guidesLabel = (TextView) activity.findViewById(R.id.tvGuidesLabel);
        participantsLabel = (TextView) activity.findViewById(R.id.tvParticipantsLabel);
        placesFreeLabel = (TextView) activity.findViewById(R.id.tvPlacesFreeLabel);
        guidesContainer = (GridLayout) activity.findViewById(R.id.guidesContainer);
        // The field is named participantsGrid but reads the participantsContainer id.
        participantsGrid = (GridLayout) activity.findViewById(R.id.participantsContainer);

        externalWebSite1 = (EditText) activity.findViewById(R.id.etExternalWebSite1);
        externalWebSite2 = (EditText) activity.findViewById(R.id.etExternalWebSite2);
        externalWebSite3 = (EditText) activity.findViewById(R.id.etExternalWebSite3);
        externalWebSite4 = (EditText) activity.findViewById(R.id.etExternalWebSite4);
        externalWebSite5 = (EditText) activity.findViewById(R.id.etExternalWebSite5);

        offerToggle = (ToggleButton) activity.findViewById(R.id.offerEventToggle);
        offerWrapper = (RelativeLayout) activity.findViewById(R.id.offerWrapper);
    }
}

/*
 * Holds references to the search drawer's controls: the search mode toggles, location and date
 * buttons, availability, skill level and event type toggles, the event places seek bar with its
 * text, and the apply button. Every lookup runs under the view passed in, which must contain the
 * drawer layout with both the guideFinderOptions and eventFinderOptions sections. A missing id
 * leaves its field null rather than failing here. The fields are package-private, so only classes
 * in this package read them.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.views.DoubleTextViewButton;
import com.galvalin.guidefinder.android.views.toggle.AvailabilityToggleButton;
import com.galvalin.guidefinder.android.views.toggle.GFToggleButton;
import com.galvalin.guidefinder.android.views.toggle.ToggleLayout;

public class SearchViews {
    /**
     * The view passed in may be the drawer itself or an ancestor of it, since findViewById also
     * matches the view it is called on.
     */
    SlidingDrawer searchDrawer;
    View handle;
    GFToggleButton findGuideToggle;
    GFToggleButton findEventToggle;
    ImageButton userLocationButton;
    DoubleTextViewButton locationButton;
    DoubleTextViewButton dateStartButton;
    DoubleTextViewButton dateEndButton;
    AvailabilityToggleButton availableToggle;
    AvailabilityToggleButton notAvailableToggle;
    AvailabilityToggleButton unknownToggle;
    SeekBar eventPlacesSeekBar;
    TextView eventPlacesText;

    ToggleLayout activityContainer;
    ToggleLayout availabilityContainer;

    RelativeLayout guideFinderOptions;
    RelativeLayout eventFinderOptions;
    /**
     * The skill level and event type options reuse AvailabilityToggleButton rather than a class of
     * their own.
     */
    AvailabilityToggleButton skillBeginnerToggle;
    AvailabilityToggleButton skillAdvancedToggle;
    AvailabilityToggleButton skillExpertToggle;
    ToggleLayout eventSkillContainer;
    Button applyButton;
    AvailabilityToggleButton commercialToggle;
    AvailabilityToggleButton nonCommercialToggle;
    ToggleLayout eventTypeContainer;

    /**
     * Each cast is checked at runtime, so an id that names a different widget class throws
     * ClassCastException here, pointing straight at the mismatched id.
     */
    public SearchViews(View view) {
        searchDrawer = (SlidingDrawer) view.findViewById(R.id.searchDrawer);
        handle = view.findViewById(R.id.handle);
        findGuideToggle = (GFToggleButton) view.findViewById(R.id.ibSearchModeFindGuide);
        findEventToggle = (GFToggleButton) view.findViewById(R.id.ibSearchModeFindEvent);
        userLocationButton = (ImageButton) view.findViewById(R.id.ibtnUserLocation);
        locationButton = (DoubleTextViewButton) view.findViewById(R.id.btnSearchLocation);
        dateStartButton = (DoubleTextViewButton) view.findViewById(R.id.btnDateStart);
        dateEndButton = (DoubleTextViewButton) view.findViewById(R.id.btnDateEnd);
        availableToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnAvailable);
        notAvailableToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnNotAvailable);
        unknownToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnUnknown);
        eventPlacesSeekBar = (SeekBar) view.findViewById(R.id.sbEventPlaces);
        eventPlacesText = (TextView) view.findViewById(R.id.tvEventPlaces);
        activityContainer = (ToggleLayout) view.findViewById(R.id.activityContainer);
        availabilityContainer = (ToggleLayout) view.findViewById(R.id.availabilityContainer);
        guideFinderOptions = (RelativeLayout) view.findViewById(R.id.guideFinderOptions);
        eventFinderOptions = (RelativeLayout) view.findViewById(R.id.eventFinderOptions);
        skillBeginnerToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnSkillLevelBeginner);
        skillAdvancedToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnSkillLevelAdvanced);
        skillExpertToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnSkillLevelExpert);
        eventSkillContainer = (ToggleLayout) view.findViewById(R.id.eventSkillLevelButtonContainer);
        applyButton = (Button) view.findViewById(R.id.btnApply);
        commercialToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnEventTypeCommercial);
        nonCommercialToggle = (AvailabilityToggleButton) view.findViewById(R.id.btnEventTypeNonCommercial);
        eventTypeContainer = (ToggleLayout) view.findViewById(R.id.eventTypeButtonContainer);
    }
}

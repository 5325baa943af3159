/*
 * Keeps one shared search state for the guide and event search drawer and runs the searches it
 * describes. init builds the activity toggle grid from the loaded start info, and onStart binds
 * the drawer's views to the current screen. onStart then restores or creates the Criteria, applies
 * any pending mode, event, forecast or refresh, and syncs the views from the criteria. Changes
 * made in the drawer are written into the criteria, whose change callback refreshes the views and
 * enables Apply. search cancels earlier requests and fires one request per active mode, guide
 * availability in slot 0 and events in slot 1. addResults merges the answers into one shared list
 * for the SearchListener, and onSaveState and onStop park or detach the singleton when a screen
 * goes away.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.AvailabilityResponse;
import com.galvalin.guidefinder.android.models.CumulatedAvailability;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.StartInfo;
import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.models.interfaces.OnPropertyChangeListener;
import com.galvalin.guidefinder.android.screens.list.ListActivity;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.map.models.Criteria;
import com.galvalin.guidefinder.android.screens.placeautocomplete.PlaceAutocompleteActivity;
import com.galvalin.guidefinder.android.views.toggle.ActivityToggleButton;
import com.galvalin.guidefinder.android.views.toggle.ToggleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the seek bar, criteria-change and location callbacks itself, so the one shared
 * instance is the listener for all three; because the instance outlives screens, onStart replaces
 * context, views and listener each time.
 */
public class SearchController implements SeekBar.OnSeekBarChangeListener, OnPropertyChangeListener, LocationHelper.OnLocationListener {
    private static final String logTag = SearchController.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process; the check-then-create is
     * not synchronized, so callers are expected to use it from one thread.
     */
    private static SearchController instance;
    /**
     * Set in onStart and cleared in onStop only when the stopping context is the same one, so a
     * screen that already took over is not cut off by the previous screen's stop.
     */
    private Context context;
    private SearchViews views;

    private SearchListener listener;
    private Criteria criteria;
    /**
     * Holds the drawer-open flag and the parceled criteria from onSaveState until the next onStart
     * reads them in restoreState; init drops it when asked to remove state.
     */
    private Bundle savedState;

    private LocationHelper locationHelper;

    /**
     * Index 0 is the guide availability request and index 1 the event request, the same indices
     * used by requestIds, by the addResults slot argument and by the active-mode flags from
     * Criteria.
     */
    private boolean[] resultReceived = new boolean[2];
    /**
     * Ids returned by the request client so cancelRequests can cancel calls still in flight;
     * addResults nulls a slot once its answer has been taken.
     */
    private String[] requestIds = new String[2];
    /**
     * Filled and sorted in init from the start info; resetCriteria, applyForecast, updateViews and
     * trackSearch iterate it, so they expect init to have run first.
     */
    List<SportActivity> activities;
    private StartScreenManager dataStore;
    private GuideApiClient requestManager;

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Logger.log(logTag, String.format("new start date [%d, %d, %d]", year, monthOfYear, dayOfMonth));
            // DatePicker months are zero-based while Joda months start at 1, hence the +1; picking
            // March gives monthOfYear 2 and a DateTime in month 3 at midnight.
            DateTime dtNewStart = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
            // Criteria decides whether the date is acceptable; on false the old date stays and
            // only a toast is shown.
            if (!criteria.setDateFrom(dtNewStart)) {
                Toast.makeText(context, R.string.event_start_date_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Logger.log(logTag, String.format("new end date [%d, %d, %d]", year, monthOfYear, dayOfMonth));
            DateTime dtNewEnd = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
            // Same rule as the start date: a rejected end date leaves the previous one in place.
            if (!criteria.setDateTo(dtNewEnd)) {
                Toast.makeText(context, R.string.event_end_date_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public interface SearchListener {
        void onSearchStarted(Criteria criteria, boolean facebookRequired);
        void onSearchCriteria(Criteria criteria);
        void onResultsReady(List<ObjectWithLocation> results);
        void onSearchReset();
        void onDrawerOpen();
        void onDrawerClose();
    }

    /**
     * Single click handler for every drawer button, dispatched on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDateStart:
                    DateTime dtStart = criteria.getDateFrom();
                    // The Joda month is made zero-based again for the picker, the reverse of the
                    // +1 in the date listeners.
                    new DatePickerDialog(context, startDateListener, dtStart.getYear(),
                            dtStart.getMonthOfYear() - 1, dtStart.getDayOfMonth()).show();
                    break;
                case R.id.btnDateEnd:
                    DateTime dtEnd = criteria.getDateTo();
                    new DatePickerDialog(context, endDateListener, dtEnd.getYear(),
                            dtEnd.getMonthOfYear() - 1, dtEnd.getDayOfMonth()).show();
                    break;
                case R.id.btnApply:
                    AppHelper.getInstance(context).submitEvent("Search Guide Filter", "Click", "Start Search");
                    // Apply is disabled and the criteria's changed flag cleared before the search;
                    // any later change re-enables both through onCriteriaChanged.
                    setApplyEnabled(false);
                    views.searchDrawer.animateClose();
                    search(listener);
                    break;
                case R.id.ibSearchModeFindGuide:
                    // A false return means the mode could not be switched off, so the toggle is
                    // re-checked to keep showing the criteria's state rather than the tap.
                    if (!criteria.toggleMode(0)) {
                        views.findGuideToggle.setChecked(true);
                    }
                    break;
                case R.id.ibSearchModeFindEvent:
                	// Same handling for the event mode: if the criteria refuse the toggle, the
                	// button is put back to checked.
                	if (!criteria.toggleMode(1)) {
                		views.findEventToggle.setChecked(true);
                	}
                    break;
                case R.id.ibtnUserLocation:
                    // The position arrives later through onLocation, which writes the coordinates
                    // into the criteria with no place name.
                    locationHelper.requestLocation(context);
                    break;
                case R.id.btnSearchLocation:
                    Intent mapIntent = new Intent(context,
                            PlaceAutocompleteActivity.class);
                    // Only a MapActivity or ListActivity host can open the place picker; any other
                    // context makes this button do nothing. The answer is delivered to that
                    // activity's result callback under request code 1010.
                    if(context instanceof MapActivity) 
                    	((MapActivity) context).startActivityForResult(mapIntent, 1010);
                    else if(context instanceof ListActivity)
                    	((ListActivity) context).startActivityForResult(mapIntent, 1010);
                	
                    break;
            }
        }
    };

    private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
        @Override
        public void onDrawerOpened() {
            // Relies on onStart having set the listener before the drawer can open or close.
            listener.onDrawerOpen();
        }
    };

    private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
        @Override
        public void onDrawerClosed() {
            listener.onDrawerClose();
        }
    };

    /**
     * Rebuilds the whole skill list from the three toggles on any change, so the criteria hold
     * exactly the checked levels as enum ordinals; Beginner and Expert checked gives the ordinals
     * of BEGINNER and EXPERT only.
     */
    ToggleLayout.OnLayoutToggleListener skillListener = new ToggleLayout.OnLayoutToggleListener() {

        @Override
        public void onToggled() {
            List<Integer> currentSkills = new ArrayList<Integer>();
            if(views.skillBeginnerToggle.isChecked())
                currentSkills.add(SportActivity.SkillLevelType.BEGINNER.ordinal());
            if(views.skillAdvancedToggle.isChecked())
                currentSkills.add(SportActivity.SkillLevelType.ADVANCED.ordinal());
            if(views.skillExpertToggle.isChecked())
                currentSkills.add(SportActivity.SkillLevelType.EXPERT.ordinal());

            criteria.setSkillLevels(currentSkills);
        }
    };

    /**
     * Same rebuild for event types: the criteria receive the ordinals of whichever of the two type
     * toggles are checked, possibly none.
     */
    ToggleLayout.OnLayoutToggleListener typeListener = new ToggleLayout.OnLayoutToggleListener() {

        @Override
        public void onToggled() {
            List<Integer> currentTypes = new ArrayList<Integer>();
            if(views.nonCommercialToggle.isChecked())
                currentTypes.add(Event.Type.NONCOMMERCIAL.ordinal());
            if(views.commercialToggle.isChecked())
                currentTypes.add(Event.Type.COMMERCIAL.ordinal());

            criteria.setEventTypes(currentTypes);
        }
    };
    
    /**
     * Same rebuild for the three availability toggles, stored as GuideProfile.Availability
     * ordinals.
     */
    ToggleLayout.OnLayoutToggleListener availabilityListener = new ToggleLayout.OnLayoutToggleListener() {

        @Override
        public void onToggled() {
            List<Integer> currentValues = new ArrayList<Integer>();
            if(views.availableToggle.isChecked())
                currentValues.add(GuideProfile.Availability.Available.ordinal());
            if(views.notAvailableToggle.isChecked())
                currentValues.add(GuideProfile.Availability.NotAvailable.ordinal());
            if(views.unknownToggle.isChecked())
                currentValues.add(GuideProfile.Availability.Unknown.ordinal());

            criteria.setAvailabilities(currentValues);
        }
    };

    /**
     * Walks every activity in the start info and finds its button by the Long id tag set in init,
     * so it expects a button to exist for each activity in that list.
     */
    ToggleLayout.OnLayoutToggleListener activityListener = new ToggleLayout.OnLayoutToggleListener() {

        @Override
        public void onToggled() {
            List<Long> currentActivityIds = new ArrayList<Long>();
            StartInfo startInfo = dataStore.getStartInfoLoader().getData();
            for(SportActivity sport : startInfo.getActivities()) {
                ActivityToggleButton button = (ActivityToggleButton) views.activityContainer.findViewWithTag(sport.getId());
                if(button.isChecked()) {
                    currentActivityIds.add(sport.getId());
                } else {
                    currentActivityIds.remove(Long.valueOf(sport.getId()));
                }
            }

            criteria.setActivityIds(currentActivityIds);
        }
    };

    /**
     * Label format for the date buttons: day and month padded to two digits and a four-digit year,
     * joined by dots, as in dd.MM.yyyy.
     */
    private DateTimeFormatter dateFormat = new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(".").appendMonthOfYear(2).appendLiteral(".").appendYear(4, 4).toFormatter();

    /**
     * Shared accumulator for both request types; cancelRequests empties it in place and
     * onResultsReady receives this same list object, so a listener that keeps it sees later
     * additions and clears.
     */
    private List<ObjectWithLocation> results = new ArrayList<ObjectWithLocation>();
    /**
     * The pending fields hold requests from other screens until the next onStart applies them,
     * with -1 and null meaning nothing is pending. They are applied in the order mode, event,
     * forecast, refresh, so a pending refresh replaces whatever the others set.
     */
    private int pendingMode = -1;
    private Event pendingEvent = null;
    private ForecastResponse.ForecastItem pendingForecast = null;
    private boolean pendingRefresh = false;

    private SearchController() {
    	
    }

    /**
     * Returns the process-wide controller; the same object, with its criteria and pending values,
     * is shared by every screen that calls this.
     */
    public static SearchController getInstance() {
    	if(instance == null)
    		instance = new SearchController();
        return instance;
    }
    
    /**
     * Builds new criteria through createCriteria, then narrows them. It sets zero free slots, a
     * one-month window from the default date, all three skill levels, all activities except ids 12
     * and 15, and non-commercial events only, and finally toggles the event mode. It reads context
     * and activities, so it needs init and onStart to have run.
     */
    public void resetCriteria(int mode, boolean fromFacebook)
    {
        createCriteria(mode, fromFacebook);
    	criteria.setFreeSlots(0);
        criteria.setDateFrom(Criteria.createDefault());
        criteria.setDateTo(Criteria.createDefault().plusMonths(1));
        // Uses the same fixed default coordinates as createCriteria, which updateLocationLabel
        // recognises as no location chosen.
        criteria.setLocation(47.267339, 11.473257, context.getString(R.string.search_no_location));

        List<Integer> currentValues = new ArrayList<Integer>();
        currentValues.add(SportActivity.SkillLevelType.BEGINNER.ordinal());
        currentValues.add(SportActivity.SkillLevelType.ADVANCED.ordinal());
        currentValues.add(SportActivity.SkillLevelType.EXPERT.ordinal());
        criteria.setSkillLevels(currentValues);

        List<Long> currentActivityIds = new ArrayList<Long>();
        for(SportActivity sport : activities) {
            if(sport.getId() != 12 && sport.getId() != 15)
                currentActivityIds.add(sport.getId());
        }
        criteria.setActivityIds(currentActivityIds);

        List<Integer> currentTypes = Collections.singletonList(Event.Type.NONCOMMERCIAL.ordinal());
        criteria.setEventTypes(currentTypes);

        // Toggles the event mode on criteria that createCriteria has just set up with the given
        // mode.
        criteria.toggleMode(1);
    }
    
    /**
     * Replaces the criteria with a new object that selects every activity (an empty list if
     * activities is still null), all three availabilities, all skill levels, both event types and
     * the default coordinates. It also stores the Facebook flag and applies the mode if
     * setCriteriaMode accepts it. The new object has no property listener yet; onStart and refresh
     * attach one afterwards.
     */
    private void createCriteria(int mode, boolean fromFacebook)
    {
    	criteria = new Criteria();
        List<Long> currentActivityIds = new ArrayList<Long>();
        // Default: all activities
        if(activities != null)
        {
        	for(SportActivity sport : activities)
        	{
        		currentActivityIds.add(sport.getId());
        	}
        }
        criteria.setActivityIds(currentActivityIds);

        List<Integer> currentValues = new ArrayList<Integer>();
        currentValues.add(GuideProfile.Availability.Available.ordinal());
        currentValues.add(GuideProfile.Availability.NotAvailable.ordinal());
        currentValues.add(GuideProfile.Availability.Unknown.ordinal());
        criteria.setAvailabilities(currentValues);

        currentValues = new ArrayList<Integer>();
        currentValues.add(SportActivity.SkillLevelType.BEGINNER.ordinal());
        currentValues.add(SportActivity.SkillLevelType.ADVANCED.ordinal());
        currentValues.add(SportActivity.SkillLevelType.EXPERT.ordinal());
        criteria.setSkillLevels(currentValues);

        currentValues = new ArrayList<Integer>();
        currentValues.add(Event.Type.NONCOMMERCIAL.ordinal());
        currentValues.add(Event.Type.COMMERCIAL.ordinal());
        criteria.setEventTypes(currentValues);

        // updateLocationLabel compares against this exact coordinate pair to show the no-location
        // text, so both places must use the same values.
        criteria.setLocation(47.267339, 11.473257, context.getString(R.string.search_no_location));
        criteria.setFromFacebook(fromFacebook);
        setCriteriaMode(mode);
    	
    }

    /**
     * Keeps the criteria's changed flag and the Apply button's enabled state in step.
     */
    private void setApplyEnabled(boolean isEnable) {
        criteria.setChanged(isEnable);
        views.applyButton.setEnabled(isEnable);
    }

    public void setPendingMode(int mode) {
        pendingMode = mode;
    }

    public void setPendingEvent(Event ev) {
        pendingEvent = ev;
    }

    public void setPendingForecast(ForecastResponse.ForecastItem forecast) {
        pendingForecast = forecast;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    /**
     * Only modes 0, 1 and 3 are accepted; any other value, such as 2 or -1, leaves the current
     * mode untouched.
     */
    public void setCriteriaMode(int mode) {
        if ((mode <= 1 && mode >= 0) || mode == 3)
            criteria.setMode(mode);
    }

    /**
     * Must run before onStart, which uses the location helper created here. It expects the start
     * info loader to already hold data. It tags the fixed toggles with ordinal strings and
     * rebuilds the activity grid from scratch.
     */
    public void init(Context context, View parent, boolean doRemoveState) {
        Logger.log(logTag, "search INIT");
        if(doRemoveState)
            savedState = null;

        locationHelper = new LocationHelper(context);
        views = new SearchViews(parent);
        dataStore = StartScreenManager.getInstance(context
                .getApplicationContext());
        requestManager = GuideApiClient.getInstance(context);
        
        StartInfo startInfo = dataStore.getStartInfoLoader().getData();
        activities = startInfo.getActivities();
        // The fixed toggles are tagged with ordinals as strings, while the activity buttons below
        // carry Long ids; the findViewWithTag lookups elsewhere all use the Long ids.
        views.availableToggle.setTag(""+GuideProfile.Availability.Available.ordinal());
        views.notAvailableToggle.setTag(""+GuideProfile.Availability.NotAvailable.ordinal());
        views.unknownToggle.setTag(""+GuideProfile.Availability.Unknown.ordinal());
        
        views.skillBeginnerToggle.setTag(""+SportActivity.SkillLevelType.BEGINNER.ordinal());
        views.skillAdvancedToggle.setTag(""+SportActivity.SkillLevelType.ADVANCED.ordinal());
        views.skillExpertToggle.setTag(""+SportActivity.SkillLevelType.EXPERT.ordinal());
        
        views.commercialToggle.setTag(""+Event.Type.COMMERCIAL.ordinal());
        views.nonCommercialToggle.setTag(""+Event.Type.NONCOMMERCIAL.ordinal());

        // Clearing first keeps a repeated init from stacking a second copy of the rows.
        views.activityContainer.removeAllViews();

        // Sorting uses SportActivity's natural order, and it sorts the shared list in place, so
        // the grid and later iterations over activities see the same order.
        Collections.sort(activities);

        LinearLayout rowLayout = null;
        for(int i = 0; i < activities.size(); i++) {
            // A new horizontal row starts at every third activity, so seven activities give rows
            // of 3, 3 and 1.
            if(i % 3 == 0) {
                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                views.activityContainer.addView(rowLayout);
            }

            // rowLayout is assigned when i is 0, so this only guards the initial null.
            if(rowLayout != null) {
                SportActivity sport = activities.get(i);

                ActivityToggleButton ibtnActivity = new ActivityToggleButton(context, null);
                ibtnActivity.setTag(sport.getId());
                ibtnActivity.setText(sport.getName());
                ibtnActivity.loadIcon(sport.getId(), sport.getIconImage());
                ibtnActivity.setChecked(false);
                ibtnActivity.setOnParentToggleListener(views.activityContainer);
                // Zero width with weight 1 makes every button take an equal share of its row; the
                // margins are raw pixels, 4 on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.leftMargin =  4;
                params.topMargin =  4;
                params.rightMargin =  4;
                params.bottomMargin =  4;
                ibtnActivity.setLayoutParams(params);
                rowLayout.addView(ibtnActivity);
            }
        }

        // fill the last row with empty views for correct padding
        int missingIcons = 3 - (activities.size() % 3);
        // Pads the last row with weighted spacers so its buttons keep a third of the width. With
        // seven activities, 7 % 3 is 1 and missingIcons is 2, so two spacers are added. Six
        // activities give missingIcons 3 and nothing is added, and an empty list also gives 3 with
        // a null row.
        if(missingIcons > 0 && missingIcons != 3 && rowLayout != null) {
            for(int i = 0; i < missingIcons; i++) {
                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                rowLayout.addView(view);
            }
        }
    }

    /**
     * Rebuilds the criteria only when the Facebook flag differs, which discards any edits made to
     * the current criteria.
     */
    public void updateCriteria(int searchCriteriaMode, boolean fromFacebook)
    {
    	if(criteria.isFromFacebook() != fromFacebook)
    		createCriteria(searchCriteriaMode, fromFacebook);
    }
    
    
    /**
     * Presets the search for a forecast spot. It selects only activities with ids 1, 2 or 3 that
     * exist in the list, accepts Available and Unknown guides, and uses a window from the default
     * date to two days later. The location is the forecast's position, named as region followed by
     * spot name.
     */
    private void applyForecast(ForecastResponse.ForecastItem forecast) {
        List<Long> currentActivityIds = new ArrayList<Long>();
        for(SportActivity sport : activities) {
            if(sport.getId() == 1 || sport.getId() == 2 || sport.getId() == 3)
                currentActivityIds.add(sport.getId());
        }
        criteria.setActivityIds(currentActivityIds);

        List<Integer> currentValues = new ArrayList<Integer>();
        currentValues.add(GuideProfile.Availability.Available.ordinal());
        currentValues.add(GuideProfile.Availability.Unknown.ordinal());
        criteria.setAvailabilities(currentValues);

        DateTime dateFrom = Criteria.createDefault();
        DateTime dateTo = Criteria.createDefault().plusDays(2);
        criteria.setDateFrom(dateFrom);
        criteria.setDateTo(dateTo);
        criteria.setLatitude(forecast.getLatitude());
        criteria.setLongitude(forecast.getLongitude());
        criteria.setLocationName(forecast.getRegion() + ", " + forecast.getName());
    }

    /**
     * Presets the search for an event: the activities are the event's own, guides must be
     * Available or Unknown, and the location is the event's position and place name.
     */
    private void applyEvent(Event ev) {
        List<Long> currentActivityIds = new ArrayList<Long>();
        for(SportActivity sport : ev.getActivities()) {
            currentActivityIds.add(sport.getId());
        }
        criteria.setActivityIds(currentActivityIds);

        List<Integer> currentValues = new ArrayList<Integer>();
        currentValues.add(GuideProfile.Availability.Available.ordinal());
        currentValues.add(GuideProfile.Availability.Unknown.ordinal());
        criteria.setAvailabilities(currentValues);

        DateTime dateFrom = null;
        DateTime dateTo = null;
        try {
            // If parsing throws, the dates not yet parsed stay null and are still passed on; a
            // good start with a bad end sets the start and a null end.
            dateFrom = DateConverter.parseIsoDate(ev.getDateFrom());
            dateTo = DateConverter.parseIsoDate(ev.getDateTo());
        } catch (Exception ex) {
            // dates that cannot be parsed stay unset
        }
        criteria.setDateFrom(dateFrom);
        criteria.setDateTo(dateTo);
        criteria.setLatitude(ev.getPosition().getLat());
        criteria.setLongitude(ev.getPosition().getLon());
        criteria.setLocationName(ev.getLocation());
    }
    
    /**
     * The steps run in a fixed order. It binds the views and listeners for the new parent, then
     * restores saved state, which may clear the criteria. It creates criteria if none exist and
     * applies the pending requests, then syncs the views. The property listener is attached last,
     * after all these writes.
     */
    public void onStart(Context ctx, View parent, SearchListener listener,
                        int criteriaMode, boolean disableEventSearch, boolean fromFacebook) {

        this.context = ctx;

        views = new SearchViews(parent);
        // locationHelper is created in init, so onStart before init fails here.
        locationHelper.setListener(this);

        this.listener = listener;

        views.searchDrawer.setOnDrawerOpenListener(drawerOpenListener);
        views.searchDrawer.setOnDrawerCloseListener(drawerCloseListener);
        views.findGuideToggle.setOnClickListener(clickListener);
        
        // With event search disabled the toggle also loses its click handler, so the drawer cannot
        // switch to event mode.
        if (!disableEventSearch) {
            views.findEventToggle.setEnabled(true);
            views.findEventToggle.setOnClickListener(clickListener);
        }
        else {
            views.findEventToggle.setEnabled(false);
            views.findEventToggle.setOnClickListener(null);
        }

        views.availableToggle.setOnParentToggleListener(views.availabilityContainer);
        views.notAvailableToggle.setOnParentToggleListener(views.availabilityContainer);
        views.unknownToggle.setOnParentToggleListener(views.availabilityContainer);
        views.skillBeginnerToggle.setOnParentToggleListener(views.eventSkillContainer);
        views.skillAdvancedToggle.setOnParentToggleListener(views.eventSkillContainer);
        views.skillExpertToggle.setOnParentToggleListener(views.eventSkillContainer);

        views.availabilityContainer.setOnToggleListener(availabilityListener);
        views.eventSkillContainer.setOnToggleListener(skillListener);
        views.eventTypeContainer.setOnToggleListener(typeListener);

        views.locationButton.setOnClickListener(clickListener);
        views.dateStartButton.setOnClickListener(clickListener);
        views.dateEndButton.setOnClickListener(clickListener);
        views.userLocationButton.setOnClickListener(clickListener);

        views.nonCommercialToggle.setOnParentToggleListener(views.eventTypeContainer);
        views.commercialToggle.setOnParentToggleListener(views.eventTypeContainer);
        views.eventPlacesSeekBar.setOnSeekBarChangeListener(this);

        views.applyButton.setOnClickListener(clickListener);
        views.activityContainer.setOnToggleListener(activityListener);

        // Without a saved bundle restoreState sets the criteria to null, so createCriteria below
        // builds fresh ones; with a bundle the parceled criteria are reused.
        restoreState();

        if(criteria == null)
        {
        	createCriteria(criteriaMode, fromFacebook);
        }

        // Applied after the criteria exist, so a pending mode overrides both restored and freshly
        // created criteria, then is cleared so it runs once.
        if(pendingMode != -1) {
            setCriteriaMode(pendingMode);
            pendingMode = -1;
        }

        if(pendingEvent != null) {
            applyEvent(pendingEvent);
            pendingEvent = null;
        }

        if(pendingForecast != null) {
            applyForecast(pendingForecast);
            pendingForecast = null;
        }

        // A pending refresh rebuilds everything through resetCriteria, replacing any pending event
        // or forecast applied just above.
        if(pendingRefresh) {
            resetCriteria(1, fromFacebook);
            pendingRefresh = false;
        }

        updateViews();
        updateToggleStates();
        criteria.setOnPropertyChangeListener(this);
        Logger.log(logTag, "ON START LIST LISTENERS" + ((ctx instanceof ListActivity) ? "List" : "MAP"));
    }

    /**
     * Saves into the singleton's own bundle rather than the activity's, so the state survives only
     * as long as the process. It then cancels running requests and empties the results. It needs
     * the views bound in onStart.
     */
    public void onSaveState() {
        if(savedState == null) {
            savedState = new Bundle();
        }
        savedState.putBoolean("key_open", views.searchDrawer.isOpened());
        savedState.putParcelable("key_criteria", criteria);
        cancelRequests();
    }

    /**
     * Detaches only when the stopping screen is the one currently bound; another screen that
     * already ran onStart keeps its listener and context.
     */
    public void onStop(Context ctx) {
    	if(ctx.equals(context))
    	{
    		Logger.log(logTag, "ON STOP FOUND MATCH OF CONTEXTS" + ((ctx instanceof ListActivity) ? "List" : "MAP"));
    		locationHelper.disconnect();
            criteria.setOnPropertyChangeListener(null);
            listener = null;
    		context = null;
    	}
    }

    /**
     * Cancels whichever request slots hold ids, resets both received flags and empties the shared
     * results list in place, leaving the next search to start from nothing.
     */
    private void cancelRequests() {
        if(requestIds[0] != null) {
        	requestManager.cancelRequest(requestIds[0]);
            Logger.log(logTag, "Canceling Request: " + requestIds[0]);
        }
        if(requestIds[1] != null) {
        	requestManager.cancelRequest(requestIds[1]);
            Logger.log(logTag, "Canceling Request: " + requestIds[1]);
        }
        resultReceived[0] = false;
        resultReceived[1] = false;

        if(results == null)
            results = new ArrayList<ObjectWithLocation>();
        results.clear();
    }

    /**
     * Same setup as createCriteria followed by attaching the property listener and syncing the
     * views; unlike onStart it ignores saved state and pending requests.
     */
    public void refresh(int mode, boolean fromFacebook) {
        createCriteria(mode, fromFacebook);
        criteria.setOnPropertyChangeListener(this);
        updateViews();
        updateToggleStates();
    }

    /**
     * Called after the individual toggles have been set, so each container updates from its
     * buttons' new states.
     */
    private void updateToggleStates() {
        views.activityContainer.updateAllChecked();
        views.availabilityContainer.updateAllChecked();
        views.eventSkillContainer.updateAllChecked();
        views.eventTypeContainer.updateAllChecked();
    }

    /**
     * The drawer opens only when it was saved open and no forecast is pending, so a forecast
     * preset always shows the closed drawer. Without a saved bundle the criteria are set to null
     * even if they existed.
     */
    public void restoreState() {
        if(savedState != null) {

            if(savedState.getBoolean("key_open", false) == true && pendingForecast == null)
                openDrawer();
            else
                closeDrawer();

            if(savedState.containsKey("key_criteria")) {
                criteria = savedState.getParcelable("key_criteria");
            }
        } else {
            criteria = null;
        }
    }

    // Called initially and whenever the criteria change
    public void updateViews() {
        // Nothing is synced while criteria are null. The sync always runs from criteria to views,
        // never the other way.
        if(criteria != null) {
            updateLocationLabel();
            updateFilterVisibility();
            setApplyEnabled(criteria.isChanged());
            
            // Start check
            for(SportActivity sport : activities){
                ActivityToggleButton ibtnActivity = (ActivityToggleButton) views.activityContainer.findViewWithTag(sport.getId());
                if (ibtnActivity != null) {
                    ibtnActivity.setChecked(false);
                }
            }
            for(Long activityId : criteria.getActivityIds()){
                ActivityToggleButton ibtnActivity = (ActivityToggleButton) views.activityContainer.findViewWithTag(activityId);
                if (ibtnActivity != null) {
                    ibtnActivity.setChecked(true);
                }
            }
            
            // Both type toggles are cleared, then each stored ordinal checks its matching toggle;
            // ordinals matching neither type are ignored.
            views.commercialToggle.setChecked(false);
            views.nonCommercialToggle.setChecked(false);
            for(Integer typeId : criteria.getEventTypes()) {
                if(typeId == Event.Type.COMMERCIAL.ordinal()) {
                    views.commercialToggle.setChecked(true);
                } else if(typeId == Event.Type.NONCOMMERCIAL.ordinal()) {
                    views.nonCommercialToggle.setChecked(true);
                }
            }
            
            updateDateLabels();
            
            // Availability and skill toggles are refreshed only for active modes; an inactive
            // panel is hidden by updateFilterVisibility and keeps its earlier check states.
            boolean[] activeFilter = criteria.getActiveModes();
            if (activeFilter[0]) {
                List<Integer> availValues = criteria.getAvailabilities();
                GuideProfile.Availability[] availabilityValues = GuideProfile.Availability.values();
                views.availableToggle.setChecked(false);
                views.notAvailableToggle.setChecked(false);
                views.unknownToggle.setChecked(false);
                for(Integer curId : availValues){
                    // Stored ordinals index straight into values(), so an id outside the enum's
                    // range throws here.
                    if (availabilityValues[curId] == GuideProfile.Availability.Available)
                    {
                        views.availableToggle.setChecked(true);
                    }
                    if (availabilityValues[curId] == GuideProfile.Availability.Unknown)
                    {
                        views.unknownToggle.setChecked(true);
                    }
                    if (availabilityValues[curId] == GuideProfile.Availability.NotAvailable)
                    {
                        views.notAvailableToggle.setChecked(true);
                    }
                }
            }

            if (activeFilter[1]) {
                views.skillBeginnerToggle.setChecked(false);
                views.skillAdvancedToggle.setChecked(false);
                views.skillExpertToggle.setChecked(false);
                SportActivity.SkillLevelType[] skillValues = SportActivity.SkillLevelType.values();
                for(Integer curId : criteria.getSkillLevels()){
                    // The same direct indexing applies to skill level ordinals.
                    SportActivity.SkillLevelType curSkill = skillValues[curId];
                    switch(curSkill){
                        case BEGINNER:views.skillBeginnerToggle.setChecked(true);
                            break;
                        case ADVANCED:views.skillAdvancedToggle.setChecked(true);
                            break;
                        case EXPERT:views.skillExpertToggle.setChecked(true);
                    }
                }
                // The free-slots slider is refreshed only while event mode is active.
                updateProgress();
            }
        }
    }

    /**
     * The name is left null, so the location label falls back to showing the raw coordinates.
     */
    @Override
    public void onLocation(Location location) {
        criteria.setLocation(location.getLatitude(), location.getLongitude(), null);
    }

    public void onLocationPermissionGranted() {
        locationHelper.onPermissionGranted(context);
    }

    public void updateLocation(double lat, double lon, String locationName) {
    	Logger.log(logTag, "UPDATE LOCATION");
        criteria.setLocation(lat, lon, locationName);
    }

    /**
     * The one-argument form always passes true as the Facebook flag to onSearchStarted.
     */
    public void search(SearchListener listener) {
        search(listener, true);
    }

    /**
     * Records the analytics first, then cancels earlier requests so their late answers cannot mix
     * in, then reports the start. It fires one request per active mode. Each request gets a
     * success handler that stores its slot, a finish handler that reports results and criteria,
     * and a retry handler that reruns the one-argument search.
     */
    public void search(SearchListener listener, boolean fromFacebook) {
        this.listener = listener;

        trackSearch();

        cancelRequests();

        this.listener.onSearchStarted(criteria, fromFacebook);

        boolean[] activeFilter = criteria.getActiveModes();
        // Only the date range is sent for guides; the server's availability answer updates the
        // cached profiles, and the full criteria are then matched locally in getMatchingProfiles.
        if (activeFilter[0]) {
    		Map<String, String> params = buildDateParams();
            requestIds[0] = requestManager.getGuideAvailability(params, ErrorDialogHandler.create(context)
                    .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                        @Override
                        public void onSuccess(String response, boolean isCache) {
                            // parse the response and notify listener
                            parseAvailability(response);
                            List<ObjectWithLocation> matchingProfiles = getMatchingProfiles();
                            addResults(matchingProfiles, 0);
                        }
                    }).setFinishListener(new ErrorDialogHandler.FinishCallback() {
                        @Override
                        public void onFinish() {
                            // offline, a cached answer may have been parsed already
                            if (!resultReceived[0]) {
                                // Without a success every guide is reset to Unknown and no guide
                                // results are added, so notifyResults reports only if the event
                                // slot has answered.
                                resetAvailability();
                            }
                            notifyResults();
                            if (SearchController.this.listener != null) {
                                SearchController.this.listener.onSearchCriteria(criteria);
                            }
                        }
                    }).setRetryListener(new ErrorDialogHandler.RetryCallback() {
                        @Override
                        public void onRetry() {
                            search(SearchController.this.listener);
                        }
                    }));

        }
        if (activeFilter[1]) {
            Map<String, String> params = buildSearchParams();
            requestIds[1] = requestManager.getEvents(params, ErrorDialogHandler.create(context)
                    .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                        @Override
                        public void onSuccess(String response, boolean isCache) {
                            // parse the response and notify listener
                            TypeToken<List<Event>> typeToken = new TypeToken<List<Event>>() {};
                            // Gson builds Event objects and the raw List cast lets them be passed
                            // on as ObjectWithLocation entries.
                            List<ObjectWithLocation> events = (List) new Gson().fromJson(response, typeToken.getType());
                            addResults(events, 1);
                        }
                    }).setFinishListener(new ErrorDialogHandler.FinishCallback() {
                        @Override
                        public void onFinish() {
                            notifyResults();
                            if (SearchController.this.listener != null) {
                                SearchController.this.listener.onSearchCriteria(criteria);
                            }
                        }
                    }).setRetryListener(new ErrorDialogHandler.RetryCallback() {
                        @Override
                        public void onRetry() {
                            search(SearchController.this.listener);
                        }
                    }));
        }
    }

    /**
     * Filters every loaded guide profile through its own matches check; the availabilities it
     * compares were just written by parseAvailability.
     */
    public List<ObjectWithLocation> getMatchingProfiles() {
        List<ObjectWithLocation> matchingProfiles = new ArrayList<ObjectWithLocation>();
        // get all the guide profiles
        List<GuideProfile> allGuides = dataStore.getGuideLoader().getData();
        // filter those who match the criteria
        for (GuideProfile guide : allGuides) 
        {
            if (guide.matches(criteria)) 
            	matchingProfiles.add(guide);
        }

        return matchingProfiles;
    }

    private void notifyResults() {
        boolean[] activeFilters = criteria.getActiveModes();
        // Reports as soon as either slot has answered, and both finish handlers call this, so a
        // listener can receive the same list more than once per search.
        if ((resultReceived[0] || resultReceived[1]) && listener != null) {
            listener.onResultsReady(this.results);
        }
    }

    // Used for both guide and event results
    private void addResults(List<ObjectWithLocation> newResults, int resultIndex) {
        boolean[] activeFilters = criteria.getActiveModes();
    	
        // A slot's results are added at most once per search; a second success for the same slot
        // is ignored until cancelRequests clears the flag.
        if (!resultReceived[resultIndex])
            results.addAll(newResults);

        resultReceived[resultIndex] = true;
        requestIds[resultIndex] = null;
        // With both modes active the listener is called only when both slots have answered. If the
        // guide answer comes first, flags are true and false and nothing is sent; the event answer
        // then makes both true and triggers one call. With one mode active every success reports
        // at once.
        if (activeFilters[0] && activeFilters[1]) {
            if (resultReceived[0] && resultReceived[1]) {
                if (listener != null)
                    listener.onResultsReady(this.results);
                setApplyEnabled(false);
            }
        }
        else {
            if (listener != null)
                listener.onResultsReady(this.results);
            setApplyEnabled(false);
        }
    }

	/**
	 * Checks the current state first so the animation runs only when it actually changes the
	 * drawer.
	 */
	public void openDrawer() {
		if(!views.searchDrawer.isOpened())
			views.searchDrawer.animateOpen();
	}
	
	public void closeDrawer() {
		if(views.searchDrawer.isOpened())
			views.searchDrawer.animateClose();
	}
	
	public void setVisible(boolean visible) {
		// INVISIBLE hides the drawer but keeps its layout space, unlike GONE.
		views.searchDrawer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

    public boolean isVisible()
    {
        return (views.searchDrawer.getVisibility() == View.VISIBLE);
    }
	
	public boolean isDrawerOpen() {
		return views.searchDrawer.isOpened();
	}

	/**
	 * Sends the range as year-month-day with padded fields, so a date renders as yyyy-MM-dd. Both
	 * dates must be non-null here.
	 */
	private Map<String, String> buildDateParams() {
		DateTimeFormatterBuilder dateFormat = new DateTimeFormatterBuilder();
    	dateFormat.appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2).appendLiteral("-").appendDayOfMonth(2);
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("dateFrom", criteria.getDateFrom().toString(dateFormat.toFormatter()));
    	params.put("dateTo", criteria.getDateTo().toString(dateFormat.toFormatter()));
    	
    	return params;
	}
	
	/**
	 * Joins each criteria list with commas. Activity ids [3, 7] give "3,7", skill ordinals are
	 * sent as enum names and event types through getName. An empty list gives an empty string, and
	 * free slots are sent as a plain decimal.
	 */
	private Map<String, String> buildSearchParams() {
    	DateTimeFormatterBuilder dateFormat = new DateTimeFormatterBuilder();
    	dateFormat.appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2).appendLiteral("-").appendDayOfMonth(2);
    	StringBuffer ids = new StringBuffer();
    	for(Long activityId : criteria.getActivityIds()){
    		// An empty buffer marks the first element, which is written without a leading comma.
    		if(ids.length() < 1)
    			ids.append(activityId);
    		else
    			ids.append(",").append(activityId);
    	}
    	StringBuffer skillLevels = new StringBuffer();
    	SportActivity.SkillLevelType[] levelValues = SportActivity.SkillLevelType.values();
    	for(Integer levelId : criteria.getSkillLevels()){
    		if(skillLevels.length() < 1)
    			skillLevels.append(levelValues[levelId].name());
    		else
    			skillLevels.append(",").append(levelValues[levelId].name());
    	}

    	StringBuffer types = new StringBuffer();
    	Event.Type[] typesValues = Event.Type.values();
    	for(Integer typeId : criteria.getEventTypes()){
    		if(types.length() < 1)
    			types.append(typesValues[typeId].getName());
    		else
    			types.append(",").append(typesValues[typeId].getName());
    	}

    	Map<String, String> params = new HashMap<String, String>();
    	params.put("dateFrom", criteria.getDateFrom().toString(dateFormat.toFormatter()));
        params.put("dateTo", criteria.getDateTo().toString(dateFormat.toFormatter()));
        params.put("activities", ids.toString());
        params.put("skillLevel", skillLevels.toString());
        params.put("freeSlots", String.valueOf(criteria.getFreeSlots()));
    	params.put("types", types.toString());
    	
    	return params;
    }

    /**
     * A null response leaves the guides' availabilities untouched. Otherwise every guide is reset
     * to Unknown before the answer is applied, so guides absent from the response do not keep
     * values from an earlier search; ids with no known guide are skipped.
     */
    private void parseAvailability(String response) {
    	if (response != null) {
    		Gson parser = new Gson();
            AvailabilityResponse responseMessage = parser.fromJson(response, AvailabilityResponse.class);
            resetAvailability();
            
            if(responseMessage != null){
            	for(CumulatedAvailability curAvailability : responseMessage.getCumulatedAvailabilities()){
            		GuideProfile curGuide = dataStore.findGuideById(curAvailability.getGuideId());
            		if(curGuide != null){
            			curGuide.setAvailability(curAvailability.getAvailability());
            		}
            	}
            } 
        }
    }
	
	/**
	 * Marks every loaded guide as Unknown; used before applying a response and when a request
	 * finishes without one.
	 */
	private void resetAvailability(){
		List<GuideProfile> allGuides = dataStore.getGuideLoader().getData();
		for (GuideProfile guide: allGuides){
			guide.setAvailability(GuideProfile.Availability.Unknown);
		}
	}

    private void updateDateLabels() {
        // A null date leaves the button's previous label text in place.
        if(criteria.getDateFrom() != null)
            views.dateStartButton.setText2(criteria.getDateFrom().toString(dateFormat));
        if(criteria.getDateTo() != null)
            views.dateEndButton.setText2(criteria.getDateTo().toString(dateFormat));
    }

    /**
     * Marks the criteria as edited and enables Apply, then tells the listener the search was
     * reset, if one is attached.
     */
    private void onCriteriaChanged() {
        views.applyButton.setEnabled(true);
        criteria.setChanged(true);

        if(listener != null) {
            listener.onSearchReset();
        }
    }

    private void updateLocationLabel() {
        if(criteria != null) {
            // The exact double comparison works because the defaults are set from these same
            // literals. A location that equals them also shows the no-location text.
            if(criteria.getLatitude() == 47.267339 && criteria.getLongitude() == 11.473257) {
                views.locationButton.setText2(context.getString(R.string.search_no_location));
            } else {
                if(!TextUtils.isEmpty(criteria.getLocationName()))
                    views.locationButton.setText2(criteria.getLocationName());
                else
                    views.locationButton.setText2(
                        criteria.getLatitude() + ", " + criteria.getLongitude());
            }
        }
    }

    /**
     * Reads the activity choice from the button states rather than from the criteria, sending one
     * event per checked activity. It then sends the position and, if present, the place name. The
     * %f format uses the default locale, so the decimal separator can be a comma.
     */
    private void trackSearch() {
        for(SportActivity sport : activities) {
            ActivityToggleButton button = (ActivityToggleButton) views.activityContainer.findViewWithTag(sport.getId());
            if(button.isChecked()) {
                AppHelper.getInstance(context).submitEvent("Search Guide Filter",
                        "Option Activities", Long.toString(sport.getId()));
            }
        }

        AppHelper.getInstance(context).submitEvent("Search Guide Filter",
                "Option Position", String.format("%f,%f", criteria.getLatitude(),
                criteria.getLongitude()));

        if(!TextUtils.isEmpty(criteria.getLocationName())) {
            AppHelper.getInstance(context).submitEvent("Search Guide Filter",
                    "Option Location-Name", criteria.getLocationName());
        }
    }

    /**
     * Called by the criteria after a property change: views are synced first, then Apply is
     * enabled and the listener told.
     */
    @Override
    public void OnPropertyChanged() {
        updateViews();
        onCriteriaChanged();
    }

    /**
     * The flag is consumed at the next onStart, which then runs resetCriteria with mode 1 and
     * clears it.
     */
    public void setPendingRefresh(boolean refresh) {
        pendingRefresh = refresh;
    }

    /**
     * Shows or hides each option panel according to the active modes and checks the mode toggles
     * to match, so the buttons always reflect the criteria.
     */
    private void updateFilterVisibility() {
        boolean[] activeFilter = criteria.getActiveModes();
        if (activeFilter[0]) {
            views.guideFinderOptions.setVisibility(View.VISIBLE);
            views.findGuideToggle.setChecked(true);
        }
        else{
            views.guideFinderOptions.setVisibility(View.GONE);
            views.findGuideToggle.setChecked(false);
        }
        if (activeFilter[1]) {
            views.eventFinderOptions.setVisibility(View.VISIBLE);
            views.findEventToggle.setChecked(true);
        }
        else {
        	views.findEventToggle.setChecked(false);
            views.eventFinderOptions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs for user drags and also when updateProgress changes the value, writing free slots back
     * to the criteria. Progress 4 shows the places label followed by " 4+".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        criteria.setFreeSlots(progress);
        views.eventPlacesText.setText(context.getResources().getString(R.string.search_event_places) + " " + criteria.getFreeSlots() + "+");
    }

    /**
     * Pushes the stored free-slot count into the slider and label; the slider's change callback
     * then writes the same value back.
     */
    private void updateProgress() {
        views.eventPlacesSeekBar.setProgress(criteria.getFreeSlots());
        views.eventPlacesText.setText(context.getResources().getString(R.string.search_event_places) + " " + criteria.getFreeSlots() + "+");
    }
}

/*
 * Layer control that steps through forecast time steps for one weather parameter. After the base
 * class loads the metadata, onDataLoaded starts at the default step and its time, then moves to
 * the step the host activity reports when stepping is enabled there. The buttons move one step at
 * a time between 1 and getTimeStepNumber, keep dateTime matched to timeStep, update the label and
 * broadcast the new step. The step index is saved across recreation and restored in onViewCreated.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.MetGisParameter;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import java.util.Locale;

public class MetGisDefaultFragment extends MetGisBaseFragment {

    private static final String TAG = MetGisDefaultFragment.class.getSimpleName();

	/**
	 * The host activity must implement this to share its selected step with the fragment; onAttach
	 * throws ClassCastException otherwise.
	 */
	public interface IDefaultMetGisFragmentListener {
		boolean isTimeStepEnabled();
		int getSelectedTimeStep();
	}
	
	private IDefaultMetGisFragmentListener listener;
	private ViewHolder views;
	
	/**
	 * Current step index, held between 1 and getTimeStepNumber by the buttons; dateTime is the
	 * forecast time for that index.
	 */
	private int timeStep;
	private DateTime dateTime;

    public static MetGisDefaultFragment newInstance(MetGisParameter.Type parameterType) {
        Bundle args = new Bundle();
        // The same key the base class reads in onCreate.
        args.putString("extra.metgis.parameter", parameterType.getValue());

        MetGisDefaultFragment fragment = new MetGisDefaultFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_metgis_default, container, false);
        views = new ViewHolder(rootView);
        
        views.increaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				incrementTimeStep();
			}
		});
        
        views.decreaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				decrementTimeStep();
			}
		});
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the index is restored here; dateTime is still null at this point, so setTimeStep
        // just stores the value.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra.time.step")) {
        	setTimeStep(savedInstanceState.getInt("extra.time.step"));
        }
    }
    
	@Override
	public void onDataLoaded() {
		// set up labels
		MetGisParameter parameter = metaData.getParameters().getParameterForType(parameterType);
		// With no parameter entry for this type the label keeps its layout text.
		if (parameter != null) {
			views.typeView.setText(parameter.getParameterName().getLocalizedName(Locale.getDefault()));
		}
		
		timeStep = metaData.getDefaultTimestep();
        dateTime = metaData.getCurrentDateTime(timeStep);

        // When the activity shares a selected step, the fragment jumps to it, which shifts
        // dateTime by the difference in steps.
        if (listener.isTimeStepEnabled()) {
        	if (timeStep != listener.getSelectedTimeStep()) {
                setTimeStep(listener.getSelectedTimeStep());
        	}
        }
		updateTimeLabel();
	}

    @Override
    public void reload() {
        super.reload();

        // dateTime is null until the first load finishes, so this sync runs only on fragments that
        // already have data; the base reload fetches the metadata again, and onDataLoaded repeats
        // the same sync when it arrives.
        if (dateTime != null && listener.isTimeStepEnabled()) {
            if (timeStep != listener.getSelectedTimeStep()) {
                setTimeStep(listener.getSelectedTimeStep());
                updateTimeLabel();
            }
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (IDefaultMetGisFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IDefaultMetGisFragmentListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	private void setTimeStep(int newTimeStep) {
		// before the metadata has loaded there is no time yet; onDataLoaded sets it
		if (dateTime != null) {
			// Moves the time by the step length in hours times the step difference. Example: with
			// 3-hour steps, going from step 2 to step 5 adds 3 × 3 = 9 hours.
			dateTime = dateTime.plusHours(metaData.getTimeStep() * (newTimeStep - timeStep));
		}
		timeStep = newTimeStep;
	}
    
    @Override
    public void onSaveInstanceState(Bundle state) {
    	super.onSaveInstanceState(state);
    	state.putInt("extra.time.step", timeStep);
    }
    

    private void incrementTimeStep() {
    	// The upper bound is inclusive: with getTimeStepNumber 8 the index can reach 8 but not 9.
    	if ((timeStep + 1) <= metaData.getTimeStepNumber()) {
			dateTime = dateTime.plusHours(metaData.getTimeStep());
			timeStep++;
			updateTimeLabel();
			broadcastParameterChanged();
		}
    }
    
    private void decrementTimeStep() {
    	// The index never goes below 1.
    	if ((timeStep - 1) > 0) {
			dateTime = dateTime.minusHours(metaData.getTimeStep());
			timeStep--;
			updateTimeLabel();
			broadcastParameterChanged();
		}
    }
    
    private void updateTimeLabel() {
    	// Two-digit hour of day, for instance 07 or 14.
    	DateTimeFormatter hourFormatter = new DateTimeFormatterBuilder().appendHourOfDay(2).toFormatter();
    	String hourString = dateTime.toString(hourFormatter);
    	
    	Logger.log("Current TIME STEP", "" + timeStep);
    	
    	DateTime currentDateTime = DateTime.now();
    	// Counts calendar days between local dates and ignores the time of day, so 23:00 today and
    	// 01:00 tomorrow differ by 1.
    	int dayDifference = Days.daysBetween(currentDateTime.toLocalDate(), dateTime.toLocalDate()).getDays();
    	String leadingDateString;
    	if (dayDifference == 0) {
    		// today
    		leadingDateString = getString(R.string.layermenu_today);
    	} else if (dayDifference == 1) {
    		leadingDateString = getString(R.string.layermenu_tomorrow);
    	} else if (dayDifference == 2) {
    		leadingDateString = getString(R.string.layermenu_day_after_tomorrow);
    	} else if (dayDifference == -1) {
    		// yesterday
    		leadingDateString = getString(R.string.layermenu_yesterday);
    	} else {
    		// Any other day is shown as a two-digit day and month and a four-digit year, separated
    		// by dots.
    		DateTimeFormatter dateFormatter = new DateTimeFormatterBuilder()
	    	.appendDayOfMonth(2).appendLiteral(".").appendMonthOfYear(2).appendLiteral(".").appendYear(4,4).toFormatter();
	    	leadingDateString = dateTime.toString(dateFormatter);
    	}
    	if (views != null) {
	        // Example label: the tomorrow string, a comma, then 14 and the o'clock string.
	        views.valueView.setText(String.format("%s, %s %s", leadingDateString, hourString, getString(R.string.layermenu_oclock)));
    	}
    }

    private void broadcastParameterChanged() {
        // The fresh snow fragment sends the same action string, carrying a time period extra
        // instead of a step.
        Intent intent = new Intent("action.parameter.changed");
        intent.putExtra("extra.timestep", timeStep);
        getActivity().sendBroadcast(intent);
    }
    
    class ViewHolder {
		TextView typeView;
		TextView valueView;
		ImageButton decreaseButton;
		ImageButton increaseButton;

        public ViewHolder(View rootView) {
        	typeView = (TextView) rootView.findViewById(R.id.tvLayerMenuType);
        	valueView = (TextView) rootView.findViewById(R.id.tvLayerMenuValue);
			decreaseButton = (ImageButton) rootView.findViewById(R.id.ibnLayerMenuDecrease);
			increaseButton = (ImageButton) rootView.findViewById(R.id.ibnLayerMenuIncrease);
        }
    }

}

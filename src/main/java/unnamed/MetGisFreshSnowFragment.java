/*
 * Layer control for fresh snow that offers seven time-period toggle buttons and keeps one of them
 * checked, like a radio group. The starting button comes from the default period for the forecast
 * item passed in the arguments and is selected without a broadcast; later user choices broadcast
 * the chosen period string. Loaded metadata is not used here beyond what the base class does.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.models.MetGisParameter;
import com.galvalin.guidefinder.android.models.MetgisTmsMetaData;

import java.util.ArrayList;
import java.util.List;

public class MetGisFreshSnowFragment extends MetGisBaseFragment {

    public static MetGisFreshSnowFragment newInstance(MetGisParameter.Type parameterType, ForecastResponse.ForecastItem forecastItem) {
        Bundle args = new Bundle();
        args.putString("extra.metgis.parameter", parameterType.getValue());
        args.putParcelable("extra.forecast.item", forecastItem);

        MetGisFreshSnowFragment fragment = new MetGisFreshSnowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ForecastResponse.ForecastItem getForecastItem() {
        // Returns null when the fragment was created without a forecast item, and
        // getDefaultTimePeriod receives that null as is.
        return getArguments().containsKey("extra.forecast.item") ? getArguments().getParcelable("extra.forecast.item") : null;
    }

	private ToggleButtonHolder views;
	/**
	 * The button that counts as the current choice; an attempt to uncheck it is undone.
	 */
	private ToggleButton selectedButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_metgis_freshsnow, container, false);
        views = new ToggleButtonHolder(rootView);

		// tb_24_24 stays the selection when the default period matches none of the cases below.
		selectedButton = (ToggleButton) rootView.findViewById(R.id.tb_24_24);

		// set up checked listeners
		for (ToggleButton button : views.buttons) {
			button.setOnCheckedChangeListener(checkedListener);
		}

		// Each case passes notify false, so setting the default sends no broadcast.
		switch (MetgisTmsMetaData.getDefaultTimePeriod(getForecastItem())) {
			case "0-24":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_0_24), true, false);
				break;
			case "0-48":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_0_48), true, false);
                break;
			case "0-72":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_0_72), true, false);
                break;
			case "24-24":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_24_24), true, false);
                break;
			case "24-48":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_24_48), true, false);
                break;
			case "24-72":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_24_72), true, false);
                break;
			case "48-72":
                selectTimePeriod((ToggleButton) rootView.findViewById(R.id.tb_48_72), true, false);
                break;
		}

		// checked without the listener: the default period is selected silently
		selectedButton.setOnCheckedChangeListener(null);
		selectedButton.setChecked(true);
		selectedButton.setOnCheckedChangeListener(checkedListener);

        return rootView;
    }

	@Override
	public void onDataLoaded() {
	}

    @Override
    public void reload() {
        super.reload();
    }

    private void selectTimePeriod(CompoundButton buttonView, boolean isChecked, boolean notify) {
		if (isChecked) {
			// selectedButton changes before the others are unchecked: each setChecked(false) below
			// calls the listener with false, and since none of them is selectedButton any more,
			// none is checked again.
			selectedButton = (ToggleButton) buttonView;
			for (ToggleButton button : views.buttons) {
				if (button != buttonView) {
					button.setChecked(false);
				}
			}
			String timeRange = null;
			// Maps the button id to its period string in start-end form, the same strings matched
			// in onCreateView.
			switch (buttonView.getId()) {
				case R.id.tb_0_24:
					timeRange = "0-24";
					break;
				case R.id.tb_0_48:
					timeRange = "0-48";
					break;
				case R.id.tb_0_72:
					timeRange = "0-72";
					break;
				case R.id.tb_24_24:
					timeRange = "24-24";
					break;
				case R.id.tb_24_48:
					timeRange = "24-48";
					break;
				case R.id.tb_24_72:
					timeRange = "24-72";
					break;
				case R.id.tb_48_72:
					timeRange = "48-72";
					break;
			}
			if (timeRange != null && notify) {
				Intent intent = new Intent("action.parameter.changed");
				intent.putExtra("extra.timeperiod", timeRange);
				getActivity().sendBroadcast(intent);
			}
		} else {
			// Tapping the checked button unchecks it; checking it again here runs the listener
			// with true, which goes through the checked branch for that same button.
			if (buttonView == selectedButton) {
				// cannot reset selection to none
				selectedButton.setChecked(true);
			}
		}
	}

    /**
     * Every change made through this listener broadcasts, so code that must stay silent detaches
     * it first, as onCreateView does.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			selectTimePeriod(buttonView, isChecked, true);
		}
	};

    class ToggleButtonHolder {
		/**
		 * Holds every period button so that one selection can uncheck all the others.
		 */
		List<ToggleButton> buttons = new ArrayList<ToggleButton>();

        public ToggleButtonHolder(View rootView) {
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_0_24));
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_0_48));
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_0_72));
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_24_24));
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_24_48));
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_24_72));
        	buttons.add((ToggleButton) rootView.findViewById(R.id.tb_48_72));
        }
    }
}

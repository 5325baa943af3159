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

import java.util.Locale;

public class MetGisDefaultFragment extends MetGisBaseFragment {

    private static final String TAG = MetGisDefaultFragment.class.getSimpleName();

	public interface IDefaultMetGisFragmentListener {
		boolean isTimeStepEnabled();
		int getSelectedTimeStep();
	}
	
	private IDefaultMetGisFragmentListener listener;
	private ViewHolder views;
	
	private int timeStep;
	private bbi dateTime;

    public static MetGisDefaultFragment newInstance(MetGisParameter.Type parameterType) {
        Bundle args = new Bundle();
        args.putString("extra.metgis.parameter", parameterType.getValue());

        MetGisDefaultFragment fragment = new MetGisDefaultFragment();
        fragment.g(args);
        return fragment;
    }
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("extra.time.step")) {
        	setTimeStep(savedInstanceState.getInt("extra.time.step"));
        }
    }
    
	@Override
	public void onDataLoaded() {
		// set up labels
		MetGisParameter parameter = metaData.getParameters().getParameterForType(parameterType);
		if (parameter != null) {
			views.typeView.setText(parameter.getParameterName().getLocalizedName(Locale.getDefault()));
		}
		
		timeStep = metaData.getDefaultTimestep();
        dateTime = metaData.getCurrentDateTime(timeStep);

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

        if (listener.isTimeStepEnabled()) {
            if (timeStep != listener.getSelectedTimeStep()) {
                setTimeStep(listener.getSelectedTimeStep());
                updateTimeLabel();
            }
        }
    }

	@Override
	public void a(Activity activity) {
		super.a(activity);
		try {
			listener = (IDefaultMetGisFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IDefaultMetGisFragmentListener");
		}
	}
	
	@Override
	public void d() {
		super.d();
		listener = null;
	}
	
	private void setTimeStep(int newTimeStep) {
		dateTime = dateTime.d(metaData.getTimeStep() * (newTimeStep - timeStep));
		timeStep = newTimeStep;
	}
    
    @Override
    public void e(Bundle state) {
    	super.e(state);
    	state.putInt("extra.time.step", timeStep);
    }
    

    private void incrementTimeStep() {
    	if ((timeStep + 1) <= metaData.getTimeStepNumber()) {
			dateTime = dateTime.d(metaData.getTimeStep());
			timeStep++;
			updateTimeLabel();
			broadcastParameterChanged();
		}
    }
    
    private void decrementTimeStep() {
    	if ((timeStep - 1) > 0) {
			dateTime = dateTime.e(metaData.getTimeStep());
			timeStep--;
			updateTimeLabel();
			broadcastParameterChanged();
		}
    }
    
    private void updateTimeLabel() {
    	bfa formatter1 = new bfb().c(2).a();
    	String hourString = dateTime.a(formatter1);
    	
    	AppLog.debug("Current TIME STEP", "" + timeStep);
    	
    	bbi currentDateTime = bbi.a();
    	String leadingDateString;
    	if ((dateTime.i() - currentDateTime.i()) == 0) {
    		// today
    		leadingDateString = b(R.string.layermenu_today);
    	} else if ((dateTime.i() - currentDateTime.i()) == 1) {
    		leadingDateString = b(R.string.layermenu_tomorrow);
    	} else if ((dateTime.i() - currentDateTime.i()) == 2) {
    		leadingDateString = b(R.string.layermenu_day_after_tomorrow);
    	} else if ((dateTime.i() - currentDateTime.i()) == -1) {
    		// yesterday
    		leadingDateString = b(R.string.layermenu_yesterday);
    	} else {
    		bfa formatter2 = new bfb()
	    	.h(2).a(".").k(2).a(".").e(4,4).a();
	    	leadingDateString = dateTime.a(formatter2);
    	}
    	if (views != null) {
	        views.valueView.setText(String.format("%s, %s %s", leadingDateString, hourString, b(R.string.layermenu_oclock)));
    	}
    }

    private void broadcastParameterChanged() {
        Intent intent = new Intent("action.parameter.changed");
        intent.putExtra("extra.timestep", timeStep);
        n().sendBroadcast(intent);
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

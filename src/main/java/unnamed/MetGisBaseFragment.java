/*
 * Base for the map layer control fragments: it loads the tile metadata once attached to the map
 * activity, switches between progress, controls and error views, and hands the parsed result to
 * subclasses through onDataLoaded. The map activity reference serves as an attached flag, set in
 * onAttach and cleared in onDetach, and both the load and its success callback check it.
 * Subclasses build their own views and call reload to fetch again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.MetGisParameter;
import com.galvalin.guidefinder.android.models.MetgisTmsMetaData;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.google.gson.Gson;

public abstract class MetGisBaseFragment extends Fragment {

    private MapActivity mapActivity;
	protected MetGisParameter.Type parameterType;
	protected MetgisTmsMetaData metaData;
	
	protected ProgressBar progressBar;
	protected TextView errorText;
	protected View controlsLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key matches the one each subclass's newInstance writes; without these arguments
        // getArguments returns null and this line throws.
        parameterType = MetGisParameter.Type.getTypeForValue(getArguments().getString("extra.metgis.parameter"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a MapActivity, otherwise the cast throws ClassCastException.
        mapActivity = (MapActivity) context;

        // Loading starts on attach, before onViewCreated, so the views are still null and the
        // first setLoading(true) has no effect.
        loadMetaData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mapActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    	progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorText = (TextView) view.findViewById(R.id.errorText);
        controlsLayout = view.findViewById(R.id.llLayerControls);
    }

    public void reload() {
        loadMetaData();
    }

	public abstract void onDataLoaded();
	
	public void setLoading(boolean isLoading) {
        // Both views are required; before onViewCreated, or when the layout lacks either one, the
        // call is ignored.
        if (progressBar != null && controlsLayout != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            controlsLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
   	}
	
	public void setErrorState(boolean isError) {
		if (controlsLayout != null) {
			controlsLayout.setVisibility(isError ? View.GONE : View.VISIBLE);
		}
		if (errorText != null) {
			errorText.setVisibility(isError ? View.VISIBLE : View.GONE);
		}
   	}

    private void loadMetaData() {
        if (mapActivity != null) {
            setLoading(true);

            // The no-connection dialog is turned off, so a missing connection is reported inline
            // through errorText instead.
            final ErrorDialogHandler errorHandler = ErrorDialogHandler.create(mapActivity)
                    .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                        @Override
                        public void onSuccess(String response, boolean isCached) {
                            if (mapActivity == null) {
                                // detached while loading; onAttach loads again
                                return;
                            }
                            // Gson maps the response JSON onto MetgisTmsMetaData; the same object
                            // is kept for subclasses and passed to the activity.
                            metaData = new Gson().fromJson(response, MetgisTmsMetaData.class);
                            mapActivity.setMetGisMetaData(metaData);

                            setLoading(false);
                            setErrorState(false);
                            // onDataLoaded runs last, after metaData is set and the views are
                            // reset, so subclasses can rely on metaData there.
                            onDataLoaded();
                        }
                    }).setFinishListener(new ErrorDialogHandler.FinishCallback() {
                        @Override
                        public void onFinish() {
                            // The finish callback hides progress and controls and shows the error
                            // text.
                            setLoading(false);
                            setErrorState(true);
                        }
                    }).setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
                        @Override
                        public void onNoConnection() {
                            errorText.setText(R.string.dialog_no_connection_message);
                        }
                    }).setShowNoConnectionDialog(false);

            ForecastApi.getInstance(mapActivity).loadTmsMetadata(errorHandler);
        }
    }

}

/*
 * Loads the list of guide profiles through the shared cached-loader flow: first the bundled or
 * saved JSON, then a fresh list from the backend. Every backend reply is treated as valid. It is
 * held until applyResponse parses and saves it, and the bundled asset and the saved copy share one
 * file name.
 */
package unnamed;

import android.content.Context;

import com.galvalin.guidefinder.android.models.GuideProfile;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GuideListLoader extends CachedDataLoader<List<GuideProfile>> {
    private static final String TAG = GuideListLoader.class.getSimpleName();

    public GuideListLoader(Context context, LoadCallback callback) {
        super(context, callback);
    }

    @Override
    protected void requestFromBackend() {
        // Retry is turned off, so a single reply or failure decides the state. Both paths end in
        // notifyLoaded so the shared load callback can check whether the other loader has also
        // finished.
        ErrorDialogHandler errorDialog = ErrorDialogHandler.create(context)
                .setRetryEnabled(false)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String responseBody, boolean is504) {
                        Logger.log(TAG, "all guides response: " + responseBody);

                        LoadState state = isValid(responseBody) ? LoadState.BACKEND_SUCCESS : LoadState.BACKEND_ERROR;
                        setState(state);
                        // The outer instance is named here because the parameter of the same name
                        // hides the field. Only a body that passed isValid is kept for
                        // applyResponse.
                        GuideListLoader.this.responseBody = state == LoadState.BACKEND_SUCCESS ? responseBody : null;
                        notifyLoaded();
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setState(LoadState.BACKEND_ERROR);
                        responseBody = null;
                        notifyLoaded();
                    }
                });

        apiClient.getGuideShortProfiles(errorDialog);
    }

    @Override
    protected boolean isValid(String responseBody) {
        boolean valid = true;
        Logger.log(TAG, "data is valid: " + valid);

        return valid;
    }

    @Override
    protected String getAssetName() {
        return "guide_profiles.json";
    }

    @Override
    protected String getSavedFileName() {
        return "guide_profiles.json";
    }

    @Override
    protected Type getDataType() {
        // An anonymous TypeToken subclass captures the generic List<GuideProfile> type for Gson,
        // which a plain class literal cannot express.
        return new TypeToken<List<GuideProfile>>() {
        }.getType();
    }
}

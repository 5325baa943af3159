/*
 * Loads the start screen information through the shared cached-loader flow, first from bundled or
 * saved JSON and then from the backend. A backend reply counts as valid only if it parses into a
 * StartInfo with at least four promoted guides. Otherwise the state becomes BACKEND_ERROR and the
 * body is dropped. Cached data and applied replies are parsed with a custom converter for Extra
 * values, while the validity check uses a default Gson.
 */
package unnamed;

import android.content.Context;

import com.galvalin.guidefinder.android.models.StartInfo;
import com.galvalin.guidefinder.android.models.button.Extra;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class StartInfoLoader extends CachedDataLoader<StartInfo> {
    private static final String TAG = StartInfoLoader.class.getSimpleName();

    public StartInfoLoader(Context ctx, LoadCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected void requestFromBackend() {
        ErrorDialogHandler errorDialog = ErrorDialogHandler.create(context)
                .setRetryEnabled(false)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                    @Override
                    public void onSuccess(String responseBody, boolean is504) {
                        Logger.log(TAG, "start info response: " + responseBody);

                        // The body is checked before it is stored, so an invalid reply is never
                        // kept for applyResponse.
                        LoadState state = isValid(responseBody) ? LoadState.BACKEND_SUCCESS : LoadState.BACKEND_ERROR;
                        setState(state);
                        StartInfoLoader.this.responseBody = state == LoadState.BACKEND_SUCCESS ? responseBody : null;
                        notifyLoaded();
                    }
                })
                .setFinishListener(new ErrorDialogHandler.FinishCallback() {
                    @Override
                    public void onFinish() {
                        setState(LoadState.BACKEND_ERROR);
                        // No reply body exists on this path. Clearing the field keeps an earlier
                        // stored body from being applied later.
                        responseBody = null;
                        notifyLoaded();
                    }
                });

        apiClient.getStartInfo(errorDialog);
    }

    @Override
    protected boolean isValid(String responseBody) {
        boolean valid;
        try {
            // This check uses a default Gson without the Extra converter. A null body makes Gson
            // return null, which fails the test. Only JsonParseException is caught; other runtime
            // failures propagate to the caller.
            StartInfo startInfo = new Gson().fromJson(responseBody, StartInfo.class);
            valid = startInfo != null && startInfo.getPromotedGuides() != null && startInfo.getPromotedGuides().size() >= 4;
        } catch (JsonParseException e) {
            valid = false;
        }
        Logger.log(TAG, "data is valid: " + valid);

        return valid;
    }

    @Override
    protected String getAssetName() {
        return "start_info.json";
    }

    @Override
    protected String getSavedFileName() {
        return "start_info.json";
    }

    @Override
    protected Type  getDataType() {
        return StartInfo.class;
    }

    @Override
    protected void parseFromStream(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream);

        GsonBuilder builder = new GsonBuilder();
        // Both parse paths register the same Extra converter, so static, saved and applied backend
        // data are all read the same way.
        builder.registerTypeAdapter(Extra.class, new Extra.MyExtraConverter());

        data = builder.create().fromJson(reader, getDataType());
        reader.close();
    }

    @Override
    protected void parseFromString(String source) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Extra.class, new Extra.MyExtraConverter());

        data = builder.create().fromJson(source, getDataType());
    }
}

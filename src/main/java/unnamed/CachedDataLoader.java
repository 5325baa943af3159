package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * base for all the loaded data in the app.
 * Loads:
 * - static data provided with the application during it's installation
 * - saved data from the backend
 * - current data from the backend if available
 *
 * Whenever state is set to BACKEND_SUCCESS caller needs to call applyResponse()
 * to parse and save the received data. If this fails, the previously available
 * data is loaded again.
 */
public abstract class CachedDataLoader<T> {
    /**
     * Base class for data that is bundled with the app, cached from the backend and refreshed on
     * each load; T is whatever getDataType describes.
     */
    private static final String TAG = CachedDataLoader.class.getSimpleName();

    protected String responseBody;
    protected boolean loaded;

    public enum LoadState {
        PENDING,          //no data loaded
        STATIC,           //static data loaded only
        SAVED_DATA,       //saved data loaded
        BACKEND_SUCCESS,  //backend call returned valid data
        BACKEND_ERROR     //backend call failed or returned invalid data
    }

    protected LoadCallback callback;
    protected Context context;
    protected T data;
    protected GuideApiClient apiClient;
    protected LoadState state = LoadState.PENDING;

    public CachedDataLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
        apiClient = GuideApiClient.getInstance(context);
    }

    /**
     * Resets loaded so the manager waits for this round's answer. Saved or static data is parsed
     * first, so getData has a value while the backend request runs.
     */
    public void load() {
        loaded = false;
        loadInitialData();
        Logger.log(TAG, "loading data from backend");
        requestFromBackend();
    }

    /**
     * Saved data wins over the bundled asset. If reading fails the state drops to PENDING and data
     * keeps what it held, since it is only assigned after parsing returns.
     */
    private void loadInitialData() {
        if (!hasSavedData()) {
            try {
                Logger.log(TAG, "reading static data");
                parseFromStream(openStaticAsset());
                setState(LoadState.STATIC);
            } catch (IOException ex) {
                setState(LoadState.PENDING);
                ex.printStackTrace();
            }
        } else {
            try {
                Logger.log(TAG, "reading saved data");
                parseFromStream(openSavedFile());

                setState(LoadState.SAVED_DATA);
            } catch (IOException ex) {
                setState(LoadState.PENDING);
                ex.printStackTrace();
            }
        }
    }

    protected abstract void requestFromBackend();

    protected abstract boolean isValid(String responseBody);

    protected abstract String getAssetName();

    protected abstract String getSavedFileName();

    protected abstract Type getDataType();

    /**
     * Data which has special serialization requirements should override this method
     * @param stream - input stream with data to parse
     * @throws IOException if reading the stream fails
     */
    protected void parseFromStream(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream);
        data = new Gson().fromJson(reader, getDataType());
        reader.close();
    }

    protected void parseFromString(String source) {
         data = new Gson().fromJson(source, getDataType());
    }

    protected InputStream openStaticAsset() throws IOException {
        return context.getAssets().open(getAssetName());
    }

    protected InputStream openSavedFile() throws FileNotFoundException {
        return context.openFileInput(getSavedFileName());
    }

    /**
     * Looks in the app files directory that openFileInput and openFileOutput use, so a true result
     * means openSavedFile can open the same file.
     */
    protected boolean hasSavedData() {
        File dataFile = new File(context.getFilesDir().getPath() + File.separator + getSavedFileName());

        boolean hasData = dataFile.exists();
        Logger.log(TAG, "saved data available: " + hasData);

        return hasData;
    }

    /**
     * MODE_PRIVATE replaces any earlier file. Bytes use the platform default charset, matching the
     * InputStreamReader in parseFromStream.
     */
    protected void saveResponse(String responseBody) throws IOException {
        Logger.log(TAG, "saving response to: " + getSavedFileName());

        FileOutputStream fos = context.openFileOutput(getSavedFileName(), Context.MODE_PRIVATE);
        fos.write(responseBody.getBytes());
        fos.close();
    }

    /**
     * Set before the callback so the callback already sees this loader as loaded.
     */
    protected void notifyLoaded() {
        loaded = true;
        callback.onLoaded();
    }

    /**
     * Meant for state BACKEND_SUCCESS; any other state leaves responseBody null. The body is
     * parsed before it is written, so one that fails to parse is never saved.
     */
    public boolean applyResponse() {
        try {
            parseFromString(responseBody);
            saveResponse(responseBody);
            Log.e("Backend Response", "SUCCESS");

            return true;
        } catch (IOException e) {
            // Parsing already replaced data, so the saved or static copy is read again to match
            // what is on disk.
            Log.e("Backend Response", "FAIL: " + e.getMessage());
            e.printStackTrace();
            loadInitialData();

            return false;
        }
    }

    public T getData() {
        return data;
    }

    protected void setState(LoadState state) {
        Logger.log(TAG, "new state: " + state.toString());
        this.state = state;
    }

    public LoadState getState() {
        return state;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public interface LoadCallback {
        void onLoaded();
    }
}

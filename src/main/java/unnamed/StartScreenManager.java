/*
 * Coordinates the start screen. A single lazily created instance runs the guide list and start
 * info loaders together, and once both have reported it applies fresh backend data, fetches the
 * background image and pushes the results to a StartView listener. Each load first fills data from
 * the bundled or saved file and then asks the backend. When the snow finder is active, start()
 * also requests forecast and map metadata. The find methods search the loaded data and call
 * start() when a loader has no data yet.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Association;
import com.galvalin.guidefinder.android.models.CampaignButtons;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class StartScreenManager {
    private static final String TAG = StartScreenManager.class.getSimpleName();

    /**
     * Static flag set once both loaders have finished; nothing in this class sets it back to
     * false.
     */
    public static boolean finished = false;
    private static StartScreenManager instance;
    /**
     * Stops start() from launching another round of loads until the shared callback sees both
     * loaders done.
     */
    private boolean inProgress = false;

    private int screenWidth;
    private int screenHeight;

    private GuideListLoader guideLoader;
    private StartInfoLoader startInfoLoader;

    private GuideApiClient apiClient;
    private ForecastApi forecastApi;
    private FileStorage fileStorage;

    private ErrorDialogHandler regularRequest;
    private ErrorDialogHandler snowRequest;

    private StartView listener;
    /**
     * Held in a field because Picasso keeps only a weak reference to its targets; a local target
     * could be collected before the bitmap arrives.
     */
    private Target backgroundTarget;

    private Context context;

    private StartScreenManager(final Context context) {
        this.context = context;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        CachedDataLoader.LoadCallback loadCallback = new CachedDataLoader.LoadCallback() {
            @Override
            public void onLoaded() {
                // Both loaders share this callback and each calls it once it has a result, so the
                // work below runs only when the second one reports.
                if (guideLoader.isLoaded() && startInfoLoader.isLoaded()) {
                    inProgress = false;

                    if (guideLoader.getState() == CachedDataLoader.LoadState.BACKEND_SUCCESS
                            && startInfoLoader.getState() == CachedDataLoader.LoadState.BACKEND_SUCCESS) {
                        // Replies are applied only when both loaders succeeded. Because of the &&,
                        // start info is not applied if the guide list fails. Stored guides are
                        // deleted only when both replies parse and save.
                        if (guideLoader.applyResponse()
                                && startInfoLoader.applyResponse()) {
                            fileStorage.deleteGuides();
                        }
                    }

                    // The start info here is the applied backend reply or, if none was applied,
                    // the static or saved copy.
                    boolean hasBackground = fileStorage.hasBackground(startInfoLoader.getData().getStartScreenImage());
                    Logger.log(TAG, "background image found: " + hasBackground);

                    if (!hasBackground) {
                        backgroundTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                fileStorage.saveBackground(bitmap, startInfoLoader.getData().getStartScreenImage());
                                updateBackground();
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        // Downloads the image scaled to the screen size. On success it is stored
                        // under the image name and shown through updateBackground; on failure the
                        // bundled fallback stays.
                        Picasso.with(context)
                                .load(startInfoLoader.getData().getStartScreenImage())
                                .resize(screenWidth, screenHeight)
                                .into(backgroundTarget);
                    }

                    setupCampaignButtons(startInfoLoader.getData().getCampaignButtons());
                    finished = true;

                    notifyActive();
                    Logger.log(TAG, "FINISHED OVER HERE");

                    if (StartScreenManager.this.listener != null) {
                        StartScreenManager.this.listener.onDataReady();
                        StartScreenManager.this.listener.onDataFinished();
                    }
                }
            }
        };

        guideLoader = new GuideListLoader(context, loadCallback);
        startInfoLoader = new StartInfoLoader(context, loadCallback);

        apiClient = GuideApiClient.getInstance(context);
        forecastApi = ForecastApi.getInstance(context);
        fileStorage = new FileStorage(context);

        // Both handlers ignore the reply body and never retry; start() passes them to the forecast
        // API.
        regularRequest = ErrorDialogHandler.create(context)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                            @Override
                            public void onSuccess(String responseBody, boolean is504) {

                            }
                        }

                )
                .setRetryEnabled(false);

        snowRequest = ErrorDialogHandler.create(context)
                .setSuccessListener(new ErrorDialogHandler.SuccessCallback() {
                            @Override
                            public void onSuccess(String responseBody, boolean is504) {

                            }
                        }

                )
                .setRetryEnabled(false);
    }

    public static StartScreenManager getInstance(Context context) {
        // The first call creates the instance with its context; later calls return that same
        // instance whatever context they pass.
        return instance == null ? instance = new StartScreenManager(context) : instance;
    }

    public void start() {
        if (!inProgress) {
            inProgress = true;

            guideLoader.load();
            startInfoLoader.load();

            // Snow finder state comes from start info that load() has already read from the static
            // or saved file before sending the backend request.
            if (isSnowFinderActive()) {
                forecastApi.loadForecast(snowRequest);
                forecastApi.loadTmsMetadata(regularRequest);
            }
        }

        // Runs on every call, even while loads are in progress, so an attached view gets the saved
        // or bundled background right away.
        updateBackground();
    }

    private void updateBackground() {
        if (fileStorage.hasBackground(startInfoLoader.getData().getStartScreenImage())) {
            if (listener != null) {
                listener.showBackgroundPath(fileStorage.getBackgroundPath(startInfoLoader.getData().getStartScreenImage()));
            }
        } else if (listener != null) {
            listener.showBackgroundRes(R.drawable.background_start);
        }
    }

    private void notifyActive() {
        if (listener != null) {
            Logger.log(TAG + ".. is active", "" + isSnowFinderActive() + "...");
            listener.setSnowActive(isSnowFinderActive());
        }
    }

    private void setupCampaignButtons(CampaignButtons campaignButtons) {
        if (listener != null) {
            Logger.log(TAG, "setupCampaignButtons");
            listener.showCampaignButtons(campaignButtons);
        }
    }

    public GuideProfile findGuideById(String id) {
        // A null id returns null without touching the loader; getGuideLoader may call start()
        // first if no guide data exists yet.
        if (id != null) {
            for (GuideProfile guideProfile : getGuideLoader().getData()) {
                if (id.equals(guideProfile.getId())) {
                    return guideProfile;
                }
            }
        }

        return null;
    }

    public SportActivity findActivityById(long id) {
        // getStartInfoLoader starts loading when data is missing, which fills it from the bundled
        // or saved file right away. If that also fails, null is returned.
        if (getStartInfoLoader().getData() != null) {
            for (SportActivity sportActivity : getStartInfoLoader().getData().getActivities()) {
                if (sportActivity.getId() == id) {
                    return sportActivity;
                }
            }
        }

        return null;
    }

    public Association findAssociationById(String id) {
        for (Association association : startInfoLoader.getData().getAssociations()) {
            // Calls equals on each association's own id, so a null argument matches nothing.
            if (association.getId().equals(id)) {
                return association;
            }
        }

        return null;
    }

    public boolean isSnowFinderActive() {
        return startInfoLoader.getData() != null && startInfoLoader.getData().isSnowFinderActive();
    }

    public StartInfoLoader getStartInfoLoader() {
        // Missing data triggers start(), whose load() fills the initial data synchronously before
        // the backend request goes out.
        if (startInfoLoader.getData() == null) {
            start();
        }

        return startInfoLoader;
    }

    public GuideListLoader getGuideLoader() {
        if (guideLoader.getData() == null) {
            start();
        }

        return guideLoader;
    }

    public void setListener(StartView listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }
}

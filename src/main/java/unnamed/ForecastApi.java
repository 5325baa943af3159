package unnamed;

import android.content.Context;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.models.MetgisTmsMetaData;

import java.util.concurrent.TimeUnit;

public class ForecastApi extends BaseApi {

    protected static ForecastApi instance;
    private String tmsMetadataUrl;
    private String tmsMetadataVersion;
    private String snowFinderUrl;

    /**
     * Singleton
     */
    protected ForecastApi(Context context) {
        super(context);
        snowFinderUrl = context.getString(R.string.metgis_snowfinder_url);
        tmsMetadataUrl = context.getString(R.string.metgis_tms_metadata_url);
        tmsMetadataVersion = context.getString(R.string.metgis_tms_metadata_version);
    }

    public static ForecastApi getInstance(Context context) {
        if (instance == null) {
            instance = new ForecastApi(context);
        }
        return instance;
    }

    public void loadTmsMetadata(final ErrorDialogHandler handler) {

        final String url = String.format(tmsMetadataUrl, tmsMetadataVersion);
        final String cachedString = getCachedResponse(url);

        if (cachedString != null) {

            MetgisTmsMetaData obj = new arb().a(cachedString, MetgisTmsMetaData.class);
            boolean stale = isStale(obj.getForecastCompletedFormated(), 24);

            if (stale)
                requestTmsMetadata(true, handler);
            else
                handler.notifySuccess(cachedString, true);

        } else {
            requestTmsMetadata(true, handler);
        }
    }

    public void requestTmsMetadata(boolean forceRefresh, final ErrorDialogHandler handler){

        String url = String.format(tmsMetadataUrl, tmsMetadataVersion);

        mi request = new mi(
                url,
                new lq.b<String>() {
                    @Override
                    public void a(String result) {
                        handler.notifySuccess(result, false);
                    }
                },
                new lq.a() {
                    @Override
                    public void a(lv error) {
                        handler.handleError(error, 0);
                    }
                }
        );

        addRequest(request, forceRefresh);
    }

    public void loadForecast(final ErrorDialogHandler handler) {

        final String cachedString = getCachedResponse(snowFinderUrl);

        if (cachedString != null) {

            ForecastResponse obj = new arb().a(cachedString, ForecastResponse.class);
            boolean stale = isStale(obj.getTimeFormated(), 24);

            if (stale)
                requestForecast(true, handler);
            else
                handler.notifySuccess(cachedString, true);

        } else {
            requestForecast(true, handler);
        }
    }

    public void requestForecast(boolean forceRefresh, final ErrorDialogHandler handler){

        final String url = snowFinderUrl;

        mi request = new mi(
                url,
                new lq.b<String>() {
                    @Override
                    public void a(String result) {
                        handler.notifySuccess(result, false);
                    }
                },
                new lq.a() {
                    @Override
                    public void a(lv error) {
                        handler.handleError(error, 0);
                    }
                }
        );

        // in a case where we don't have an internet connection we try to get a cache result
        // if there no cached result the standard error handling will occur
        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cachedRes = getCachedResponse(url);
                if(cachedRes != null){
                    handler.notifySuccess(cachedRes, true);
                }
            }
        });

        addRequest(request, forceRefresh);
    }

    public static boolean isStale(bbi time, int hours){
        bbi now = bbi.a();
        boolean isTimeout = true;
        if(time != null){
            if(now.c(time)){
                long diffInMillies = now.c() - time.c();
                long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMillies);
                if(diffInHours < hours){
                    isTimeout = false;
                }
            }
        }
        return isTimeout;
    }
}

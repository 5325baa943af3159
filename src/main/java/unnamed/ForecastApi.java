/*
 * Lazily created singleton that supplies two forecast documents whose URLs come from string
 * resources: tile metadata and a snow forecast. The load methods check the cache first, parse the
 * cached JSON with Gson to read its timestamp, and hand it back as cached if it is under 24 hours
 * old; otherwise they issue a forced network request. The request methods send plain GET requests
 * without extra headers and deliver the body as text through the handler; only the forecast
 * request also falls back to the cache when the connection fails.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.models.MetgisTmsMetaData;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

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
        // The metadata URL is a format template; this version string is filled into it each time
        // the URL is built.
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
        // Looked up by the same URL that requestTmsMetadata builds, so the cache entry and the
        // request match.
        final String cachedString = getCachedResponse(url);

        if (cachedString != null) {

            MetgisTmsMetaData obj = new Gson().fromJson(cachedString, MetgisTmsMetaData.class);
            // A null timestamp also counts as stale, so such an entry triggers a fresh request.
            boolean stale = isStale(obj.getForecastCompletedFormated(), 24);

            if (stale)
                requestTmsMetadata(true, handler);
            else
                handler.notifySuccess(cachedString, true);

        } else {
            requestTmsMetadata(true, handler);
        }
    }

    /**
     * Both load paths pass true; no no-connection fallback is installed here, so a failed request
     * gets only the handler's error handling.
     */
    public void requestTmsMetadata(boolean forceRefresh, final ErrorDialogHandler handler){

        String url = String.format(tmsMetadataUrl, tmsMetadataVersion);

        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        handler.notifySuccess(result, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.handleError(error, Request.Method.GET);
                    }
                }
        );

        addRequest(request, forceRefresh);
    }

    public void loadForecast(final ErrorDialogHandler handler) {

        final String cachedString = getCachedResponse(snowFinderUrl);

        if (cachedString != null) {

            ForecastResponse obj = new Gson().fromJson(cachedString, ForecastResponse.class);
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

        // Kept final so the no-connection callback can read the cache under the same URL.
        final String url = snowFinderUrl;

        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        handler.notifySuccess(result, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.handleError(error, Request.Method.GET);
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

    /**
     * Returns false only when time lies before now by fewer than the given number of whole hours;
     * toHours truncates, so with hours 24 an age of 23 h 59 min is fresh and exactly 24 h is
     * stale. A null time, or one at or after now, counts as stale.
     */
    public static boolean isStale(DateTime time, int hours){
        DateTime now = DateTime.now();
        boolean isTimeout = true;
        if(time != null){
            if(now.isAfter(time)){
                long diffInMillies = now.getMillis() - time.getMillis();
                long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMillies);
                if(diffInHours < hours){
                    isTimeout = false;
                }
            }
        }
        return isTimeout;
    }
}

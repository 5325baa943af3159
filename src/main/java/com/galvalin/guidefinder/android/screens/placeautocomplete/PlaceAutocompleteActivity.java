/*
 * Lets the user type a place name and returns the chosen place's coordinates and text to the
 * calling activity. Each keystroke cancels the pending request and schedules a new one 800 ms
 * later on a background HandlerThread, so a Places autocomplete call is made only once typing
 * pauses. Its predictions travel back through ResultHandler and are swapped into PredictionAdapter
 * on the UI thread. Picking a prediction starts DetailLookupTask, which fetches the place details
 * off the UI thread and, on success, finishes with RESULT_OK, the latitude, the longitude and the
 * chosen text.
 */
package com.galvalin.guidefinder.android.screens.placeautocomplete;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.autocomplete.AutocompleteResponse;
import com.galvalin.guidefinder.android.models.autocomplete.DetailResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import unnamed.PlaceAutocompleteViews;
import unnamed.Logger;
import unnamed.BaseApi;

public class PlaceAutocompleteActivity extends ActionBarActivity {

    /**
     * Static, so it outlives this activity and is shared by every instance. It is set only in
     * returnResult.
     */
    public static String lastSelection;
    private final static String TAG = PlaceAutocompleteActivity.class.getSimpleName();

    private PlaceAutocompleteViews binding;
    private String apiKey;
    private PredictionAdapter adapter;
    private Gson jsonMapper = new Gson();

    /**
     * A ResultHandler on workerThread's looper. It runs both the delayed fetch tasks and the
     * result messages, which keeps network calls off the UI thread.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;

    /**
     * Text of the clicked prediction. Input equal to it is not queried again.
     */
    private String selectedText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeautocomplete);

        binding = new PlaceAutocompleteViews(this);

        try {
            // Read from the application's manifest meta-data. On NameNotFoundException apiKey
            // stays null.
            apiKey = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PLACES_API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        workerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();

        // Created before setupViews, because the text listener set up there posts to it.
        workerHandler = new ResultHandler(workerThread.getLooper());

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Up navigation finishes without setResult, so the caller receives RESULT_CANCELED.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    private void setupViews(){
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new PredictionAdapter(this, android.R.layout.simple_dropdown_item_1line);
        binding.placeInput.setAdapter(adapter);
        binding.placeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the same predictions list that getItem reads, so the text
                // and the place id come from one prediction.
                selectedText = (String) parent.getItemAtPosition(position);
                AutocompleteResponse.Prediction prediction = adapter.predictions.get(position);
                new DetailLookupTask().execute(prediction.getPlace_id());
            }
        });

        binding.placeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {

                final String query = s.toString();
                // debounce: only query once typing has paused
                workerHandler.removeCallbacksAndMessages(null);
                // The removal just above also drops a result message still queued from an earlier
                // fetch, so those predictions are never shown. A fetch that is already running is
                // not interrupted, and it still sends its message afterwards.
                workerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked when the delayed task runs, not when the text changes, so it
                        // sees a selectedText set by an item click in between. Empty text makes no
                        // request.
                        if (!TextUtils.isEmpty(query) && !query.equals(selectedText)) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressVisible(true);
                                }
                            });

                            // handed to the UI thread, which alone replaces the adapter's list
                            workerHandler.obtainMessage(0x14d, fetchPredictions(query)).sendToTarget();
                        }
                    }
                }, 800);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps the soft keyboard shown whenever this window takes input focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Puts the coordinates under extra_lat and extra_lon and the clicked text under extra_name,
     * then ends the activity.
     */
    private void returnResult(DetailResponse.Location location){

        Intent data = new Intent();
        data.putExtra("extra_lat", location.getLat());
        data.putExtra("extra_lon", location.getLng());
        data.putExtra("extra_name", selectedText);

        lastSelection = selectedText;

        setResult(RESULT_OK, data);
        finish();
    }

    private List<AutocompleteResponse.Prediction> fetchPredictions(String input){

        StringBuilder request = new StringBuilder();
        // The language is the default locale's string form, such as en_US. The input is
        // URL-encoded, so "New York" is sent as New+York.
        request.append("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=").append(apiKey);
        request.append("&types=geocode");
        request.append("&language=").append(Locale.getDefault());
        try {
            request.append("&input=").append(URLEncoder.encode(input, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String response = downloadUrl(request.toString());

        AutocompleteResponse predictions = jsonMapper.fromJson(response, AutocompleteResponse.class);
        // downloadUrl returns null on failure and Gson maps null input to null, so a failed
        // request yields an empty list rather than null.
        return predictions != null ? predictions.getPredictions() : new ArrayList<AutocompleteResponse.Prediction>();
    }

    private DetailResponse.Location fetchLocation(String placeId){

        StringBuilder request = new StringBuilder();
        request.append("https://maps.googleapis.com/maps/api/place/details/json?key=").append(apiKey);
        request.append("&placeid=").append(placeId);

        String response = downloadUrl(request.toString());

        DetailResponse detail = jsonMapper.fromJson(response, DetailResponse.class);
        // Null when the request fails or the response has no result. DetailLookupTask then only
        // hides the progress bar.
        return detail != null && detail.getResult() != null ? detail.getResult().getGeometry().getLocation() : null;
    }

    /**
     * Both callers run it off the UI thread. Returns the whole response body, or null on a
     * malformed URL or any I/O error. An opened connection is disconnected on every path.
     */
    private String downloadUrl(String requestUrl) {

        HttpURLConnection connection = null;

        StringBuilder jsonResults = new StringBuilder();

        try {

            // the API key is masked before logging
            Logger.log(TAG, "calling url: "
                    + (!TextUtils.isEmpty(apiKey) ? requestUrl.replace(apiKey, "<key>") : requestUrl));

            URL url = new URL(BaseApi.rewriteUrl(requestUrl));
            connection = (HttpURLConnection)url.openConnection();

            // Decoded with the platform default charset and read in 1024-char chunks until the end
            // of the stream.
            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            int read;

            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1){
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Places API URL", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Places API", e);
            return null;
        }finally {

            if (connection != null){
                connection.disconnect();
            }
        }

        return jsonResults.toString();
    }

    private void setProgressVisible(boolean value){
        binding.progressBar.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending fetches and messages and stops the worker looper. A fetch already running
        // still completes, but a message sent after quit is not delivered.
        if (workerHandler != null){
            workerHandler.removeCallbacksAndMessages(null);
            workerThread.quit();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
     * progress bar is only touched from the UI thread.
     */
    class DetailLookupTask extends AsyncTask<String, Integer, DetailResponse.Location>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgressVisible(true);
        }

        @Override
        protected DetailResponse.Location doInBackground(String... params) {

            String placeId = params[0];

            return fetchLocation(placeId);
        }

        @Override
        protected void onPostExecute(DetailResponse.Location result) {
            super.onPostExecute(result);

            setProgressVisible(false);

            // After a failed lookup the activity stays open, so another prediction can be picked.
            if (result != null) {
                returnResult(result);
            }
        }
    }


    /**
     * Serves prediction descriptions as dropdown items. predictions is replaced only from
     * ResultHandler's UI-thread runnable.
     */
    class PredictionAdapter extends ArrayAdapter implements Filterable{

        private List<AutocompleteResponse.Prediction> predictions;

        public PredictionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return predictions.size();
        }

        @Override
        public Object getItem(int position) {
            return getDescriptionAt(position);
        }

        public String getDescriptionAt(int position){

            AutocompleteResponse.Prediction prediction = predictions.get(position);
            return prediction.getDescription();
        }


    }


    /**
     * handleMessage runs on the worker thread, so it hands the list to the UI thread before
     * touching the adapter.
     */
    class ResultHandler extends Handler{

        private ResultHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x14d){

                final List<AutocompleteResponse.Prediction> results = (List<AutocompleteResponse.Prediction>) msg.obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.predictions = results;
                        if (results != null && results.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetInvalidated();
                        }

                        // Hidden after every result, including an empty one, pairing with the
                        // setProgressVisible(true) call made before the fetch.
                        setProgressVisible(false);
                    }
                });
            }
        }
    }
}

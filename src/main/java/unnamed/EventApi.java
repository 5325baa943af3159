/*
 * Lazily created singleton that issues the event requests: each method builds a Volley request
 * with a URL under the events endpoint, an optional JSON body and headers with the API key and the
 * session's device token, plus the client id for search and save. Successful bodies reach the
 * caller as text through the handler's notifySuccess with isCached false, and failures go to
 * handleError with the HTTP method used, which picks the dialog message. Requests are queued
 * through the inherited addRequest; only getEvent and getMyEvents pass the caller's forceRefresh.
 * getEvent also gives the handler a fallback that serves a cached response when the connection
 * fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.UserView;
import com.galvalin.guidefinder.android.models.Website;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventApi extends BaseApi {

    /**
     * The log tag is the simple name of GuideApiClient, not of this class, so log lines from here
     * appear under that name.
     */
    private static final String TAG = GuideApiClient.class.getSimpleName();
    /**
     * Read once from string resources in the constructor and sent as a header on every request in
     * this class.
     */
    private String apiKey;
    protected static EventApi instance;

    /**
     * Singleton
     */
    private EventApi(Context context){
        super(context);
        apiKey = context.getString(R.string.fmo_api_key);
    }

    /**
     * The first caller's Context builds the instance; later calls return it and ignore the Context
     * they pass.
     */
    public static EventApi getInstance(Context context){
        if(instance == null){
            instance = new EventApi(context);
        }
        return instance;
    }

    /**
     * Get an event
     */
    public void getEvent(String id, boolean forceRefresh, final ErrorDialogHandler handler){

        // The id is appended as given, without encoding; the variable is final so the
        // no-connection callback below can look up the cache by this exact URL.
        final String url = "https://service.tripplanner.example/v1/events/" + id;
        Logger.log(TAG, "REQUEST URL: " + url);

        // This constructor takes no method argument, which in Volley means GET.
        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Network results are marked as not cached; only the no-connection
                        // fallback passes true.
                        handler.notifySuccess(result, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.handleError(error, Request.Method.GET);
                    }
                }
        ){
            // Volley calls getHeaders when the request is sent, so the session values are read
            // then, not when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        // in a case where we don't have an internet connection we try to get a cache result
        // if there no cached result the standard error handling will occur
        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                // The callback is stored on the handler, so it stays in place for any later
                // request that reuses the same handler; it runs from handleError after any dialog
                // has been shown.
                String cachedRes = getCachedResponse(url);
                if(cachedRes != null){
                    handler.notifySuccess(cachedRes, true);
                }
            }
        });

        addRequest(request, forceRefresh);
    }

    /**
     * Get events for current user
     */
    public void getMyEvents(boolean forceRefresh, final ErrorDialogHandler listener){

        // Unlike getEvent, no cache fallback is installed here, so a connection failure is
        // reported only through handleError.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://service.tripplanner.example/v1/events/me",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        listener.notifySuccess(result, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.GET);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, forceRefresh);
    }

    /**
     * Search for events with set of hashtags and date range
     */
    public void searchEvents(String hashTags, String dateFrom, String dateTo, final ErrorDialogHandler listener){

        // appendQueryParams encodes the values
        Map<String, String> params = new HashMap<>();
        params.put("hashtags", hashTags);
        params.put("dateFrom", dateFrom);
        params.put("dateTo", dateTo);

        // The three values go into the query string; the search is never forced to refresh because
        // addRequest gets false.
        String url = appendQueryParams("https://service.tripplanner.example/v1/events/", params);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        listener.notifySuccess(result, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.GET);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                // Search and save are the only event calls that also send the client id header.
                headers.put("fmo-client-id", session.getClientId());
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }

    /**
     * Add or Update an event
     */
    public void saveEvent(final Event event, final ErrorDialogHandler listener){

        String url = "https://service.tripplanner.example/v1/events/";
        // POST creates a new event, PUT updates an existing one
        int method = Request.Method.POST;
        JSONObject body = new JSONObject();

        // A JSONException from any put ends this try, and the request is still sent with the
        // fields put so far.
        try {
            // A non-empty id both extends the URL and, below, switches the method to PUT: id "42"
            // gives a PUT to the events URL ending in 42, while a null or empty id gives a POST to
            // the bare collection URL.
            if(!TextUtils.isEmpty(event.getId())){
                url += event.getId();
            }
            body.put("name", event.getName());
            body.put("description", event.getDescription());
            // Booleans are sent as 1 or 0, here and for proposal.
            body.put("isPublic", event.isPublic() ? 1 : 0);

            try {
                Logger.log(TAG, "START DATE:" + event.getDateFrom() +  " END DATE:" + event.getDateTo());
                // Dates arrive in dotted form and are re-sent in ISO form; any failure in parsing
                // or formatting is reported as a ParseError and nothing is sent.
                DateTime dateFrom = DateConverter.parseDotDate(event.getDateFrom());
                DateTime dateTo = DateConverter.parseDotDate(event.getDateTo());

                body.put("dateFrom",
                        DateConverter.formatIsoDate(dateFrom));

                body.put("dateTo",
                        DateConverter.formatIsoDate(dateTo));
            }catch (Exception e){
                e.printStackTrace();
                // method is still POST at this point even for an existing event, since PUT is
                // chosen later; handleError treats both alike and shows the send-failure message.
                listener.handleError(new ParseError(e), method);
                return;
            }

            body.put("proposal", (event.getProposal()) ? 1 : 0);
            // The skill level is sent as the enum constant's name.
            body.put("skillLevel", event.getSkillLevel().name());
            body.put("location", event.getLocation());
            body.put("guestSlotsTotal", event.getGuestSlotsTotal());

            // The position becomes a nested object with lat and lon keys.
            JSONObject latLonGson = new JSONObject();
            latLonGson.put("lat", event.getPosition().getLat());
            latLonGson.put("lon", event.getPosition().getLon());
            body.put("position", latLonGson);

            JSONArray activities = new JSONArray();
            // Only the id of each activity is sent.
            for(SportActivity item : event.getActivities()){
                JSONObject json = new JSONObject();
                json.put("id", item.getId());
                activities.put(json);
            }
            body.put("activities", activities);

            // always send websites field (even if null)
            JSONArray websites = new JSONArray();
            if(event.getWebsites() != null){
                for(Website item : event.getWebsites()){
                    // Websites with an empty or null value are dropped, so a list of only blank
                    // entries is sent as an empty array.
                    if(!TextUtils.isEmpty(item.getValue())){
                        JSONObject json = new JSONObject();
                        json.put("id", item.getId());
                        json.put("value", item.getValue());
                        websites.put(json);
                    }
                }
            }
            body.put("websites", websites);
            body.put("hashtags", event.getHashtags());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(event.getId())){
            method = Request.Method.PUT;
        }

        // method is reassigned above, so this final copy is what the anonymous error listener can
        // capture.
        final int requestType = method;
        // This is the local JsonObjectRequest subclass, so an empty or non-JSON response still
        // arrives as a success.
        JsonObjectRequest request = new JsonObjectRequest(
                method,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // The parsed JSON is turned back into text, so callers receive a String
                        // here as with the string requests.
                        listener.notifySuccess(result.toString(), false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP response was received, for example
                        // on a timeout or with no connection, so the status is logged only when
                        // present.
                        if (error.networkResponse != null) {
                            Logger.log(TAG, " Status Code:" + error.networkResponse.statusCode);
                        }
                        listener.handleError(error, requestType);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-client-id", session.getClientId());
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }

    public void getTitleImages(String eventId, final ErrorDialogHandler listener){

        // The event id is inserted with %s as given, without encoding.
        String url = String.format("https://service.tripplanner.example/v1/events/%s/titleimages", eventId);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        listener.notifySuccess(result, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.GET);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }

    public void saveTitleImages(String eventId, List<String> titleImages, final ErrorDialogHandler listener){

        String url = String.format("https://service.tripplanner.example/v1/events/%s/titleimages", eventId);

        JSONArray object = new JSONArray();

        try {
            // Images are numbered from 1 in list order: ["a","b"] becomes
            // [{"id":1,"value":"a"},{"id":2,"value":"b"}], and an empty list sends an empty array.
            int i = 0;
            for(String item : titleImages){
                i++;
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", i);
                jsonObj.put("value", item);
                object.put(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as a single PUT through the local array subclass, which turns an empty response
        // into an empty JSONArray.
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.PUT,
                url,
                object,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        listener.notifySuccess(result.toString(), false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.PUT);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }

    public void updateUserState(Event event, String userId, String message, UserView.StateType stateType, final ErrorDialogHandler listener){


        String url = String.format("https://service.tripplanner.example/v1/events/%s/users/%s/", event.getId(), userId);
        Logger.log(TAG, "URL: " + url);

        JSONObject body = new JSONObject();

        try {
            // The state is sent as the enum constant's name.
            body.put("state", stateType.name());
            // org.json drops a key whose value is null, so a null message leaves only the state in
            // the body.
            body.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        listener.notifySuccess(result.toString(), false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.PUT);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }
    public void updateUserStateNoMessage(Event event, String userId, UserView.StateType stateType, final ErrorDialogHandler listener){


        String url = String.format("https://service.tripplanner.example/v1/events/%s/users/%s/", event.getId(), userId);
        Logger.log(TAG, "URL: " + url);

        // Same request as updateUserState, but the body holds only the state key.
        JSONObject body = new JSONObject();

        try {
            body.put("state", stateType.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        listener.notifySuccess(result.toString(), false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.PUT);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }

    public void deleteEvent(Event event, final ErrorDialogHandler listener){

        String url = "https://service.tripplanner.example/v1/events/" + event.getId();

        // No request body; since the local subclass maps an empty response to an empty JSONObject,
        // an empty DELETE reply reaches the handler as "{}".
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.DELETE,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        listener.notifySuccess(result.toString(), false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.handleError(error, Request.Method.DELETE);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                return headers;
            }
        };

        addRequest(request, false);
    }

}

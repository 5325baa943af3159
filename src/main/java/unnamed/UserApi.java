/*
 * Lazily created singleton for user requests: each method builds a Volley request with the API key
 * and the session's device token in its headers, and passes a successful body to the handler's
 * notifySuccess as text or a failure to handleError with the method used. getUser also sends the
 * client id and installs a no-connection fallback that serves the cached response for the same
 * URL. saveUser sends the profile as JSON, and the two image methods pick the profile or title
 * image endpoint from an integer type.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.SportActivity;
import com.galvalin.guidefinder.android.models.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends BaseApi {

    /**
     * The log tag is the simple name of GuideApiClient, not of this class.
     */
    private static final String TAG = GuideApiClient.class.getSimpleName();
    private String apiKey;
    protected static UserApi instance;

    /**
     * Singleton
     */
    private UserApi(Context context) {
        super(context);
        apiKey = context.getString(R.string.fmo_api_key);
    }

    /**
     * The first caller's Context builds the instance; later calls ignore the Context they pass.
     */
    public static UserApi getInstance(Context context){
        if(instance == null) {
            instance = new UserApi(context);
        }
        return instance;
    }

    /**
     * Get user data
     */
    public void getUser(String id, boolean forceRefresh, final ErrorDialogHandler handler){

        // Final so the no-connection callback can look up the cache by this exact URL; the id is
        // appended without encoding.
        final String url = "https://service.tripplanner.example/v1/users/" + id;

        StringRequest request = new StringRequest(
                Request.Method.GET,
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
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("fmo-api-key", apiKey);
                headers.put("fmo-device-token", session.getDeviceToken());
                headers.put("fmo-client-id", session.getClientId());
                return headers;
            }
        };// in a case where we don't have an internet connection we try to get a cache result
        // if there no cached result the standard error handling will occur
        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                // The callback stays on the handler for later requests that reuse it; when no
                // cached body exists nothing is delivered here, and the error handling already
                // done by handleError stands.
                String cachedRes = getCachedResponse(url);
                if(cachedRes != null){
                    handler.notifySuccess(cachedRes, true);
                }
            }
        });

        // This is the only call in this class that passes the caller's forceRefresh; the others
        // pass false.
        addRequest(request, forceRefresh);
    }

    /**
     * Update user profile
     */
    public void saveUser(User user, final ErrorDialogHandler listener){

        JSONObject body = new JSONObject();

        try {
            // org.json drops a key whose value is null, so any profile field that is null is left
            // out of the body rather than sent as null.
            body.put("givenName", user.getGivenName());
            body.put("familyName", user.getFamilyName());
            body.put("email", user.getEmail());
            body.put("phone", user.getPhone());
            body.put("homeTown", user.getHomeTown());
            body.put("homepageLink", user.getHomepageLink());
            // Stays empty if the birthday cannot be parsed or formatted, so "birthday":"" is sent
            // instead of the save being aborted.
            String birthday = "";
            try {
                DateTime date = DateConverter.parseDotDate(user.getBirthday());
                birthday = DateConverter.formatIsoDate(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            body.put("birthday", birthday);

            JSONObject jsonObj = new JSONObject();
            // Only the "de" intro text is sent; a null introTexts sends an empty string for it.
            jsonObj.put("de", (user.getIntroTexts() != null) ? user.getIntroTexts().getDe() : "");
            body.put("introTexts", jsonObj);

            JSONArray array = new JSONArray();
            // Each activity carries its id and its skill level as the enum constant's name.
            for(SportActivity item : user.getActivities()){
                JSONObject activityObj = new JSONObject();
                activityObj.put("id", item.getId());
                activityObj.put("skillLevel", item.getSkillLevel().name());
                array.put(activityObj);
            }
            body.put("activities", array);

        } catch (JSONException e) {
            // The request is still sent with the fields put before the exception.
            e.printStackTrace();
        }

        Logger.log(TAG, "post event BODY: " + body.toString());

        // PUT to the current user's endpoint; the local subclass accepts an empty or non-JSON
        // reply as success.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.PUT,
                "https://service.tripplanner.example/v1/users/me",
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

    public void uploadImage(int imageType, final ErrorDialogHandler listener){

        // 0 = profile image, 1 = title image
        String url = "";
        // Any type other than 0 or 1 leaves url empty, and the request is still queued with it.
        switch (imageType){
            case 0:
                url = "https://service.tripplanner.example/v1/users/me/profileimage";
                break;
            case 1:
                url = "https://service.tripplanner.example/v1/users/me/titleimage";
                break;
        }

        // A GET with no body; the response text goes to the handler unchanged.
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

    public void uploadImageWithId(int imageType, List<String> ids, final ErrorDialogHandler listener){

        // 0 = profile image, 1 = title image
        String url = "";
        switch (imageType){
            case 0:
                url = "https://service.tripplanner.example/v1/users/me/profileimage";
                break;
            case 1:
                url = "https://service.tripplanner.example/v1/users/me/titleimage";
                break;
        }

        JSONObject object = new JSONObject();

        try {
            // Only the first id is sent; an empty list sends an empty JSON object.
            if(ids.size() > 0) {
                object.put("id", ids.get(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as PUT to the endpoint chosen above, through the local object subclass.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                object,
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

}

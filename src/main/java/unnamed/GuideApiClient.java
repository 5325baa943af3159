/*
 * Wraps a set of HTTP endpoints in one shared client: each public method builds a URL, wraps it in
 * a Volley request and hands it to the inherited addRequest, then reports the outcome through the
 * caller's ErrorDialogHandler or MonthAvailabilityCallback. Reads return the raw response string.
 * Writes send JSON bodies, either through Volley's JsonObjectRequest or through the inner
 * TokenStringRequest, which throws away the response body. Every request adds headers taken from
 * the API key read at construction and from the shared session's client id and device token.
 * Several reads register a no-connection listener on the handler before queuing, so that when the
 * network is down the handler can be fed the cached response for the same URL.
 */
package unnamed;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseApi and relies on its addRequest, getCachedResponse, invalidateCache and
 * appendQueryParams methods and its session field. Every endpoint method returns at once and
 * delivers its result later through the listener it passed in.
 */
public class GuideApiClient extends BaseApi {

    private static final String TAG = GuideApiClient.class.getSimpleName();

    /**
     * Holds the single shared client. It is null until the first getInstance call creates it.
     */
    protected static GuideApiClient instance = null;

    /**
     * API key read once from a string resource in the constructor. Each header map in this class
     * sends it, including the one in TokenStringRequest.
     */
    String apiKey;

    /**
     * Creates the client lazily on the first call. Later calls return the same object and ignore
     * their context argument, so only the first caller's context reaches the constructor.
     */
    public static GuideApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new GuideApiClient(context);
        }
        return instance;
    }

    private GuideApiClient(Context context) {
        super(context);
        apiKey = context.getString(R.string.fmo_api_key);
    }

    /**
     * Start Info API Endpoint.
     */
    public void getStartInfo(final ErrorDialogHandler handler) {
        String url = "https://api.trailbook.example/v1/appdata/startinfo";
        // Plain GET with no offline fallback and false passed as addRequest's second argument. The
        // response string goes to the handler as received, with false as the cache flag.
        addRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            // Volley calls getHeaders when it sends the request, so the session's client id is
            // read at send time, not when this method runs.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                return params;
            }
        }, false);
    }

    /**
     * Guide Profile API Endpoint.
     */
    public void getGuideShortProfiles(final ErrorDialogHandler handler) {
        String url = "https://api.trailbook.example/v1/guides/shortprofiles";
        
        // Same pattern as getStartInfo: a GET with the api-key and client-id headers, no cache
        // fallback, and false for addRequest's second argument.
        addRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                return params;
            }
        }, false);
    }

    /**
     * Fetches one guide by slug and forwards ignoreCache to addRequest. It also installs the
     * offline fallback that reads the cached body for this exact URL.
     */
    public void getGuide(String slug, boolean ignoreCache, final ErrorDialogHandler handler) {
        // The slug is concatenated as given, without URL encoding, so it must already be a valid
        // path segment.
        String endpoint = "guides/" + slug;
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;

        Logger.log(TAG, "GET GUIDE: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                // Unlike the public guide reads above, this one also sends the session's device
                // token.
                params.put("fmo-device-token", session.getDeviceToken());
                return params;
            }
        };

        // Runs only if the handler reports no connection. If nothing is cached under this URL, the
        // method stays silent and the handler gets no success call. The true flag marks the only
        // path where the data comes from cache and not from the network.
        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        // The listener is registered before the request is queued, so it is already in place by
        // the time any error can come back.
        addRequest(stringRequest, ignoreCache);
    }

    /**
     * Guide Availability API Endpoint.
     */

    public String getGuideAvailability(Map<String, String> data, final ErrorDialogHandler handler) {
        String endpoint = "guides/availability";
        // The query string built from data is part of url, so the offline fallback looks up the
        // cache under the full URL including its parameters.
        String url = appendQueryParams("https://api.trailbook.example" + "/v1/" + endpoint, data);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, false);
        // Returns the endpoint URL without the query string, not the URL that was actually
        // requested.
        return "https://api.trailbook.example" + "/v1/" + endpoint;
    }

    /**
     * Requests one month of a given guide's availability. Results go to the callback, not to an
     * ErrorDialogHandler, so this method has no offline cache fallback.
     */
    public void getGuideAvailabilityForMonth(final String guide_id, final int year, final int monthOfYear, final MonthAvailabilityCallback callback) {
        String endpoint = "guides/%s/availability";
        String month = formatMonth(year, monthOfYear);
        // With two %s placeholders, guide_id fills the path and the formatMonth result fills the
        // month query value, e.g. guides/42/availability?month= followed by six digits.
        String url = String.format("https://api.trailbook.example" + "/v1/" + endpoint + "?month=%s", guide_id, month);
        Logger.log(TAG, "calling URL: " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                // The year and month are echoed back so the caller can tell which month's response
                // arrived when several months are in flight.
                callback.onSuccess(year, monthOfYear, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The VolleyError is dropped, and the callback learns only which month failed.
                callback.onError(year, monthOfYear);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                return params;
            }
        };

        addRequest(request, false);
    }

    /**
     * Like getGuideAvailabilityForMonth, but for the signed-in guide. It also sends the device
     * token and forwards ignoreCache to addRequest.
     */
    public void getMyAvailabilityForMonth(final int year, final int monthOfYear, boolean ignoreCache, final MonthAvailabilityCallback callback) {
        String endpoint = "guides/me/availability";
        String month = formatMonth(year, monthOfYear);
        String url = String.format("https://api.trailbook.example" + "/v1/" + endpoint + "?month=%s", month);
        Logger.log(TAG, "calling URL: " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                callback.onSuccess(year, monthOfYear, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                callback.onError(year, monthOfYear);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());
                return params;
            }
        };

        addRequest(request, ignoreCache);
    }

    /**
     * Reads a guide's availability preview by id, with the same cached-response fallback as
     * getGuide but always passing false to addRequest.
     */
    public void getGuideAvailabilityPreview(String guide_id, final ErrorDialogHandler handler) {
        String endpoint = "guides/%s/availability/preview";
        String url = String.format("https://api.trailbook.example" + "/v1/" + endpoint, guide_id);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, false);
    }

    /**
     * Replaces the signed-in guide's day states with one PUT. A null list throws
     * NullPointerException in its for-each before any request is queued.
     */
    public void setMyAvailability(List<Date> available, List<Date> unavailable, List<Date> unknown, final ErrorDialogHandler handler) {

        String endpoint = "guides/me/availability";
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;
        Logger.log(TAG, "calling URL: " + url);

        JSONObject paramsBody = new JSONObject();

        try {
            // The pattern yields dates like 2000-01-31. The US locale keeps the digits ASCII on
            // any device. The calendar day is taken in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JSONArray daysArray = new JSONArray();

            // Entries go out in list order: all available days, then unavailable, then unknown. A
            // date present in two lists produces two entries with different states.
            for (Date day : available) {
                JSONObject jsonDay = new JSONObject();
                jsonDay.put("date", dateFormat.format(day));
                jsonDay.put("state", "AVAILABLE");
                daysArray.put(jsonDay);
            }

            for (Date day : unavailable) {
                JSONObject jsonDay = new JSONObject();
                jsonDay.put("date", dateFormat.format(day));
                jsonDay.put("state", "UNAVAILABLE");
                daysArray.put(jsonDay);
            }

            for (Date day : unknown) {
                JSONObject jsonDay = new JSONObject();
                jsonDay.put("date", dateFormat.format(day));
                jsonDay.put("state", "UNKNOWN");
                daysArray.put(jsonDay);
            }

            paramsBody.put("days", daysArray);

            Logger.log(TAG, "jsonBody: " + paramsBody.toString());

        } catch (JSONException e) {
            // If building the body fails, the exception is only printed, and the request still
            // goes out with whatever paramsBody holds at that point.
            e.printStackTrace();
        }

        // TokenStringRequest takes the device token at construction, so a token change after this
        // line does not affect this request.
        JsonRequest request = new TokenStringRequest(Request.Method.PUT, url, session.getDeviceToken(), paramsBody.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Passes an empty string because TokenStringRequest always yields an empty body
                // anyway.
                handler.notifySuccess("", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.PUT);
            }
        });

        addRequest(request, false);
    }

    /**
     * Lets month requests report back with the year and month they were asked for. monthOfYear is
     * the same 1-based value that was passed to formatMonth.
     */
    public interface MonthAvailabilityCallback {
        void onSuccess(int year, int monthOfYear, String response);
        void onError(int year, int monthOfYear);
    }

    /**
     * Follow Guide API Endpoint.
     */
    public void followGuide(String guide_id, final ErrorDialogHandler handler) {
        // Follows a guide with a POST that has an empty body. Like unfollowGuide, it passes true
        // to addRequest.
        String endpoint = "users/me/followedguides/" + guide_id;
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;

        JsonRequest request = new TokenStringRequest(Request.Method.POST, url, session.getDeviceToken(), "", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.POST);
            }
        }) {
            // Overrides TokenStringRequest's headers with the same three keys, but reads the
            // device token from the session at send time instead of from the constructor argument.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());
                return params;
            }
        };

        // The true argument here matches unfollowGuide and cancelBooking. The other writes in this
        // class pass false.
        addRequest(request, true);
    }

    /**
     * Un-Follow Guide API Endpoint.
     */
    public void unfollowGuide(String guide_id, final ErrorDialogHandler handler) {
        String endpoint = "users/me/followedguides/" + guide_id;
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;

        // Same URL as followGuide, but with DELETE. The response is always an empty string,
        // because TokenStringRequest discards the body.
        JsonRequest request = new TokenStringRequest(Request.Method.DELETE, url, session.getDeviceToken(), "", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.DELETE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());
                return params;
            }
        };

        addRequest(request, true);
    }

    /**
     * Followed Guides API Endpoint.
     */
    public void getFollowedGuides(final ErrorDialogHandler handler) {

        // Reads the signed-in user's followed guides. It passes false to addRequest and falls back
        // to the cached copy of this URL when offline.
        String endpoint = "users/me/followedguides";
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, false);
    }

    /**
     * Get User Bookings API Endpoint.
     */
    public void getMyBookings(boolean ignoreCache, final ErrorDialogHandler handler) {

        // Reads the user's bookings, forwarding ignoreCache. The offline fallback and the three
        // headers follow the same pattern as getFollowedGuides.
        String endpoint = "users/me/bookings";
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, ignoreCache);
    }

    /**
     * Get Guide Bookings API Endpoint.
     */
    public void getGuideBookings(boolean ignoreCache, final ErrorDialogHandler handler) {

        // Reads the guide-side bookings. This URL must stay identical to the one in
        // reloadGuideBookings, or that invalidation will miss this cache entry.
        String endpoint = "guides/me/bookings";
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, ignoreCache);
    }

    public void cancelBooking(String id, final ErrorDialogHandler handler) {

        // The id is formatted into the path without encoding.
        String url = String.format("https://api.trailbook.example" + "/v1/users/me/bookings/%s", id);

        // The body is a fixed JSON literal that sets state to CANCELLED. Because
        // TokenStringRequest returns an empty string, the handler's success string is always
        // empty.
        JsonRequest request = new TokenStringRequest(Request.Method.PUT, url, session.getDeviceToken(), "{\"state\":\"CANCELLED\"}", new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.PUT);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        addRequest(request, true);
    }

    /**
     * Issues no request; it only calls invalidateCache with the same URL that getGuideBookings
     * uses.
     */
    public void reloadGuideBookings() {
        String endpoint = "guides/me/bookings";
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;
        invalidateCache(url);
    }

    /**
     * Authentication API Endpoint.
     */
    public void authenticate(String uuid, String janrainCaptureToken, final ErrorDialogHandler handler) {

        // Posts the uuid and the capture token as JSON. Its headers carry only the API key and
        // client id, since no device token is sent.
        String endpoint = "auth";
        String url = "https://api.trailbook.example" + "/v1/" + endpoint;
        Logger.log(TAG, "auth: " + url);
        Logger.log(TAG, "uuid: " + uuid);

        JSONObject paramsBody = new JSONObject();

        try {
            paramsBody.put("uuid", uuid);
            paramsBody.put("janrainCaptureToken", janrainCaptureToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fully qualified Volley JsonObjectRequest parses the reply into a JSONObject, which
        // is turned back into a string for the handler.
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, paramsBody, new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject response) {
                handler.notifySuccess(response.toString(), false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.POST);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());

                return params;
            }
        };

        addRequest(request, false);
    }

    public void postReservation(String guideId, String dateFrom, String dateTo, String location, String message, String phoneNumber,
                                String email, int groupSize, List<Long> activityIds, final ErrorDialogHandler handler) {

        // Creates a booking for guideId. All of the form fields go into one JSON object, with the
        // activities as an array of objects holding only an id.
        String url = String.format("https://api.trailbook.example" + "/v1/guides/%s/bookings", guideId);
        Logger.log(TAG, "post reservation request URL: " + url);

        JSONObject params = new JSONObject();

        try {
            params.put("dateFrom", dateFrom);
            params.put("dateTo", dateTo);
            params.put("location", location);
            params.put("message", message);
            params.put("phoneNumber", phoneNumber);
            params.put("email", email);
            params.put("groupSize", groupSize);

            JSONArray activities = new JSONArray();

            // Each Long is unboxed here, so a null element in activityIds throws
            // NullPointerException. An empty list sends an empty activities array.
            for (long id : activityIds) {
                JSONObject activity = new JSONObject();
                activity.put("id", id);
                activities.put(activity);
            }

            params.put("activities", activities);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log(TAG, "post reservation request BODY: " + params.toString());

        // JsonObjectRequest here is the unqualified name resolved in this package, and it is used
        // with the same constructor shape as Volley's.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject response) {
                try {
                    // Unwraps the "response" field when it exists. A reply without that key makes
                    // get throw JSONException, and the catch then passes the whole object instead.
                    // For example, {"response":{"id":7}} yields {"id":7}.
                    handler.notifySuccess(response.get("response").toString(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.notifySuccess(response.toString(), false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.POST);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // This params map is local to getHeaders and hides the JSON body variable of the
                // same name. The body was already handed to the constructor.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        addRequest(request, false);
    }

    public void updateReservation(String reservationId, String state, final ErrorDialogHandler handler) {

        // Changes a guide-side booking to the given state string, sent as-is with no check against
        // known states.
        String url = String.format("https://api.trailbook.example" + "/v1/guides/me/bookings/%s", reservationId);
        Logger.log(TAG, "update reservation URL: " + url);

        JSONObject params = new JSONObject();

        try {
            params.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log(TAG, "update reservation BODY: " + params.toString());

        JsonRequest request = new TokenStringRequest(Request.Method.PUT, url, session.getDeviceToken(), params.toString(), new Response.Listener<String>() {
            public void onResponse(final String response) {
                // Always reports an empty string, because TokenStringRequest discards the response
                // body.
                handler.notifySuccess("", false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.PUT);
            }
        });

        addRequest(request, false);
    }

    public String getEvents(Map<String, String> data, final ErrorDialogHandler handler) {
        // The trailing slash is kept both in the requested URL and in the returned base URL.
        String endpoint = "events/";
        String url = appendQueryParams("https://api.trailbook.example" + "/v1/" + endpoint, data);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // Only the API key is sent; this request carries no client id or device token.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);

                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, false);

        // Returns the base URL without the query parameters, as getGuideAvailability does.
        return "https://api.trailbook.example" + "/v1/" + endpoint;
    }

    public void getBrand(String id, final ErrorDialogHandler handler) {

        // The id is formatted into a path that ends with a slash. The cache fallback uses this
        // exact URL.
        String endpoint = "brands/%s/";
        String url = String.format("https://api.trailbook.example" + "/v1/" + endpoint, id);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {
                handler.notifySuccess(response, false);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                handler.handleError(error, Request.Method.GET);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-client-id", session.getClientId());
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        handler.setNoConnectionListener(new ErrorDialogHandler.NoConnectionCallback() {
            @Override
            public void onNoConnection() {
                String cacheResponse = getCachedResponse(url);
                if (cacheResponse != null) {
                    handler.notifySuccess(cacheResponse, true);
                }
            }
        });

        addRequest(request, false);
    }

    /**
     * Inner, non-static class, so it reads apiKey and session from the enclosing client. It
     * inherits JsonRequest's JSON content type and sends the params string as the request body; an
     * empty string gives an empty body.
     */
    public class TokenStringRequest extends JsonRequest<String> {

        private String deviceToken;

        public TokenStringRequest(int method, String url, String deviceToken, String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, params, listener, errorListener);
            // The token is kept from construction, so the headers use the token as it was when the
            // request was built.
            this.deviceToken = deviceToken;
        }

        /**
         * Because of this, every listener of a TokenStringRequest receives "", and callers that
         * ignore the response pass "" to their handler themselves.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is ignored; only the cache headers are kept.
            return Response.success("", HttpHeaderParser.parseCacheHeaders(response));
        }

        /**
         * Subclasses such as those in followGuide and cancelBooking replace this map with their
         * own.
         */
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("fmo-api-key", apiKey);
            params.put("fmo-client-id", session.getClientId());
            params.put("fmo-device-token", deviceToken);

            return params;
        }
    }

    /**
     * The path uses event.getId(), while the body's id field carries eventIdToBook, so the two ids
     * may differ. The headers send the API key and device token but not the client id.
     */
    public void postEventBooking(Event event, String eventIdToBook, final ErrorDialogHandler handler) {

        String endpoint = "events/%s/bookings";
        String url = String.format("https://api.trailbook.example" + "/v1/" + endpoint, event.getId());

        JSONObject params = new JSONObject();

        try {
            params.put("id", eventIdToBook);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handler.notifySuccess(response.toString(), false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleError(error, Request.Method.POST);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("fmo-api-key", apiKey);
                params.put("fmo-device-token", session.getDeviceToken());

                return params;
            }
        };

        addRequest(request, false);
    }

    // Formats the first day of the given month as the API's month parameter.
    private String formatMonth(int year, int monthOfYear) {
        // Joda's monthOfYear is 1-based, so 1 is the first month and 12 the last. A value outside
        // 1 to 12 makes this constructor throw before any request is built.
        DateTime month = new DateTime(year, monthOfYear, 1, 0, 0);
        // Produces a four-digit year followed directly by a two-digit month with no separator. For
        // example, month 3 gives 03 after the year, making six digits in all.
        DateTimeFormatter fmt = new DateTimeFormatterBuilder()
                .appendYear(4, 4).appendMonthOfYear(2)
                .toFormatter();
        return month.toString(fmt);
    }
}

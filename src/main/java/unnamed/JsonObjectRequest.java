/*
 * Volley JSON-object request whose parsing logs the raw body and turns every decodable body into a
 * success: an empty body becomes an empty JSONObject, and a body that is not a JSON object is
 * wrapped as text. The response's cache headers are kept in each success case.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> parsed;

        try {
            // Without a charset argument, Volley's parser falls back to ISO-8859-1 when the
            // headers name none, unlike the array request's UTF-8 default.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            Logger.log("CONDITIONAL JSON OBJECT RESPONS", jsonString);
            if(jsonString.length() == 0) {
                parsed = Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                try {
                    // Any exception here is caught, so a JSON array body such as [1,2] is wrapped
                    // as the string "[1,2]" rather than failing, and plain text OK becomes
                    // {"response":"OK"}.
                    parsed = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }catch (Exception e){
                    // non-JSON bodies are wrapped under a "response" key
                    JSONObject obj = new JSONObject();
                    obj.put("response", jsonString);
                    parsed = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                }
            }


        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }
}

/*
 * Volley JSON-array request whose response parsing treats an empty body as an empty JSONArray
 * instead of a parse error. The body is decoded with the charset named in the response headers,
 * UTF-8 if none is named, and the response's cache headers are kept on success.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends com.android.volley.toolbox.JsonArrayRequest {


    public JsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

        Response<JSONArray> parsed;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body, such as a reply with no content, becomes [] rather than raising a
            // JSONException.
            if(jsonString.length() == 0) {
                parsed = Response.success(new JSONArray(), HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                parsed = Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsed = Response.error(new ParseError(je));
        }
        return parsed;
    }
}

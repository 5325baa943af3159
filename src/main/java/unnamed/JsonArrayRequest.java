package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends me {


    public JsonArrayRequest(int method, String url, JSONArray jsonRequest, lq.b<JSONArray> listener, lq.a errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected lq<JSONArray> a(ll response) {

        lq<JSONArray> parsed;
        try {
            String jsonString = new String(response.b,
                    mb.a(response.c, "utf-8"));
            if(jsonString.length() == 0) {
                parsed = lq.a(new JSONArray(), mb.a(response));
            }
            else {
                parsed = lq.a(new JSONArray(jsonString),
                        mb.a(response));
            }
        } catch (UnsupportedEncodingException e) {
            parsed = lq.a(new ln(e));
        } catch (JSONException je) {
            parsed = lq.a(new ln(je));
        }
        return parsed;
    }
}

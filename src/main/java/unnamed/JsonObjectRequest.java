package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends mf {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, lq.b<JSONObject> listener, lq.a errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected lq<JSONObject> a(ll response) {

        lq<JSONObject> parsed;

        try {
            String jsonString = new String(response.b,
                    mb.a(response.c));

            Logger.log("CONDITIONAL JSON OBJECT RESPONS", jsonString);
            if(jsonString.length() == 0) {
                parsed = lq.a(new JSONObject(), mb.a(response));
            }
            else {
                try {
                    parsed = lq.a(new JSONObject(jsonString), mb.a(response));
                }catch (Exception e){
                    // non-JSON bodies are wrapped under a "response" key
                    JSONObject obj = new JSONObject();
                    obj.put("response", jsonString);
                    parsed = lq.a(obj, mb.a(response));
                }
            }


        } catch (UnsupportedEncodingException e) {
            parsed = lq.a(new ln(e));
        } catch (JSONException je) {
            parsed = lq.a(new ln(je));
        }
        return parsed;
    }
}

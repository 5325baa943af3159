/*
 * Holds one key/value extra read from JSON, where the value is a string, a nested Extra or a list
 * of Extras, and flattens such trees into string intent extras. MyExtraConverter builds the tree
 * during a Gson parse. createIntentExtras walks the tree and joins keys along each path with
 * underscores, and addExtrasToIntent puts every resulting pair on an Intent.
 */
package com.galvalin.guidefinder.android.models.button;

import android.content.Intent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

public class Extra {

    String key;

    Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public static void createIntentExtras(Map<String, String> extras, List<Extra> extrasJson) {
        for (Extra extra : extrasJson)
            createIntentExtras(extras, "", extra);
    }

    public static void createIntentExtras(Map<String, String> extras, Extra extra) {
        createIntentExtras(extras, "", extra);
    }

    /**
     * The stored key is the parent path, then "_", then the extra's own key. For example {a: {b:
     * "x"}} gives a_b=x, and {c: [{d: "y"}, {e: "z"}]} gives c_d=y and c_e=z. Values of any other
     * type, including null, add nothing, and a repeated flat key overwrites the earlier value.
     */
    public static void createIntentExtras(Map<String, String> extras, String parentPath, Extra extra) {
        String extras_key = parentPath.equals("") ? "" : parentPath + "_";

        if (extra.value instanceof String)
            extras.put(extras_key + extra.key, (String) extra.value);
        else if (extra.value instanceof Extra)
            createIntentExtras(extras, extras_key + extra.key, (Extra) extra.value);
        else if (extra.value instanceof List) {
            // Each list element is cast to Extra, so any other element type throws
            // ClassCastException.
            for (Object subExtra : (List) extra.value)
                createIntentExtras(extras, extras_key + extra.key, (Extra) subExtra);
        }
    }

    public static void addExtrasToIntent(Intent intent, List<Extra> extras) {
        Map<String, String> extrasMap = new HashMap<>();
        createIntentExtras(extrasMap, extras);
        for (String key : extrasMap.keySet())
            intent.putExtra(key, extrasMap.get(key));
    }

    public static class MyExtraConverter implements JsonDeserializer<Extra> {
        @Override
        public Extra deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Extra extra = new Extra();
            // Only the first entry of the object is read, so {"a":"x","b":"y"} yields key a alone;
            // an empty object makes next() throw.
            Map.Entry<String, JsonElement> element = ((JsonObject) json).entrySet().iterator().next();

            extra.setKey(element.getKey());
            // getAsString turns numbers and booleans into text, so 5 becomes "5".
            if (element.getValue() instanceof JsonPrimitive)
                extra.setValue(((JsonPrimitive) element.getValue()).getAsString());

            else if (element.getValue() instanceof JsonElement) {
                if (element.getValue() instanceof JsonObject) {
                    extra.setValue(context.deserialize(element.getValue(), Extra.class));
                }
                else if (element.getValue() instanceof JsonArray) {
                    Type type = new TypeToken<List<Extra>>(){}.getType();
                    extra.setValue(context.deserialize(element.getValue(), type));
                }
            }
            else
                extra.setValue("");

            return extra;
        }
    }
}

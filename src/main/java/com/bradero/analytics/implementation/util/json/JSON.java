/*
 * Wraps an org.json JSONObject: parse turns text into a JSON and reports any failure as this
 * package's JSONException, and the readers only ever return strings or the caller's default.
 */
package com.bradero.analytics.implementation.util.json;

import java.util.Iterator;

import org.json.JSONObject;

public class JSON {
    private JSONObject jsonObject;

    /**
     * Protected, and it rejects null, so every JSON instance wraps a real object.
     */
    protected JSON(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSon object is null");
        }

        this.jsonObject = jsonObject;
    }

    public static JSON parse(String string) throws JSONException {
        try {
            return new JSON(new JSONObject(string));
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    public Iterator<String> keys() {
        return jsonObject.keys();
    }

    /**
     * A missing key or a value that is not a string gives the default.
     */
    public String stringForKey(String key, String defaultValue) {
        Object value = jsonObject.opt(key);
        // Values are not converted: for {"a":5}, stringForKey("a", "x") gives "x", and a JSON null
        // also gives the default.
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}

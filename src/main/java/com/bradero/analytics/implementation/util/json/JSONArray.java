/*
 * Wraps an org.json.JSONArray. Its getters return null instead of throwing when the index is out
 * of range or the element has the wrong type.
 */
package com.bradero.analytics.implementation.util.json;

public class JSONArray {
    private org.json.JSONArray jsonArray;

    protected JSONArray(org.json.JSONArray jsonArray) throws IllegalArgumentException {
        if (jsonArray == null) {
            throw new IllegalArgumentException("JSon array is null");
        }

        this.jsonArray = jsonArray;
    }

    /**
     * The element must be a JSON object. Otherwise the exception is swallowed and null is
     * returned.
     */
    public JSON getJSON(int index) {
        JSON json = null;
        try {
            json = new JSON(jsonArray.getJSONObject(index));
        } catch (Exception e) {}

        return json;
    }

    public String getString(int index) {
        String json = null;
        try {
            json = jsonArray.getString(index);
        } catch (Exception e) {}

        return json;
    }

    public int length() {
        return jsonArray.length();
    }

}

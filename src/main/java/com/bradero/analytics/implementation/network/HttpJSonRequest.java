/*
 * Sends HTTP requests that expect JSON: each connection this class opens is given JSON
 * Content-type and Accept headers, and each received body is decoded as UTF-8 and parsed into a
 * JSON object. The parsed result is kept for callers to read after the request completes.
 */
package com.bradero.analytics.implementation.network;

import com.bradero.analytics.implementation.util.json.JSON;
import com.bradero.analytics.implementation.util.json.JSONException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpJSonRequest extends HttpRequest {
    /**
     * Holds the last parsed response. It is null until onResponseReceived has parsed a body
     * successfully.
     */
    private JSON responseJson;

    public HttpJSonRequest(String url) {
        super(url);
    }

    public HttpJSonRequest(String url, float timeout) {
        super(url, timeout);
    }

    public HttpJSonRequest(String url, Map<String, Object> params) {
        super(url, params);
    }

    public HttpJSonRequest(String url, float timeout, Map<String, Object> params) {
        super(url, timeout, params);
    }

    public HttpJSonRequest(String url, float timeout, Map<String, Object> params, Map<String, Object> headers) {
        super(url, timeout, params, headers);
    }

    @Override
    protected void onResponseReceived(byte[] data) throws Exception {
        // If parsing throws, the exception leaves this method and responseJson keeps its previous
        // value.
        responseJson = readJsonData(data);
    }

    @Override
    protected HttpURLConnection openConnection(URL url, String method, long timeout, Map<String, Object> headers) throws IOException {
        HttpURLConnection connection = super.openConnection(url, method, timeout, headers);
        // These headers are set after the superclass has configured the connection.
        connection.setRequestProperty("Content-type", "application/json");
        connection.setRequestProperty("Accept", "application/json");

        return connection;
    }

    public JSON getResponseJson() {
        return responseJson;
    }

    private JSON readJsonData(byte[] data) throws UnsupportedEncodingException, JSONException {
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return JSON.parse(new String(data, "utf-8"));
    }
}

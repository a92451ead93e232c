/*
 * Holds the URL, HTTP method and body of a request; its static appendQuery is also used by
 * HttpRequest to turn a parameter map into a query string.
 */
package com.bradero.analytics.implementation.network;

import com.bradero.analytics.implementation.util.StringUtils;

import java.util.Map;

/**
 * A request's URL, method and body, as built by ServerAPI.
 */
public class URLRequest {
    private String absoluteURL;
    private String httpMethod = "GET";
    private byte[] httpBody;

    public URLRequest(String url) {
        if (url == null) throw new NullPointerException("'url' is null");
        this.absoluteURL = url;
    }

    /**
     * The params become the URL's query: base?key=value&key=value, URL-encoded.
     */
    public URLRequest(String baseURL, Map<String, Object> params) {
        this(appendQuery(baseURL, params));
    }

    static String appendQuery(String url, Map<String, Object> params) {
        if (url == null) throw new NullPointerException("'url' is null");
        // With null or empty params, the URL is returned as is, with no dangling "?".
        if (params == null || params.isEmpty()) return url;

        return url + (url.indexOf('?') == -1 ? "?" : "&") + StringUtils.encodeURLParams(params, true);
    }

    public String getAbsoluteURL() {
        return absoluteURL;
    }

    public void setHTTPMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public byte[] getHTTPBody() {
        return httpBody;
    }

    public void setHTTPBody(byte[] httpBody) {
        this.httpBody = httpBody;
    }
}

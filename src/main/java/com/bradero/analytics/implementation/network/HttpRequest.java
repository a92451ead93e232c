/*
 * Describes one HTTP call and carries it out when its manager runs it. A caller sets the URL,
 * timeout, query params and headers, may switch to POST and attach a body, then sets a manager and
 * a listener and calls start, which queues the request. On the manager's thread, run builds the
 * URL, opens the connection, writes the body, passes a 2xx body to onResponseReceived for
 * subclasses, and posts onFinish or onFailure to the main thread. Setters are meant to be called
 * before start, because run reads the fields later on the other thread.
 */
package com.bradero.analytics.implementation.network;

import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP request run by an HttpRequestManager off the main thread. A 2xx answer calls the
 * listener's onFinish, any other answer or an I/O error its onFailure; both on the main thread.
 */
public class HttpRequest {
    /**
     * Stored in seconds; run converts it to milliseconds for openConnection, so 30.0f becomes
     * 30000.
     */
    private static final float DEFAULT_TIMEOUT = 30.0f; // seconds

    private final String url;
    private final float timeout;
    private final Map<String, Object> params;
    private final Map<String, Object> headers;
    private String method = "GET";
    /**
     * When null, no body is written and the connection is never put into output mode.
     */
    private byte[] httpBody;
    private HttpRequestManager manager;
    @SuppressWarnings("rawtypes")
    private HttpRequestListener listener;

    public HttpRequest(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    public HttpRequest(String url, float timeout) {
        this(url, timeout, null);
    }

    public HttpRequest(String url, Map<String, Object> params) {
        this(url, DEFAULT_TIMEOUT, params);
    }

    public HttpRequest(String url, float timeout, Map<String, Object> params) {
        this(url, timeout, params, null);
    }

    /**
     * The params are added to the URL's query; the timeout is in seconds.
     */
    public HttpRequest(String url, float timeout, Map<String, Object> params, Map<String, Object> headers) {
        // Only the URL is checked; params and headers may be null, and the timeout is not
        // range-checked.
        if (url == null) throw new NullPointerException("'url' is null");

        this.url = url;
        this.timeout = timeout;
        this.params = params;
        this.headers = headers;
    }

    public void setManager(HttpRequestManager manager) {
        this.manager = manager;
    }

    public void setListener(HttpRequestListener<? extends HttpRequest> listener) {
        this.listener = listener;
    }

    public void setMethodPost() {
        method = "POST";
    }

    public void setHttpBody(byte[] httpBody) {
        this.httpBody = httpBody;
    }

    public void start() {
        // setManager has to be called first; without a manager, nothing is queued.
        if (manager == null) throw new IllegalStateException("Request manager is not set");
        manager.queueRequest(this);
    }

    /**
     * Runs on the manager's thread.
     */
    void run() {
        HttpURLConnection connection = null;
        try {
            URL requestURL = new URL(URLRequest.appendQuery(url, params));
            // The seconds-to-milliseconds conversion truncates: a timeout of 0.5f gives 500 ms,
            // and 0.0001f gives 0.
            connection = openConnection(requestURL, method, (long) (timeout * 1000), headers);
            if (httpBody != null) {
                // URLConnection throws from getOutputStream unless output mode was enabled first.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(httpBody);
                } finally {
                    // The stream is closed even when the write fails; the response is read only
                    // after the body has been written.
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            // Integer division groups status codes by their first digit: 204 / 100 = 2 succeeds,
            // while 304 / 100 = 3 fails with the code and the server's message.
            if (code / 100 != 2) {
                notifyFailure(code, "HTTP " + code + " " + connection.getResponseMessage());
                // This early return still passes through finally, so the connection is
                // disconnected.
                return;
            }

            // onResponseReceived runs on the manager's thread before onFinish is posted, so
            // whatever it stores is already in place when the listener runs; if it throws, the
            // catch below reports a failure instead.
            onResponseReceived(readData(connection.getInputStream()));
            notifyFinish();
        } catch (Exception e) {
            Log.logException(e, "Request failed: %s", url);
            notifyFailure(0, e.toString());
        } finally {
            // Runs on every path: success, a non-2xx answer and any exception.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Both timeouts get the same value; each one covers connecting or a single read, not the whole
     * request.
     */
    protected HttpURLConnection openConnection(URL url, String method, long timeout, Map<String, Object> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout((int) timeout);
        connection.setReadTimeout((int) timeout);
        if (headers != null) {
            for (Map.Entry<String, Object> e : headers.entrySet()) {
                // Header values are turned into text with String.valueOf, so a null value is sent
                // as "null".
                connection.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return connection;
    }

    /**
     * Called on the manager's thread with the body of a 2xx answer; an exception fails the request.
     */
    protected void onResponseReceived(byte[] data) throws Exception {
    }

    /**
     * Copies the stream to its end in chunks of up to 4096 bytes; the stream is closed even when a
     * read fails.
     */
    private static byte[] readData(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyFinish() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs on the main thread, not when it was
                // posted; if it is null by then, no callback happens.
                if (listener != null) listener.onFinish(HttpRequest.this);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void notifyFailure(final int code, final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailure(HttpRequest.this, code, message);
            }
        });
    }
}

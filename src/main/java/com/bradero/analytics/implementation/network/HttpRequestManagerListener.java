/*
 * Callbacks for a request manager's events: a request was queued, cancelled, finished or failed,
 * or all requests were cancelled.
 */
package com.bradero.analytics.implementation.network;

public interface HttpRequestManagerListener {
    void onRequestQueued(HttpRequestManager manager, HttpRequest request);
    void onRequestCancelled(HttpRequestManager manager, HttpRequest request);
    void onRequestFinished(HttpRequestManager manager, HttpRequest request);
    void onRequestFailed(HttpRequestManager manager, HttpRequest request);
    void onAllRequestsCancelled(HttpRequestManager manager);
}

/*
 * Callback receiving a manager together with a request queued on it.
 */
package com.bradero.analytics.implementation.network;

public interface HttpRequestManagerInjector {
    void onRequestQueued(HttpRequestManager manager, HttpRequest request);
}

package com.bradero.analytics.implementation.network;

/**
 * Listener for handling events from a request.
 */
public interface HttpRequestListener<T> {
    /**
     * Called when the request finished normally and was not aborted.
     */
    void onFinish(T request);

    /**
     * Called when the request failed by some reason.
     */
    void onFailure(T request, int code, String errorMessage);

    /**
     * Called when the request was cancelled.
     */
    void onCancel(T request);
}

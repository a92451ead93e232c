/*
 * Implements every HttpRequestListener callback as a no-op, so subclasses override only the events
 * they need.
 */
package com.bradero.analytics.implementation.network;

/**
 * Adapter for handling notifications from Http Requests.
 */
public class HttpRequestAdapter<T> implements HttpRequestListener<T> {
    @Override
    public void onFinish(T request) { }

    @Override
    public void onFailure(T request, int code, String errorMessage) { }

    @Override
    public void onCancel(T request) { }
}

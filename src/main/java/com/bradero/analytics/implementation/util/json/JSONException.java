/*
 * Checked exception for the JSON wrappers, built from a cause or from a message.
 */
package com.bradero.analytics.implementation.util.json;

public class JSONException extends Exception {

    public JSONException(Throwable throwable) {
        super(throwable);
    }

    public JSONException(String detailMessage) {
        super(detailMessage);
    }

}

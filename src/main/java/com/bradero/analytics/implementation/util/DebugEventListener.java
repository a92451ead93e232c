/*
 * Receives a named debug event with its key-value data map.
 */
package com.bradero.analytics.implementation.util;

import java.util.Map;

public interface DebugEventListener {
    void onDebugEvent(String eventName, Map<String, Object> eventData);
}

package com.bradero.analytics.implementation.util;

/**
 * Special tag which can be used to filter log messages.
 */
public class Tag {
    /**
     * NONE and COMMON are both 0, so they are indistinguishable as values.
     */
    public static final int NONE = 0;           /** no filtering, no log messages */
    public static final int COMMON = 0;         /** common tasks */
    public static final int NETWORK = 3;        /** network related tasks */
    public static final int CALLBACKS = 4;      /** callback notifications */
    public static final int PURCHASE = 5;       /** purchase related tasks */
    public static final int SETTINGS = 6;       /** settings related tasks */
    public static final int TIMERS = 7;         /** timer related tasks */
    public static final int VERBOSE = 8;        /** lots of messages, use only for intensive debugging */
    public static final int TRACKING = 9;
    /**
     * Not a bit mask; the values are plain distinct integers.
     */
    public static final int ALL = 255;          /** special tag to log all messages */
}

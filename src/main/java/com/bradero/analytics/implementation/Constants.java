/*
 * Shared settings for the analytics SDK: the version string, the preferences file name, service
 * endpoints, and queue size and age limits.
 */
package com.bradero.analytics.implementation;

public class Constants {

	public static final String SDK_VERSION = "1.6.1";
	/**
	 * This is also the preferences file where FreshInstallChecker keeps its first-install flag.
	 */
	public static final String PREFS_NAME = "com.bradero.analytics.SessionNumber";

	public static final String SERVER_DEFAULT_URL = "https://sdk-config.analytics.example/analytics";

	public static final String EVENT_TRACKING_BASE_URL = "https://bidata.analytics.example/session";
	public static final int EVENT_TRACKING_QUEUE_SIZE = 64;
	public static final int EVENT_TRACKING_QUEUE_AGE = 24 * 60 * 60; // 24 hours in seconds
    /**
     * The delay constants are floats, and their unit is set by the code that reads them.
     */
    public static final float EVENT_TRACKING_REQUEST_DELAY = 5.0f;

	public static final int PURCHASE_TRACKING_QUEUE_SIZE = 64;
	public static final int PURCHASE_TRACKING_QUEUE_AGE = 24 * 60 * 60; // 24 hours in seconds
	public static final float PURCHASE_TRACKING_PRODUCT_REQUEST_DELAY = 5.0f;
}

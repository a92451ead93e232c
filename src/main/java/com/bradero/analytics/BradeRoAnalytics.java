/*
 * Offers a static analytics API that forwards every call to one swappable instance: either
 * BradeRoAnalyticsImpl or the BradeRoAnalyticsNull placeholder. initialize checks its context and
 * required keys, creates Vars, then builds and starts the implementation. destroy tears it down
 * and puts the placeholder back. Subclasses implement the four abstract logging hooks and may
 * override the lifecycle hooks, which do nothing by default.
 */
package com.bradero.analytics;

import android.app.Activity;
import android.content.Context;

import com.bradero.analytics.implementation.AppInfo;
import com.bradero.analytics.implementation.Constants;
import com.bradero.analytics.implementation.BradeRoAnalyticsImpl;
import com.bradero.analytics.implementation.BradeRoAnalyticsNull;
import com.bradero.analytics.implementation.Vars;
import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.Tag;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static facade over one current implementation; before initialize and after destroy it delegates
 * to a no-op BradeRoAnalyticsNull, so calls are always safe to make.
 */
public abstract class BradeRoAnalytics {

	/**
	 * These are keys in the initialize params map. Game id, app id and token are required, and
	 * user id is not checked here.
	 */
	public static String PARAM_GAME_ID = "game_id";
	public static String PARAM_APP_ID = "app_id";
	public static String PARAM_USER_ID = "user_id";
	public static String PARAM_TOKEN = "token";

	/**
	 * Starts as the placeholder, so calls made before initialize go to BradeRoAnalyticsNull.
	 */
	private static BradeRoAnalytics instance = new BradeRoAnalyticsNull();

	public static void initialize(Context context, Map<String, String> params) {
		// Reports a repeat initialization. What happens when the assertion fails is decided by
		// Debug.
		Debug.assertion(isNull(), "BradeRoAnalytics instance already initialized");

		if (context == null) throw new NullPointerException("'context' is null");
		if (params == null) throw new NullPointerException("'params' is null");

		// Vars is created before the parameter checks, so a missing key leaves Vars created while
		// the placeholder stays installed.
		Vars.create();

		// Only presence is tested: an absent key, or a key mapped to null, throws
		// IllegalArgumentException.
		checkRequiredParam(params, PARAM_GAME_ID);
		checkRequiredParam(params, PARAM_APP_ID);
		checkRequiredParam(params, PARAM_TOKEN);

		Log.i(Tag.COMMON, "Initialize with params: %s SDK ver. %s", params, Constants.SDK_VERSION);

		// The instance is assigned before start runs, so any facade call made during start already
		// reaches the new implementation.
		instance = new BradeRoAnalyticsImpl(context, params);
		instance.start(context);
	}

	public static void destroy() {
		// Returns early when only the placeholder is installed.
		if (instance == null || instance instanceof BradeRoAnalyticsNull) return;

		try {
			// If destroy0 throws, the exception is logged. The old implementation then stays
			// installed and Vars is not destroyed.
			instance.destroy0();
			instance = new BradeRoAnalyticsNull();
			Vars.destroy();
			Log.i(Tag.COMMON, "Destroyed");
		} catch (Exception e) {
			Log.logException(e, "Exception while destroying instance");
		}
	}

	private static void checkRequiredParam(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null) throw new IllegalArgumentException("BradeRoAnalytics is not initialized. Missing required param: " + name);
	}

	// *** INTERFACE *** //

	public static void onActivityResume(Activity activity) {
		// Lifecycle calls reach the instance hooks, whose defaults below are empty.
		instance.onActivityResume0(activity);
	}

	public static void onActivityPause(Activity activity) {
		instance.onActivityPause0(activity);
	}

	public static void logEvent(String name) {
		// Each shorter overload fills the omitted fields with null. For example, logEvent("x")
		// ends as logEvent0("x", null, null, null, null).
		logEvent(name, null);
	}

	public static void logEvent(String name, Map<String, Object> ext) {
		logEvent(name, null, null, null, ext);
	}

	public static void logEvent(String name, String se1, String se2, String se3) {
		logEvent(name, se1, se2, se3, null);
	}

	public static void logEvent(String name, String se1, String se2, String se3, Map<String, Object> ext) {
		instance.logEvent0(name, se1, se2, se3, ext);
	}

	public static void logFBGraphUser(JSONObject userJson) {
		instance.logFBGraphUser0(userJson);
	}

	/**
	 * Log an Amazon in-app purchase.
	 *
	 * @param productType    Product type
	 * @param sku            Product identifier
	 * @param price          Price
	 * @param purchaseDate   Purchase date
	 * @param receiptId      Receipt id
	 * @param marketplace    Marketplace
	 */
	public static void logAmazonInAppPurchase(String productType, String sku, String price, java.util.Date purchaseDate, String receiptId, String marketplace) {
		instance.logAmazonInAppPurchase0(productType, sku, price, purchaseDate, receiptId, marketplace);
	}

	/**
	 * Log a Google in-app purchase.
	 *
	 * @param productType          Product type
	 * @param sku                  Product identifier
	 * @param price                Price
	 * @param purchaseTime         Purchase time
	 * @param orderId              Order id
	 * @param priceCurrencyCode    Price currency code
	 */
	public static void logGoogleInAppPurchase(String productType, String sku, String price, long purchaseTime, String orderId, String priceCurrencyCode) {
		instance.logGoogleInAppPurchase0(productType, sku, price, purchaseTime, orderId, priceCurrencyCode);
	}

	/**
	 * Every concrete subclass, the placeholder included, must implement these four.
	 */
	protected abstract void logEvent0(String name, String se1, String se2, String se3, Map<String, Object> ext);
	protected abstract void logFBGraphUser0(JSONObject userJson);
	protected abstract void logAmazonInAppPurchase0(String productType, String sku, String price, java.util.Date purchaseDate, String receiptId, String marketplace);
	protected abstract void logGoogleInAppPurchase0(String productType, String sku, String price, long purchaseTime, String orderId, String priceCurrencyCode);

	/**
	 * These hooks are optional overrides. start runs right after initialize installs the instance,
	 * and destroy0 runs before the placeholder is restored.
	 */
	protected void start(Context context) {}
	protected void onActivityResume0(Activity activity) {}
	protected void onActivityPause0(Activity activity) {}
	protected void destroy0() {}

	///////////////////////////////////////////////////////////////////////////

	public static boolean isNull() {
		// True only while the placeholder is installed, which is the case before initialize and
		// after a successful destroy.
		return instance != null && instance instanceof BradeRoAnalyticsNull;
	}

	public static BradeRoAnalytics getInstance() {
		return instance;
	}

	/**
	 * The base class returns null, and an implementation may override this.
	 */
	public AppInfo getAppInfo() { return null; }

}

package com.bradero.analytics.implementation;

import com.bradero.analytics.BradeRoAnalytics;
import com.bradero.analytics.implementation.util.Log;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Null BradeRo Analytics implementation.
 * It's used instead of BradeRoAnalyticsImpl when real implementation
 * is not initialized.
 */
public class BradeRoAnalyticsNull extends BradeRoAnalytics {

    /**
     * Every call only logs a critical message; no event is queued or kept for later.
     */
    @Override
    protected void logEvent0(String eventName, String value1, String value2, String value3, Map<String, Object> eventParams) {
        Log.logCrit("Can't log event %s: BradeRoAnalytics instance is not initialized", eventName);
    }

    @Override
    protected void logFBGraphUser0(JSONObject user) {
        Log.logCrit("Can't log facebook event: BradeRoAnalytics instance is not initialized");
    }

    @Override
    protected void logGoogleInAppPurchase0(String productType, String sku, String price, long purchaseTime,
            String orderId, String priceCurrencyCode) {
        Log.logCrit("Can't log google in-app purchase event: BradeRoAnalytics instance is not initialized");
    }

    @Override
    protected void logAmazonInAppPurchase0(String productType, String sku, String price, Date purchaseDate,
            String receiptId, String marketplace) {
        Log.logCrit("Can't log amazon in-app purchase event: BradeRoAnalytics instance is not initialized");
    }
}

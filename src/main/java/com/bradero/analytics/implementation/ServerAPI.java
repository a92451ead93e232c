/*
 * Builds the HTTP requests the analytics SDK sends to its servers: a settings request that carries
 * device and app parameters to the configured base URL, and a POST tracking request whose body is
 * a JSON array of URL-encoded event strings. Device, package and identifier parameters are
 * gathered into a static map on first use and reused by every later request. That means
 * setGoogleAidInfo has to be called before the first request is built if the advertising ID is to
 * replace the MAC ID. Request URLs and wrapper details are read from Vars, so Vars.create() must
 * already have run.
 */
package com.bradero.analytics.implementation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bradero.analytics.BradeRoAnalytics;
import com.bradero.analytics.implementation.network.URLRequest;
import com.bradero.analytics.implementation.util.Connectivity;
import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.GoogleAdvertisingID;
import com.bradero.analytics.implementation.util.IdentifierUtils;
import com.bradero.analytics.implementation.util.Log;
import com.bradero.analytics.implementation.util.ServiceUtils;
import com.bradero.analytics.implementation.util.StringUtils;
import com.bradero.analytics.implementation.util.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * The ServerAPI class helps create and construct all requests that make it over the server.
 */
public class ServerAPI {
	/**
	 * Bracketed keys such as "system[platform]" become parameter names in the settings request and
	 * inside each event's encoded ext string.
	 */
	private static final String REQUEST_PARAM_SDK_VERSION = "sdk_version";
	private static final String REQUEST_PARAM_PLATFORM = "system[platform]";
	private static final String REQUEST_PARAM_SYSTEM_DEVICE = "system[device]";
	private static final String REQUEST_PARAM_SYSTEM_VERSION = "system[version]";
	private static final String REQUEST_PARAM_SYSTEM_PRODUCT = "system[product]";
	private static final String REQUEST_PARAM_SYSTEM_MANUFACTURER = "system[manufacturer]";
	private static final String REQUEST_PARAM_PACKAGE_NAME = "app_id[package_name]";
	private static final String REQUEST_PARAM_VERSION_CODE = "app[version_code]";
	private static final String REQUEST_PARAM_VERSION_NAME = "app[version_name]";
	private static final String REQUEST_PARAM_ANDROID_ID = "device_id[android_id]";
	private static final String REQUEST_PARAM_MAC_ID = "device_id[mac_id]";
	private static final String REQUEST_PARAM_GOOGLE_ID = "device_id[google_aid]";
	private static final String REQUEST_PARAM_GOOGLE_ID_TRACK = "device_id[google_aid_track]";
	private static final String REQUEST_PARAM_COUNTRY = "country";
	private static final String REQUEST_PARAM_CONNECTION_TYPE = "connection_type";
	private static final String REQUEST_PARAM_CONNECTION_SUBTYPE = "connection_subtype";
	private static final String REQUEST_PARAM_CARRIER = "carrier";
	private static final String REQUEST_PARAM_WRAPPER_NAME = "wrapper[name]";
	private static final String REQUEST_PARAM_WRAPPER_VERSION = "wrapper[version]";

	/**
	 * packageName also serves as the "already resolved" marker for resolvePackageParams;
	 * versionCode and versionName stay null if the package lookup fails.
	 */
	private static String packageName;
	private static String versionCode;
	private static String versionName;
	/**
	 * Cached result of getSystemParams, shared by all requests; nothing here resets it, so later
	 * changes to googleAidInfo or the wrapper vars do not reach it once it has been built.
	 */
	private static Map<String, Object> systemParams;

	/**
	 * Decides, at the moment systemParams is first built, whether the advertising ID pair or the
	 * MAC ID is sent.
	 */
	private static GoogleAdvertisingID.Info googleAidInfo;

	/**
	 * Logs and returns null when the base URL var has no value; otherwise pairs that URL with the
	 * cached system parameters.
	 */
	public static URLRequest settingsRequest(Context context) {
		String baseURL = Vars.baseURL().getValue();
		if(baseURL == null) {
			Log.logCrit("Can't create settings request: base URL is undefined");
			return null;
		} else {
			Map<String, Object> params = getSystemParams(context);
			return new URLRequest(baseURL, params);
		}
	}

	/**
	 * Null arguments throw, while a missing tracking URL, an uninitialized analytics instance or
	 * missing app info are logged and return null, so callers must handle a null request.
	 */
	public static URLRequest trackingRequest(Context context, List<EventEntry> events) {
		if(context == null) {
			throw new NullPointerException("'context' is null");
		}
		if(events == null) {
			throw new NullPointerException("'events' is null");
		}
		String trackURL = Vars.trackURL().getValue();
		if(trackURL == null) {
			Log.logCrit("Can't create tracking request: tracking URL is null");
			return null;
		}
		if(BradeRoAnalytics.isNull()) {
			Log.logCrit("Can't create tracking request: BradeRoAnalytics is not initialized");
			return null;
		}
		AppInfo appInfo = BradeRoAnalytics.getInstance().getAppInfo();
		if(appInfo == null) {
			Log.logCrit("Can't create tracking request: app info is null");
			return null;
		}
		// Path is trackURL/gameId/appId, plus /userId when one is set, then the token query; for
		// example gameId g1, appId a1, userId u7 and token t give ".../g1/a1/u7?token=t".
		StringBuilder absoluteURLString = new StringBuilder(StringUtils.tryFormatString("%s/%s/%s", trackURL, appInfo.gameId, appInfo.appId));
		if(appInfo.userId != null) {
			absoluteURLString.append(StringUtils.tryFormatString("/%s", appInfo.userId));
		}
		absoluteURLString.append(StringUtils.tryFormatString("?token=%s", appInfo.token));
		URLRequest request = new URLRequest(absoluteURLString.toString());
		byte[] postData = serializeEvents(context, events);
		request.setHTTPMethod("POST");
		request.setHTTPBody(postData);
		return request;
	}

	/**
	 * Each event becomes one string element of a JSON array, and events that serialize to null are
	 * skipped; an empty list yields "[]". The body is sent as UTF-8 bytes.
	 */
	private static byte[] serializeEvents(Context context, List<EventEntry> events) {
		if(context == null) {
			throw new NullPointerException("'context' is null");
		}
		if(events == null) {
			throw new NullPointerException("'events' is null");
		}
		JSONArray jsonArray = new JSONArray();
		for(EventEntry event : events) {
			String formatted = serializeEventToString(context, event);
			if(formatted != null) {
				jsonArray.put(formatted);
			}
		}
		String contentBody = jsonArray.toString();
		Log.d(Tag.PURCHASE, "POST body: %s", contentBody);
		return StringUtils.getUTF8Bytes(contentBody);
	}

	/**
	 * Produces the outer parameter string for one event: "e" holds the name, se1 to se3 appear
	 * only when non-null, and "ext" appears only when non-empty.
	 */
	private static String serializeEventToString(Context context, EventEntry event) {
		if(context == null) {
			throw new NullPointerException("'context' is null");
		}
		if(event == null) {
			throw new NullPointerException("'event' is null");
		}
		String name = event.getName();
		Debug.assertNotNull(name, "name");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("e", name);
		if(event.getSe1() != null) {
			params.put("se1", event.getSe1());
		}
		if(event.getSe2() != null) {
			params.put("se2", event.getSe2());
		}
		if(event.getSe3() != null) {
			params.put("se3", event.getSe3());
		}
		// ext is itself a complete encoded parameter string, nested as a single value of the outer
		// string.
		String ext = createExtForEvent(context, event);
		if(ext != null && ext.length() > 0) {
			params.put("ext", ext);
		}
		return StringUtils.encodeURLParams(params, true);
	}

	private static String createExtForEvent(Context context, EventEntry event) {
		Map<String, Object> params = createParamsForEvent(context, event);
		return StringUtils.encodeURLParams(params, true);
	}

	/**
	 * Insertion order matters: system parameters are added after the per-event fields, and the
	 * event's own ext map is added last. Custom keys therefore override any built-in key of the
	 * same name.
	 */
	private static Map<String, Object> createParamsForEvent(Context context, EventEntry event) {
		if(context == null) {
			throw new NullPointerException("context is null");
		}
		if(event == null) {
			throw new NullPointerException("'event' is null");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// session number
		params.put("instance", event.getSessionNumber());
		// api version
		params.put("apiversion", "2");
		// timestamp
		params.put("timestamp", getTimestamp());
		// network connection
		Connectivity.ConnectionType connectionType = Connectivity.getConnectionType(context);
		setParam(params, REQUEST_PARAM_CONNECTION_TYPE, connectionType.getName());
		// A subtype name is only meaningful for cellular connections, so it is added only for
		// Carrier.
		if(connectionType == Connectivity.ConnectionType.Carrier) {
			setParam(params, REQUEST_PARAM_CONNECTION_SUBTYPE, Connectivity.getConnectionSubTypeName(context));
		}
		// add other params
		Map<String, Object> systemParams = getSystemParams(context);
		params.putAll(systemParams);
		Map<String, Object> eventExt = event.getExt();
		if(eventExt != null && eventExt.size() > 0) {
			params.putAll(eventExt);
		}
		return params;
	}

	/**
	 * Builds the map lazily with the context from the first call. resolvePackageParams must run
	 * before the package fields are read, because it is what fills them.
	 */
	private static Map<String, Object> getSystemParams(Context context) {
		if(systemParams == null) {
			resolvePackageParams(context);
			systemParams = new HashMap<String, Object>();
			// sdk version
			systemParams.put(REQUEST_PARAM_SDK_VERSION, Constants.SDK_VERSION);
			// package params
			setParam(systemParams, REQUEST_PARAM_PACKAGE_NAME, packageName);
			setParam(systemParams, REQUEST_PARAM_VERSION_CODE, versionCode);
			setParam(systemParams, REQUEST_PARAM_VERSION_NAME, versionName);
			// device id
			String androidID = IdentifierUtils.systemAndroidID(context);
			setParam(systemParams, REQUEST_PARAM_ANDROID_ID, androidID);

			// google aid
			if(googleAidInfo != null) {
				setParam(systemParams, REQUEST_PARAM_GOOGLE_ID_TRACK, googleAidInfo.isEnabled());
				setParam(systemParams, REQUEST_PARAM_GOOGLE_ID, googleAidInfo.getId());
			} else {
				// fall back to mac id
				String macID = IdentifierUtils.deviceMacID(context);
				setParam(systemParams, REQUEST_PARAM_MAC_ID, macID);
			}

			// locale related
			Locale locale = Locale.getDefault();
			// An empty country code is dropped by setParam.
			if(locale != null) {
				String country = locale.getCountry();
				setParam(systemParams, REQUEST_PARAM_COUNTRY, country);
			}

			// telephony
			TelephonyManager telephonyManager = ServiceUtils.getTelephonyManager(context);
			if(telephonyManager != null) {
				String carrier = telephonyManager.getNetworkOperatorName();
				setParam(systemParams, REQUEST_PARAM_CARRIER, carrier);
			}
			// platform
			systemParams.put(REQUEST_PARAM_PLATFORM, "Android");
			// device info
			systemParams.put(REQUEST_PARAM_SYSTEM_DEVICE, android.os.Build.MODEL);
			systemParams.put(REQUEST_PARAM_SYSTEM_VERSION, android.os.Build.VERSION.RELEASE);
			systemParams.put(REQUEST_PARAM_SYSTEM_PRODUCT, android.os.Build.PRODUCT);
			systemParams.put(REQUEST_PARAM_SYSTEM_MANUFACTURER, Build.MANUFACTURER);
			// wrapper
			String wrapperName = Vars.wrapperName().getValue();
			String wrapperVersion = Vars.wrapperVersion().getValue();
			// Wrapper name and version are sent only as a pair; if either is unset, both are
			// omitted.
			if(wrapperName != null && wrapperVersion != null) {
				setParam(systemParams, REQUEST_PARAM_WRAPPER_NAME, wrapperName);
				setParam(systemParams, REQUEST_PARAM_WRAPPER_VERSION, wrapperVersion);
			}
		}
		return systemParams;
	}

	/**
	 * Skips null values and values whose toString() is empty, but stores the original object. For
	 * example, Boolean false becomes "false", which is non-empty, so it is kept.
	 */
	private static void setParam(Map<String, Object> params, String key, Object value) {
		if(value != null) {
			String string = value.toString();
			if(string.length() > 0) {
				params.put(key, value);
			}
		}
	}

	/**
	 * Integer division truncates, so 12345678 ms becomes 12345 s.
	 */
	private static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Runs only while packageName is null. Because packageName is set before the lookup, a failed
	 * lookup is logged and not retried, and the version fields keep their previous values.
	 */
	private static void resolvePackageParams(Context context) {
		if(packageName == null) {
			packageName = context.getPackageName();
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				versionCode = Integer.toString(packageInfo.versionCode);
				versionName = packageInfo.versionName;
			} catch (Exception e) {
				Log.logException(e, "Error while getting package params");
			}
		}
	}

	/**
	 * Only affects requests if it is called before systemParams is first built.
	 */
	public static void setGoogleAidInfo(GoogleAdvertisingID.Info googleAidInfo) {
		ServerAPI.googleAidInfo = googleAidInfo;
	}

	public static GoogleAdvertisingID.Info getGoogleAidInfo() {
		return googleAidInfo;
	}
}

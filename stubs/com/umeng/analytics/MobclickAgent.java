// Stand-in for the Umeng analytics SDK class MobclickAgent; not the real SDK.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs each call and keeps the events in a list; online parameters come from setConfigParams.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** Events sent, oldest first: "id", "id:label" or "id:{map}". */
	public static final List<String> events = new ArrayList<String>();
	private static Map<String, String> configParams = new HashMap<String, String>();

	/** For tests only: sets the online parameter that getConfigParams answers. */
	public static void setConfigParams(String key, String value) {
		configParams.put(key, value);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError");
	}

	public static void onEvent(Context context, String eventId) {
		addEvent(eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		addEvent(eventId + ":" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		addEvent(eventId + ":" + map);
	}

	/**
	 * Unlike the Umeng SDK, which sends events to its servers, this stub only logs them and keeps
	 * them in memory.
	 */
	private static void addEvent(String event) {
		Log.i(TAG, "onEvent " + event);
		events.add(event);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	/** The value set for key, or "" when none is set. */
	public static String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}
}

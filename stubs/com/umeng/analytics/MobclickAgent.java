package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the app reports page
 * visits, click events and caught errors to the analytics service. Here every call is only
 * logged; none throws, also with a null context.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig", context, null);
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent", context, eventId);
	}

	public static void onResume(Context context) {
		log("onResume", context, null);
	}

	public static void onPause(Context context) {
		log("onPause", context, null);
	}

	public static void reportError(Context context, Throwable error) {
		log("reportError", context, String.valueOf(error));
	}

	private static void log(String call, Context context, String detail) {
		Log.d(TAG, call + " " + (context == null ? "null" : context.getClass().getSimpleName())
				+ (detail == null ? "" : " " + detail));
	}
}

package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig: whether reports to the analytics
 * service are sent encrypted. Here it is only remembered.
 */
public class AnalyticsConfig {

	static boolean encrypt;

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}

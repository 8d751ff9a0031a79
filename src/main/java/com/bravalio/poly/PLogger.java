/*
 * Thin static wrappers that send debug, info and error messages to the Android log under the
 * caller's tag.
 */
package com.bravalio.poly;

import android.util.Log;

/**
 * 日志输出，消息为 null 时输出 "null"
 */
public class PLogger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

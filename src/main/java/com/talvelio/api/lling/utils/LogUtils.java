/*
 * Gates android.util.Log output by tag: nothing is written for a tag until setTagEnabled(tag,
 * true). The enabled set is shared by all threads and is read and changed only under the class
 * lock.
 */
package com.talvelio.api.lling.utils;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/** Log lines of a tag are written only once the tag is enabled. */
public class LogUtils {

	private static final Set<String> enabledTags = new HashSet<String>();

	public static synchronized void setTagEnabled(String tag, boolean enabled) {
		if (enabled)
			enabledTags.add(tag);
		else
			enabledTags.remove(tag);
	}

	private static synchronized boolean isEnabled(String tag) {
		return enabledTags.contains(tag);
	}

	public static void debug(String tag, String msg) {
		// String.valueOf writes a null message as the text null.
		if (isEnabled(tag))
			Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		if (isEnabled(tag))
			Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		if (isEnabled(tag))
			Log.e(tag, String.valueOf(msg));
	}
}

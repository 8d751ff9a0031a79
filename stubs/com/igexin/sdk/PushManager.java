package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): initialize registers the device
 * with the push service, getClientid gives the id the app server pushes to (sent at sign-in and
 * sign-up). Here there is no push service: the client id is derived from the device's ANDROID_ID
 * and stays "" until initialize has run.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();
	private String clientId = "";

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId.length() > 0 || context == null)
			return;
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		clientId = id == null ? "" : id;
		Log.d("PushManager", "initialize " + clientId);
	}

	public synchronized String getClientid(Context context) {
		return clientId;
	}
}

/*
 * Handles the open-door broadcast in a fixed order. It checks the parameters, lets OPEN_TYPE pick
 * the Bluetooth or Wi-Fi opener, refuses while another open runs, and passes each key through the
 * DeviceInfo checks. The accepted keys go to the opener on a new thread, with a ResultCallback
 * that turns each event into a broadcast. The static running flag is the state shared between
 * requests: it is set just before the thread starts and cleared by the callback's failure, success
 * or finish.
 */
package com.talvelio.api.lling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.bluetooth.BluetoothController;
import com.talvelio.api.lling.net.OpenDoorForWifiHelper;
import com.talvelio.api.lling.opendoor.DoorOpenHelper;
import com.talvelio.api.lling.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes com.talvelio.lling.act.LLING_OPEN_DOOR (OPEN_TYPE 1 = Bluetooth, 2 = Wi-Fi; OPEN_KEYS;
 * ACCOUNT), checks the keys (format, account, validity) and opens with the keys left, reporting
 * every step to the app as a com.talvelio.act.* broadcast limited to the app's package.
 */
public class LLingOpenDoorReceiver extends BroadcastReceiver {

	static {
		// Without this the info line in onReceive would be dropped, since LogUtils writes only
		// enabled tags.
		LogUtils.setTagEnabled("LLingOpenDoorReceiver", true);
	}

	/** A key ending within this many seconds is opened with, after a warning. */
	static final long SOON_SECONDS = 3 * 24 * 3600;

	/**
	 * Volatile because the worker thread clears it while the main thread reads it.
	 */
	static volatile boolean running = false;
	private static boolean bluetoothInited = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The worker thread and the callback keep this context after onReceive returns.
		final Context ctx = context.getApplicationContext();
		if (!"com.talvelio.lling.act.LLING_OPEN_DOOR".equals(intent.getAction()))
			return;
		int type = intent.getIntExtra("OPEN_TYPE", 0);
		String[] keys = intent.getStringArrayExtra("OPEN_KEYS");
		String account = intent.getStringExtra("ACCOUNT");
		LogUtils.info("LLingOpenDoorReceiver", "open type=" + type + " account=" + account);
		// Checked before OPEN_TYPE, so a request lacking keys reports a parameter error even when
		// the type is unknown.
		if (keys == null || keys.length == 0 || account == null) {
			send(ctx, "LLING_OPEN_REQ_PARAMS_ERROR", 0, null);
			return;
		}
		final DoorOpener opener;
		if (type == 1) {
			opener = DoorOpenHelper.getInstance(ctx);
		} else if (type == 2) {
			opener = OpenDoorForWifiHelper.getInstance(ctx);
		} else {
			send(ctx, "OPEN_NOFOUND_OPERATOR_ERROR", 0, null);
			return;
		}
		if (running) {
			send(ctx, "LLING_OD_RUNNING", 0, null);
			return;
		}

		long now = System.currentTimeMillis() / 1000;
		final List<DeviceEntry> entries = new ArrayList<DeviceEntry>();
		// A key is reported only for the first check it fails, and a rejected key doesn't stop the
		// rest. Both validity bounds are inclusive. A key whose validTo is two days ahead (172800
		// s < 259200 s) gets a warning and is still used.
		for (String key : keys) {
			DeviceInfo info = new DeviceInfo(type, key);
			if (!info.isValid()) {
				send(ctx, "LLING_KEY_FORMAT_ERROR", 0, null);
			} else if (!account.equals(info.getAccount())) {
				send(ctx, "LLING_KEY_ACCOUNT_VERIFY_ERROR", 0, null);
			} else if (now < info.getValidFrom() || now > info.getValidTo()) {
				send(ctx, "LLING_KEY_TIME_VERIFY_ERROR", 0, null);
			} else {
				if (info.getValidTo() - now < SOON_SECONDS)
					send(ctx, "LLING_KEY_TIME_SOON_VERIFY_WARN", 0, null);
				entries.add(new DeviceEntry(key));
			}
		}
		if (entries.isEmpty()) {
			send(ctx, "LLING_KEYS_NOFOUND_VERIFY_ERROR", 0, null);
			return;
		}

		// Set before the thread starts, so a broadcast arriving meanwhile gets LLING_OD_RUNNING.
		running = true;
		if (type == 1 && !bluetoothInited) {
			bluetoothInited = true;
			BluetoothController.getInstance().init(ctx);
		}
		// The tasks block for seconds (BLE scan, Wi-Fi connect), so they run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				opener.openDoor(entries, new ResultCallback(ctx));
			}
		}, "LLING_OPEN").start();
	}

	static void send(Context ctx, String action, int errorCode, String errorDesc) {
		Intent intent = new Intent("com.talvelio.act." + action);
		// Limits delivery to receivers in this app's package; only LLING_OD_ON_FAILD carries the
		// error extras.
		intent.setPackage(ctx.getPackageName());
		if ("LLING_OD_ON_FAILD".equals(action)) {
			intent.putExtra("ERROR_CODE", errorCode);
			intent.putExtra("ERROR_DESC", errorDesc);
		}
		ctx.sendBroadcast(intent);
	}

	/** Turns the events of one open into broadcasts; the end of the open clears running. */
	static class ResultCallback implements DoorCallback {

		private final Context ctx;

		ResultCallback(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onOpenFailed(int code, String deviceName, String detailedDesc) {
			running = false;
			send(ctx, "LLING_OD_ON_FAILD", code, detailedDesc);
		}

		@Override
		public void onStart(String deviceName) {
			// Start and connection send the same action, so the app can't tell them apart.
			send(ctx, "LLING_OD_ON_CONNECT", 0, null);
		}

		@Override
		public void onConnected(String deviceName) {
			send(ctx, "LLING_OD_ON_CONNECT", 0, null);
		}

		@Override
		public void onOpenSuccess(String deviceName) {
			running = false;
			send(ctx, "LLING_OD_ON_SUCCESS", 0, null);
		}

		@Override
		public void onFinish(String deviceName) {
			// Clears the flag without broadcasting anything.
			running = false;
		}

		@Override
		public void onDeviceFound(String id) {
			send(ctx, "LLING_OD_ON_FOUND", 0, null);
		}
	}
}

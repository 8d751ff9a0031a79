/*
 * Runs one scan on the scan timer's thread. It enables Bluetooth if needed, then scans until three
 * matching results are counted or 3000 ms pass. It then stops the scan and clears scanning, which
 * BleAdmin polls to know the RSSI map is complete.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.os.SystemClock;
import android.util.Log;

import java.util.TimerTask;

class BleScanTimerTask extends TimerTask {
	
	final BleAdmin owner;
	boolean scanning = true;

	BleScanTimerTask(BleAdmin owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.isBluetoothEnabled())
			owner.ensureEnabled();
		owner.startLeScan();

		long time = System.currentTimeMillis();

		while (owner.scanCallback.getCount() < 3 &&
				System.currentTimeMillis() - time < 3000) {
			SystemClock.sleep(100);
		}

		owner.stopLeScan();
		scanning = false;

		Log.i("BORTURN",
				"耗时:"
						+ (System.currentTimeMillis() - time));
	}
}

/*
 * Records the RSSI of every scan result in the owner's map. It also counts results whose name
 * equals the first counted name, and BleScanTimerTask stops scanning once that count reaches 3.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
	
	final BleAdmin owner;
	private String lastName;
	private int count;

	BleScanCallback(BleAdmin owner) {
		this.owner = owner;
		lastName = null;
		count = 0;
	}
	
	public int getCount() {
		return count;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		Log.i("BLEAdmin", "onLeScan:" + device.getName());

		owner.rssiMap.put(device, rssi);
		if (lastName == null || lastName.equals(device.getName())) {
			++count;
			lastName = device.getName();
		}
	}
	
}

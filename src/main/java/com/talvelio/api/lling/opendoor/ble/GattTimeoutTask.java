package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothGatt;

import java.util.TimerTask;

/**
 * Fires 500 ms after the last notification, or after the last write when no notification follows.
 * The disconnect it causes ends the session and hands over the reply.
 */
class GattTimeoutTask extends TimerTask {
	
    final BleGattCallback owner;
    
    BluetoothGatt gatt = null;

    GattTimeoutTask(BleGattCallback owner, BluetoothGatt gatt) {
		super();
		this.owner = owner;
		this.gatt = gatt;
	}

	@Override
	public void run() {
		if (gatt != null)
			gatt.disconnect();
	}
}

/*
 * Receives state codes and reply bytes from one BLE write session.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothDevice;

public interface BleResultListener {
	void onStateChanged(BluetoothDevice device, int state);
	void onDataReceived(BluetoothDevice device, byte[] data);
}

/*
 * Holds one device and starts a GATT session to it. connectAndWrite builds a BleGattCallback for
 * the data, connects without autoConnect, reports state 2 to the listener and arms a two-second
 * ConnTimeoutTask. If that task finds no connection, it marks the callback to skip discovery and
 * reports state 3, so a connection arriving later is dropped.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.talvelio.api.lling.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BleWriteWrapper {
	
	BluetoothDevice device = null;
	private BluetoothGatt gatt = null;
	BleGattCallback gattCallback = null;
	private Context context = null;
	private byte[] data = null;

	BleResultListener listener = null;

	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;

	static {
		LogUtils.setTagEnabled("LLingBLEWriteWrapper", true);
	}

	public BleWriteWrapper(Context context, BluetoothDevice device) {
		// With a null context or device, every field stays null.
		if (context == null || device == null)
			return;

		this.device = device;
		this.context = context;
	}

	private void startConnTimeout() {
		cancelConnTimeout();

		timeoutTimer = new Timer("TIMER_BLE_CONN_TIMEOUT");
		timeoutTask = new ConnTimeoutTask(this);
		// Nothing cancels this on connect, so the task always runs and decides by checking
		// isConnected.
		timeoutTimer.schedule(timeoutTask, 2000);
	}

	private void cancelConnTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.purge();
			timeoutTimer.cancel();
			timeoutTimer = null;
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}
	
	public String getDeviceName() {
		return device != null ? device.getName() : null;
	}

	public void connectAndWrite(byte[] data, BleResultListener listener) {
		LogUtils.info("LLingBLEWriteWrapper", "doWrite:"
				+ device.getName());

		this.listener = listener;
		this.data = data;
		gattCallback = new BleGattCallback(data, listener);

		gatt = device.connectGatt(context, false, gattCallback);
		if(listener != null)
			listener.onStateChanged(device, 2);

		startConnTimeout();
	}
}

/*
 * Process-wide manager for the BLE adapter. scanForDevices schedules a BleScanTimerTask on a fresh
 * Timer. That task starts the adapter scan with a BleScanCallback, which records each seen
 * device's RSSI in rssiMap. getRssiMap and getRssi block until the task reports it has finished.
 * writeData stops any running scan and hands the connection and write to a BleWriteWrapper kept
 * for the current device.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

import com.talvelio.api.lling.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

public class BleAdmin {
	static {
		LogUtils.setTagEnabled("BLEAdmin", true);
	}

	private static BleAdmin instance = null;
	private BluetoothAdapter adapter = null;
	/**
	 * Filled by BleScanCallback on the scan thread. Entries are never removed, so readings from
	 * earlier scans remain.
	 */
	HashMap<BluetoothDevice, Integer> rssiMap = null;
	private boolean scanning = false;

	BleScanCallback scanCallback = null;
	private Timer scanTimer = null;
	private BleScanTimerTask scanTask = null;

	private Context context = null;
	private BleWriteWrapper writeWrapper = null;

	private UUID serviceUuid = UUID.fromString("0000ffe7-0000-1000-8000-00805f9b34fb");

	private BleAdmin(Context context) {
		this.context = context;
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();

		rssiMap = new HashMap<BluetoothDevice, Integer>();
	}

	public static BleAdmin getInstance(Context context) {
		if (instance == null && context != null) {
			synchronized (BleAdmin.class) {
				if (instance == null && context != null) {
					instance = new BleAdmin(context);
				}
			}
		}
		return instance;
	}

	/**
	 * scanCallback must already be set; scanForDevices assigns it before scheduling the task that
	 * calls this.
	 */
	final void startLeScan() {
		if (adapter != null) {
			adapter.startLeScan(scanCallback);
		}
	}

	final void stopLeScan() {
		if (adapter != null) {
			scanning = false;
			adapter.stopLeScan(scanCallback);
		}
	}
	
	public BluetoothDevice getDevice(String macAddr) {
		BluetoothDevice device = null;
		if (adapter != null && adapter.checkBluetoothAddress(macAddr)) {
			device = adapter.getRemoteDevice(macAddr);
		}
		return device;
	}

	public void writeData(BluetoothDevice device, byte[] data, BleResultListener listener) {
		if (adapter == null || device == null)
			return;
		
		// The wrapper is reused only while the target is the wrapper's device.
		if (writeWrapper == null || !device.equals(writeWrapper.device)) {
			writeWrapper = new BleWriteWrapper(context, device);
		}
		
		stopLeScan();
		
		writeWrapper.connectAndWrite(data, listener);
	}

	public boolean isBluetoothEnabled() {
		return (adapter != null) ? adapter.isEnabled() : false;
	}

	/**
	 * Blocks until the current scan ends, then searches the recorded devices linearly for the MAC.
	 * Returns 0 for a null or empty MAC, an empty map or an unknown MAC, and callers treat 0 as no
	 * reading.
	 */
	public int getRssi(String macAddr) {
		getRssiMap();
		if (macAddr == null || macAddr.length() == 0 || rssiMap == null
				|| rssiMap.size() <= 0) {
			return 0;
		}

		Iterator<BluetoothDevice> it = rssiMap.keySet().iterator();
		while (it.hasNext()) {
			BluetoothDevice device = it.next();
			if (!macAddr.equals(device.getAddress()))
				continue;

			return rssiMap.get(device);
		}
		return 0;
	}

	public void enable() {
		if (adapter != null) {
			adapter.enable();
		}
	}

	/**
	 * Requests enabling, then polls every 100 ms at most ten times, so it waits up to about one
	 * second and returns whether or not the adapter came on.
	 */
	public void ensureEnabled() {
		if (!isBluetoothEnabled()) {
			enable();
			int count = 10;
			while (count-- > 0 && !isBluetoothEnabled()) {
				SystemClock.sleep(100);
			}
		}
	}
	
	public HashMap<BluetoothDevice, Integer> getRssiMap() {
		if (scanTask != null) {
			while (scanTask.scanning) {
				SystemClock.sleep(100);
			}
		}
		return rssiMap;
	}

	/**
	 * Waits for any running scan, then replaces the timer, task and callback, so each scan's match
	 * count starts from zero.
	 */
	public void scanForDevices() {
		if (scanTask != null) {
			while (scanTask.scanning) {
				SystemClock.sleep(100);
			}
		}

		cancelScan();

		scanCallback = new BleScanCallback(this);
		scanTimer = new Timer("LLING_BLE_SCAN_TIMER");
		scanTask = new BleScanTimerTask(this);

		scanTimer.schedule(scanTask, 0);
	}

	public void cancelScan() {
		if (scanTimer != null) {
			scanTimer.purge();
			scanTimer.cancel();
			scanTimer = null;
			scanTask.cancel();
			scanTask = null;
			scanCallback = null;
		}
	}
}

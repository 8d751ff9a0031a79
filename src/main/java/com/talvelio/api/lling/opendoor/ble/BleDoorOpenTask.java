/*
 * Opens a door over BLE. The constructor starts a background scan at once, and start's RSSI
 * lookups wait for that scan to finish. start then picks the device with the strongest reading,
 * resolves it to a BluetoothDevice and reports onStart. It sends the open command built from the
 * device key through BleAdmin, with a BleDoorOpenCallback translating the session's events. If no
 * device has a reading or its address is rejected by the adapter, it fails with code 5.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.opendoor.DoorOpenTask;
import com.talvelio.api.lling.utils.LogUtils;
import com.talvelio.api.lling.utils.MethodUtils;

import java.util.List;

public class BleDoorOpenTask extends DoorOpenTask {
	
	static {
		LogUtils.setTagEnabled("BLEOpenOperator", true);
	}
	
	private BleAdmin bleAdmin;
	DoorCallback callback;
	private BleResultListener bleListener;
	private List<DeviceInfo> targets;
	
	public BleDoorOpenTask(Context context, List<DeviceInfo> devices,
			DoorCallback callback, int timeout) {
		super(context, devices, callback, timeout);

		bleAdmin = null;
		this.callback = null;
		bleListener = null;
		targets = null;
		
		this.callback = callback;
		this.targets = devices;
		bleAdmin = BleAdmin.getInstance(context);
		bleAdmin.scanForDevices();

		StringBuilder keyBuilder = new StringBuilder(devices.get(0).getKey());
		if (devices.size() > 1) {
			for (int i = 1; i < devices.size(); ++i) {
				String macAddr = devices.get(i).getMac();
				String macTail = macAddr.substring(macAddr.length() - 8);
				keyBuilder.append(macTail.replace(":", ""));
			}
		}
	}
	
	/**
	 * Returns the device with the strongest (closest to zero) negative RSSI, keeping the earlier
	 * one on ties. Devices without a reading are skipped. For example, -70, -55, 0 picks
	 * the second, and 0, -60 the second.
	 */
	private DeviceInfo pickPriorDevice(List<DeviceInfo> devices) {
		LogUtils.info("BLEOpenOperator", "getPriorBTDevice");

		if (devices == null || devices.size() == 0)
			return null;

		DeviceInfo best = null;

		for (DeviceInfo candidate : devices) {
			// The first lookup blocks until the scan started in the constructor has finished.
			int rssi = bleAdmin.getRssi(candidate.getAddress());
			// a device without a negative RSSI is skipped
			if (rssi >= 0)
				continue;

			if (best != null) {
				// The current best's RSSI is looked up again on each pass rather than kept.
				int bestRssi = bleAdmin.getRssi(best.getAddress());
				if (bestRssi < 0 && rssi <= bestRssi)
					continue;
			}

			best = candidate;
		}

		return best;
	}

	@Override
	public void start() {
		LogUtils.info("BLEOpenOperator", "start");
		
		DeviceInfo device = pickPriorDevice(this.devices);
		// Code 5 with an empty name covers both the case of no device with a reading and the case
		// of an address the adapter rejects.
		if (device == null) {
			callback.onOpenFailed(5, "", "");
			return;
		}

		BluetoothDevice btDevice = bleAdmin.getDevice(device.getAddress());
		if (btDevice == null) {
			callback.onOpenFailed(5, "", "");
			return;
		}

		LogUtils.info("BLEOpenOperator", device.getKey() + "");

		callback.onStart(device.getName());
		bleListener = new BleDoorOpenCallback(this, device);
		// The command goes out in 20-byte writes once the GATT connection is up. Results arrive
		// later through bleListener, not as a return value.
		bleAdmin.writeData(btDevice, MethodUtils.buildOpenDoorCmd(device.getKey()), bleListener);
	}

}

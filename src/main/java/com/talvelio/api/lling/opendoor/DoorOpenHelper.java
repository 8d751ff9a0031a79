/*
 * Entry point that opens a door for a list of entries. It wraps each entry's key in a DeviceInfo
 * and picks the BLE task when the system reports the Bluetooth LE feature, otherwise the classic
 * task. It then starts that task on the calling thread. One helper is kept per process, built from
 * the first non-null context passed to getInstance.
 */
package com.talvelio.api.lling.opendoor;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talvelio.api.lling.DeviceEntry;
import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.DoorOpener;
import com.talvelio.api.lling.opendoor.ble.BleDoorOpenTask;
import com.talvelio.api.lling.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoorOpenHelper implements DoorOpener {

	static {
		LogUtils.setTagEnabled("OpenDoorForBluetoothHelper", true);
	}
	
	private static DoorOpenHelper instance = null;

	private ExecutorService executor = null;
	private Context context = null;

	private int count = 0;

	private DoorOpenHelper(Context context) {
		this.context = context;
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * 获取DoorOpenHelper实例
	 *
	 * @return DoorOpenHelper实例
	 */
	public static DoorOpenHelper getInstance(Context context) {
		// Uses double-checked creation. A null context before the first creation returns null, and
		// contexts passed after creation are ignored.
		if (instance == null && context != null) {
			synchronized (DoorOpenHelper.class) {
				if (instance == null && context != null) {
					instance = new DoorOpenHelper(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void openDoor(List<DeviceEntry> devices, DoorCallback callback) {
		// A null or empty list returns without any callback being called.
		if (devices == null || devices.size() == 0)
			return;
		
		List<DeviceInfo> targets = new ArrayList<DeviceInfo>();
		
		for (DeviceEntry device : devices) {
			targets.add(new DeviceInfo(1, device.getKey()));
		}
		
		if (targets.size() == 0)
			return;
		
		DoorOpenTask task = null;
		boolean isBLEDevice = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (!isBLEDevice) {
			// The value 5 is passed as the timeout, which the base class accepts but does not
			// store.
			task = new ClassicDoorOpenTask(context, targets, callback, 5);
		} else {
			task = new BleDoorOpenTask(context, targets, callback, 5);
		}
		task.start();
	}
}

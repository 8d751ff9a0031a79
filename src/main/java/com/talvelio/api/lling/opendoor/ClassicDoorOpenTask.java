/*
 * Opens a door over classic Bluetooth through the shared BluetoothServiceManager. The constructor
 * folds the device list into one target: the first device, with the last eight characters of each
 * later device's MAC appended to its key after the colons are removed. start installs a
 * DoorOpenCallback as the manager's listener and sends the first attempt through retry. The
 * callback calls retry again on ordinary failures, so start must run before any failure can be
 * handled.
 */
package com.talvelio.api.lling.opendoor;

import android.content.Context;

import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.bluetooth.BluetoothServiceManager;
import com.talvelio.api.lling.utils.LogUtils;

import java.util.List;

public class ClassicDoorOpenTask extends DoorOpenTask {

	private static int runCount;
	static {
		LogUtils.setTagEnabled("OpenDoorRunnable", true);
		runCount = 0;
	}
	private BluetoothServiceManager writer;
	private int maxRetries;
	private int retryCount;
	boolean failed;
	DeviceInfo target;
	
	public ClassicDoorOpenTask(Context context, List<DeviceInfo> devices,
			DoorCallback callback, int timeout) {
		super(context, devices, callback, timeout);
		writer = null;
		maxRetries = 2;
		retryCount = 0;
		failed = false;
		target = null;
		
		writer = BluetoothServiceManager.getInstance(context);

		StringBuilder keyBuilder = new StringBuilder(devices.get(0).getKey());
		if (devices.size() > 1) {
			for (int i = 1; i < devices.size(); ++i) {
				String macAddr = devices.get(i).getMac();
				// For a MAC of "AA:BB:CC:DD:EE:FF" the tail is "DD:EE:FF", so "DDEEFF" is
				// appended.
				String macTail = macAddr.substring(macAddr.length() - 8);
				keyBuilder.append(macTail.replace(":", ""));
			}
		}

		target = devices.get(0);
		target.setKey(keyBuilder.toString());
	}
	
	/**
	 * Sends one attempt while retryCount is below maxRetries and returns true. With maxRetries 2,
	 * the call from start and one call from the callback go out, and a third call returns false.
	 */
	final boolean retry() {
		if (retryCount < maxRetries) {
				LogUtils.info("OpenDoorRunnable", "第" + retryCount + "次重试！");
				++retryCount;
				writer.startOpenDoor(target.getType(), target.getParam(), target.getMac(),
						target.getKey());
				return true;
			}
		return false;
	}
	
	@Override
	public void start() {
		LogUtils.info("OpenDoorForBluetoothHelper", "OpenDoorRunnable.run,第N次运行：" + (++runCount));
		LogUtils.info("BORTURN", "启动连接蓝牙...");

		writer.setListener(new DoorOpenCallback(this));
		
		// 第一次尝试
		retry();
	}
}

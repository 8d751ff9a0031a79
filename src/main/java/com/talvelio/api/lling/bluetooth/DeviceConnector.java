/*
 * Makes one connection attempt to a device and, on success, sends a command over it. connect
 * starts a worker running doConnect and a 6-second timer thread. doConnect stops the timer once
 * link.connect returns; onConnectTimeout instead sets cancelled, stops both threads, closes the
 * socket and reports failure. Results go out through BluetoothServiceManager as a success or
 * failure broadcast carrying the result code and the device.
 */
package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;

import com.talvelio.api.lling.utils.LogUtils;

public class DeviceConnector {
	static final Long TIMEOUT_MS = 6 * 1000l;

	private BluetoothDevice device = null;
	private BluetoothDoorClient link = null;
	private ConnectTimeoutThread connectTimeoutThread = null;
	private ConnectThread connectThread = null;
	/**
	 * Set by the timeout path; doConnect reads it so that a connect failing after the timeout only
	 * closes the socket and does not report a second failure.
	 */
	private Boolean cancelled = false;

	static {
		LogUtils.setTagEnabled("BORTURN", true);
	}

	public DeviceConnector(BluetoothDevice btDevice) {
		device = btDevice;
		link = new BluetoothDoorClient();
		link.setDevice(device);
	}

	public void stopThreads() {
		stopTimeoutThread();
		stopConnectThread();
	}

	public void connect(String command) {
		LogUtils.error("BORTURN", "BT_DeviceConnector.startConnect");
		cancelled = false;
		startConnectThread(command);
		startTimeoutThread();
	}

	/**
	 * 通知连接结果
	 */
	public void notifyResult(int ret) {
		Intent intent = new Intent();
		String action = "com.talvelio.openDoor_vBTDev.ConnectBT_Failed";
		// 0 means success; any other code, such as the 1 used for failures here, sends the failure
		// action.
		if (ret == 0)
			action = "com.talvelio.openDoor_vBTDev.ConnectBT_Success";
		intent.setAction(action);
		intent.putExtra("Result", ret);
		intent.putExtra("Device", device);
		// 返回给服务
		BluetoothServiceManager manager = BluetoothServiceManager.getInstance(null);
		manager.sendBroadcast(action, intent.getExtras());
	}

	/**
	 * 连接动作处理
	 */
	public Boolean doConnect(String command) {
		Boolean ret = false;
		// If no socket can be created, nothing is broadcast and the timer keeps running, so the
		// timeout reports the failure.
		ret = link.createSocket(device);
		if (ret) {
			
			ret = link.connect();
			stopTimeoutThread();
			int result = 1;
			if (ret) {
				result = 0;
				BluetoothServiceManager.getInstance(null).getListener().onConnected("");
			}
			if (cancelled && !ret) {
				link.closeSocket();
			} else {
				LogUtils.error("BORTURN", "发送连接结果通知:" + result);
				notifyResult(result);
				if (ret) {
					SystemClock.sleep(50);
					CommandSender commandSender = new CommandSender(link);
					commandSender.send(command);
				}
			}
		}
		return ret;
	}

	/**
	 * 连接超时处理
	 */
	public void onConnectTimeout() {
		LogUtils.error("BORTURN", "蓝牙连接超时处理...");
		cancelled = true;
		// 关闭线程
		stopThreads();
		// 关闭Socket
		link.closeSocket();
		// 通知连接结果
		notifyResult(1);
	}

	/**
	 * 开启连接定时处理线程
	 */
	public void startTimeoutThread() {
		stopTimeoutThread();
		if (connectTimeoutThread == null) {
			LogUtils.debug("BORTURN", "开始定时处理线程");
			connectTimeoutThread = new ConnectTimeoutThread(this, this);
			connectTimeoutThread.start();
		}
	}

	/**
	 * 开启连接线程
	 */
	public void startConnectThread(String command) {
		stopConnectThread();
		if (connectThread == null) {
			LogUtils.debug("BORTURN", "开始蓝牙设备连接线程");
			connectThread = new ConnectThread(this, this, command);
			connectThread.start();
		}
	}

	/**
	 * 关闭连接定时处理线程
	 */
	public void stopTimeoutThread() {
		if (connectTimeoutThread != null) {
			LogUtils.debug("BORTURN", "结束定时处理线程");
			connectTimeoutThread.interrupt();
			connectTimeoutThread = null;
		}
	}

	/**
	 * 关闭连接线程
	 */
	public void stopConnectThread() {
		if (connectThread != null) {
			LogUtils.debug("BORTURN", "结束蓝牙设备连接线程");
			connectThread.interrupt();
			connectThread = null;
		}
	}
}

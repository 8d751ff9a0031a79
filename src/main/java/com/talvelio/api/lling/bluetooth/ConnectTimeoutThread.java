/*
 * Sleeps DeviceConnector.TIMEOUT_MS (6000 ms), then calls onConnectTimeout; an interrupt during
 * the sleep, such as the one stopTimeoutThread sends, ends it without that call.
 */
package com.talvelio.api.lling.bluetooth;

/**
 * 连接超时处理线程
 */
class ConnectTimeoutThread extends Thread {
	final DeviceConnector owner;
	private DeviceConnector connector = null;

	public ConnectTimeoutThread(DeviceConnector owner, DeviceConnector instance) {
		super();
		this.owner = owner;
		this.connector = instance;
	}

	public void run() {
		try {
			Thread.sleep(DeviceConnector.TIMEOUT_MS);
			connector.onConnectTimeout();
		} catch (InterruptedException e) {

		}
	}
}

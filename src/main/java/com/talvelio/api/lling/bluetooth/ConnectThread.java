/*
 * Runs DeviceConnector.doConnect with the command on its own thread so the blocking connect does
 * not hold the caller; exceptions are dropped.
 */
package com.talvelio.api.lling.bluetooth;

class ConnectThread extends Thread {
	final DeviceConnector owner;
	private DeviceConnector connector = null;
	private String command = null;

	public ConnectThread(DeviceConnector owner, DeviceConnector connector, String command){
		super();
		this.owner = owner;
		this.connector = connector;
		this.command = command;
	}
	
	public void run() {
		try {
			connector.doConnect(command);
		} catch (Exception e) {

		}
	}
}

package com.talvelio.api.lling.opendoor.ble;

import java.util.TimerTask;

class ConnTimeoutTask extends TimerTask {

	final BleWriteWrapper owner;
	
	ConnTimeoutTask(BleWriteWrapper owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// If the session is not connected yet after two seconds,
		// we assume that it can not be connected.
		if (!owner.gattCallback.isConnected()) {
			// Setting this first stops a connection that arrives after the timeout from
			// discovering services and writing.
			owner.gattCallback.setSkipDiscover(true);
			owner.listener.onStateChanged(owner.device, 3);
		}
	}
}

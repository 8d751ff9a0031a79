/*
 * Relays classic Bluetooth results to the task's caller, replacing each reported device name with
 * the merged target's name. A failure with code 2 passes straight through. Any other code first
 * triggers a retry on the owning task and is reported only once retries are spent. The owner's
 * failed flag limits that final report to a single call.
 */
package com.talvelio.api.lling.opendoor;

import com.talvelio.api.lling.DoorCallback;
import com.talvelio.api.lling.utils.LogUtils;

class DoorOpenCallback implements DoorCallback {
	
	final ClassicDoorOpenTask owner;
	
	DoorOpenCallback(ClassicDoorOpenTask owner){
		this.owner = owner;
	}

	@Override
	public void onOpenFailed(int code, String deviceName, String detailedDesc) {
		LogUtils.info("BORTURN", "onOpenFaild:desc=" + detailedDesc);
		LogUtils.info("MainActivity", "");
		switch (code) {
		case 2:
			owner.listener.onOpenFailed(code, owner.target.getName(), detailedDesc);
			break;
		default:
			if (!owner.retry()) {
				if (owner.failed)
					return;
				owner.failed = true;
				owner.listener.onOpenFailed(code, owner.target.getName(), detailedDesc);
			}
			break;
		}
	}

	@Override
	public void onStart(String deviceName) {
		owner.listener.onStart(owner.target.getName());
	}

	@Override
	public void onConnected(String deviceName) {
		owner.listener.onConnected(owner.target.getName());
	}

	@Override
	public void onOpenSuccess(String deviceName) {
		owner.listener.onOpenSuccess(owner.target.getName());
	}

	@Override
	public void onFinish(String deviceName) {
		owner.listener.onFinish(owner.target.getName());
	}	
}

/*
 * Maps the events of one BLE session onto the caller's DoorCallback, always naming the chosen
 * DeviceInfo rather than the reported device. States 3 and 7 become failure code 4, and state 6
 * becomes onFinish. A received reply becomes onOpenSuccess or failure code 0, depending on
 * MethodUtils' verdict on the reply with its header stripped.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.utils.MethodUtils;

class BleDoorOpenCallback implements BleResultListener {
	
	final BleDoorOpenTask owner;
	private final DeviceInfo device;
	
	BleDoorOpenCallback(BleDoorOpenTask owner, DeviceInfo device){
		this.owner = owner;
		this.device = device;
	}

	@Override
	public void onStateChanged(BluetoothDevice device, int state) {
		switch (state) {
		// connection timed out
		case 3:
			owner.callback.onOpenFailed(4, this.device.getName(), "");
			break;
		// disconnected without any reply
		case 7:
			owner.callback.onOpenFailed(4, this.device.getName(), "");
			break;
		// connection closed
		case 6:
			owner.callback.onFinish(this.device.getName());
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataReceived(BluetoothDevice device, byte[] data) {
		boolean isSuccess = MethodUtils.isSuccess(MethodUtils.stripHeader(data));
		if (isSuccess) {
			owner.callback.onOpenSuccess(this.device.getName());
		} else {
			owner.callback.onOpenFailed(0, this.device.getName(), "");
		}
	}
}

/*
 * Common base for a door-opening attempt: it holds the caller's callback and device list for
 * subclasses, and start runs the attempt.
 */
package com.talvelio.api.lling.opendoor;

import android.content.Context;

import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.DoorCallback;

import java.util.List;

public abstract class DoorOpenTask {

	protected DoorCallback listener = null;
	protected List<DeviceInfo> devices = null;

	public DoorOpenTask(Context context, List<DeviceInfo> devices, DoorCallback callback, int timeout) {
		this.listener = callback;
		this.devices = devices;
	}
	
	public abstract void start();
	
}

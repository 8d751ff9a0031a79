/*
 * Opens a door for a list of accepted device entries, reporting progress through a callback.
 */
package com.talvelio.api.lling;

import java.util.List;

public interface DoorOpener {
	void openDoor(List<DeviceEntry> devices, DoorCallback callback);
}

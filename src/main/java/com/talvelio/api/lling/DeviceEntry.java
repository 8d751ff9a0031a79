package com.talvelio.api.lling;

/** One door key as received in OPEN_KEYS (format: see DeviceInfo). */
public class DeviceEntry {

	private String key;

	public DeviceEntry(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}

package com.talvelio.api.lling;

/**
 * One door key, parsed. A key is plain text, eight fields joined by '|':
 * <pre>id|name|mac|password|secret|account|validFrom|validTo</pre>
 * name is the Bluetooth device name and the Wi-Fi SSID of the door, mac its Bluetooth MAC
 * (AA:BB:CC:DD:EE:FF), password the Wi-Fi password (empty for an open network), secret the open
 * secret the command is built from (MethodUtils.buildOpenDoorCmd), account the door_code of the
 * user the key belongs to, validFrom/validTo the validity period in Unix seconds.
 * Example: 1001|LLING-A101|AA:BB:CC:DD:EE:01|door1234|5f3a9c|U10086|1700000000|1900000000
 */
public class DeviceInfo {

	private int type;	// 1 = Bluetooth, 2 = Wi-Fi
	private String id, name, mac, password, key, account;
	private long validFrom, validTo;
	private boolean valid;

	public DeviceInfo(int type, String key) {
		this.type = type;
		String[] f = key == null ? new String[0] : key.split("\\|", -1);
		if (f.length != 8)
			return;
		id = f[0];
		name = f[1];
		mac = f[2];
		password = f[3];
		this.key = f[4];
		account = f[5];
		try {
			validFrom = Long.parseLong(f[6]);
			validTo = Long.parseLong(f[7]);
			valid = id.length() > 0 && name.length() > 0 && this.key.length() > 0;
		} catch (NumberFormatException e) {
			valid = false;
		}
	}

	public boolean isValid() {
		return valid;
	}

	public String getType() {
		return String.valueOf(type);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	/** The MAC in the upper-case form BluetoothAdapter.checkBluetoothAddress accepts. */
	public String getAddress() {
		return mac == null ? null : mac.toUpperCase();
	}

	public String getPassword() {
		return password;
	}

	/** Given to BluetoothController.setConfig as its second value; it is the Wi-Fi password. */
	public String getParam() {
		return password;
	}

	/** The open secret. */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAccount() {
		return account;
	}

	public long getValidFrom() {
		return validFrom;
	}

	public long getValidTo() {
		return validTo;
	}
}

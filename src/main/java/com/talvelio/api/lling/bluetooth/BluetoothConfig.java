package com.talvelio.api.lling.bluetooth;

class BluetoothConfig {
	/** Bond (PIN 1234) before connecting a device found by discovery. */
	static boolean pairingEnabled = false;
	/** Connect straight to the MAC of the key instead of discovering. */
	static boolean fixedMacEnabled = true;
	/** A failed connect ends the open instead of starting a new discovery. */
	static boolean scanOnce = true;
}

package com.talvelio.api.lling;

/**
 * Events of one open. The Wi-Fi and classic Bluetooth code report under the second set of names;
 * by default each of them goes on to its counterpart in the first set, so a listener that
 * implements the first set gets every event.
 */
public interface DoorCallback {

	void onOpenFailed(int code, String deviceName, String detailedDesc);

	void onStart(String deviceName);

	void onConnected(String deviceName);

	void onOpenSuccess(String deviceName);

	void onFinish(String deviceName);

	default void onFailure(int code, String id, String desc) {
		onOpenFailed(code, id, desc);
	}

	default void onSuccess(String id) {
		onOpenSuccess(id);
	}

	default void onConnecting(String id) {
		onStart(id);
	}

	default void onClosed(String id) {
		onFinish(id);
	}

	default void onComplete(String id) {
		onFinish(id);
	}

	default void onDeviceFound(String id) {
	}
}

/*
 * Drives one GATT session that writes a command and collects the reply. The command is split into
 * 20-byte packets at construction. After connecting, it discovers services and writes the packets
 * one at a time, sending each next packet from the previous write's confirmation. After the last
 * write it reads the notify characteristic, and each notification is appended to a 256-byte buffer
 * and restarts a 500 ms timer whose expiry disconnects. On disconnect the listener gets the
 * collected bytes or state 7, and then state 6 once the gatt is closed.
 */
package com.talvelio.api.lling.opendoor.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.util.Log;

import com.talvelio.api.lling.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleGattCallback extends BluetoothGattCallback {
	
	private final UUID serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	private final UUID writeUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	private final UUID notifyUuid = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Holds the unsent packets, with index 0 as the next to write; the list is consumed as writes
	 * go out.
	 */
	private List<byte[]> packets = null;
	private BluetoothGattService service = null;
	/**
	 * Null from each connect until a notification arrives. A null buffer at disconnect means no
	 * reply came and yields state 7.
	 */
	private byte[] readBuffer = null;
	private int readLength = 0;
	private byte[] lastChunk = null;

	private Timer readTimer = null;
	private TimerTask readTimeoutTask = null;

	private boolean skipDiscover = false;
	private boolean connected = false;
	private BleResultListener listener = null;
	
	static {
		LogUtils.setTagEnabled("LLingBLEGattCallback", true);
	}
	
	BleGattCallback(byte[] data, BleResultListener listener) {
		packets = splitPackets(data, 20);
		this.listener = listener;
	}
	
	/**
	 * Cuts data into packets of packetSize bytes, with the last one shorter; 45 bytes at size 20
	 * gives 20, 20 and 5. Empty data gives an empty list, and null data gives null.
	 */
	private List<byte[]> splitPackets(byte[] data, int packetSize) {
		List<byte[]> packets = null;
		
		if (data == null || packetSize <= 0)
			return null;
		
		packets = new ArrayList<byte[]>();
		byte[] buf;
		int dataLength = data.length;
		int offset = 0;
		
		while (offset < dataLength) {
			int partialPacketSize = packetSize;
			if (offset + partialPacketSize > dataLength) {
				partialPacketSize = dataLength - offset;
			}
			buf = new byte[partialPacketSize];
			for (int i = 0, size = buf.length, from = offset; i < size; ++i, ++from) {
				buf[i] = data[from];
			}
			offset += partialPacketSize;

			packets.add(buf);
		}
		
		return packets;
	}

	/**
	 * The packet is removed whether or not the write was accepted. Since the next packet is sent
	 * only from onCharacteristicWrite, nothing further is written unless a confirmation arrives.
	 */
	private void writeNextPacket(BluetoothGatt gatt) {
		LogUtils.info("LLingBLEGattCallback", "writePacks");
		if (packets.size() > 0) {
			boolean result = writePacket(gatt, packets.get(0));
			if (result)
				LogUtils.info("LLingBLEGattCallback", "writeByteData success");
			else
				LogUtils.info("LLingBLEGattCallback", "writeByteData faild");
			packets.remove(0);
		}
	}
	
	/**
	 * Looks up the service on every write and stores it, because onCharacteristicWrite takes the
	 * notify characteristic from it.
	 */
	private boolean writePacket(BluetoothGatt gatt, byte[] packet) {
		boolean result = false;
		service = gatt.getService(serviceUuid);
		
		LogUtils.info("LLingBLEGattCallback", "writeByteData size:" + packet.length);
		
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeUuid);
		if (characteristic != null) {
			gatt.setCharacteristicNotification(characteristic, true);
			characteristic.setValue(packet);
			result = gatt.writeCharacteristic(characteristic);
		}
		
		return result;
	}
	
	private void cancelReadTimeout() {
		if (readTimer != null) {
			readTimer.purge();
			readTimer.cancel();
			readTimer = null;
			readTimeoutTask.cancel();
			readTimeoutTask = null;
		}
	}
	
	/**
	 * Uses a fresh Timer each time, since a cancelled Timer cannot be scheduled again.
	 */
	private void scheduleReadTimeout(BluetoothGatt gatt) {
		cancelReadTimeout();
		readTimer = new Timer("TIMER_BLE_READ_TIMEOUT");
		readTimeoutTask = new GattTimeoutTask(this, gatt);
		readTimer.schedule(readTimeoutTask, 500);
	}
	
	public void setSkipDiscover(boolean skipDiscover) {
		this.skipDiscover = skipDiscover;
	}

	public boolean isConnected() {
		return connected;
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		
		cancelReadTimeout();

		if (readBuffer == null) {
			readBuffer = new byte[256];
		}
		lastChunk = characteristic.getValue();
		if (lastChunk == null) {
			lastChunk = new byte[0];
		}
		LogUtils.info("BORTURN",
				"onCharacteristicChanged.返回读出的值:" + lastChunk.length);
		// Copies only what still fits in the 256 bytes; with 250 bytes held and a 20-byte chunk, 6
		// bytes are kept and 14 dropped.
		int copyLength = Math.min(lastChunk.length, readBuffer.length - readLength);
		if (copyLength > 0) {
			System.arraycopy(lastChunk, 0, readBuffer, readLength, copyLength);
			readLength += copyLength;
		}
		
		// Each notification pushes the disconnect 500 ms further out, so the reply ends after 500
		// ms without new data.
		scheduleReadTimeout(gatt);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		
		LogUtils.info("LLingBLEGattCallback", "onCharacteristicWrite:" + characteristic.getValue());
		
		
		if (packets.size() > 0) {
			writeNextPacket(gatt);
		} else {
			// Reached only after the last packet's write is confirmed. A door that never answers is
			// left after the same 500 ms of silence.
			characteristic = service.getCharacteristic(notifyUuid);
			gatt.setCharacteristicNotification(characteristic, true);
			gatt.readCharacteristic(characteristic);
			scheduleReadTimeout(gatt);
		}
		LogUtils.info("LLingBLEGattCallback", "onCharacteristicWrite1");
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.i("LLingBLEGattCallback", "Connected to GATT server.");
			connected = true;

			// skipDiscover is set by the connect timeout, so a late connection does not send the
			// command and is disconnected. Each connect starts with an empty reply.
			if (!skipDiscover) {
				gatt.discoverServices();
				readBuffer = null;
				readLength = 0;
			} else {
				gatt.disconnect();
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.i("LLingBLEGattCallback", "Disconnected from GATT server.");
			if (null == readBuffer) {
				listener.onStateChanged(null, 7);
			} else {
				// The reply is trimmed to readLength; a buffer that exists but holds no bytes
				// yields an empty array, not state 7.
				byte[] finalBuf = new byte[readLength];
				System.arraycopy(readBuffer, 0, finalBuf, 0, readLength);
				listener.onDataReceived(null, finalBuf);
			}

			cancelReadTimeout();
			gatt.discoverServices();
			gatt.close();
			listener.onStateChanged(null, 6);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		
		if (packets == null || packets.size() == 0)
			return;
		
		// Waits 250 ms on the callback thread before the first write.
		SystemClock.sleep(250);
		writeNextPacket(gatt);
	}
}

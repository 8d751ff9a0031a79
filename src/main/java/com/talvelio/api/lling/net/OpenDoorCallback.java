/*
 * Turns the outcome of one WebSocket exchange with a door device into DoorCallback events on the
 * owning OpenDoorRunnable's listener. A reply, whether text or binary, is checked by
 * MethodUtils.isSuccess and leads to onSuccess or to failure code 2. A connection error leads to
 * failure code 3. Closing leads to onComplete and releases the Wi-Fi lock that the runnable took
 * through its WifiAdmin.
 */
package com.talvelio.api.lling.net;

import org.java_websocket.handshake.ServerHandshake;

import com.talvelio.api.lling.DeviceInfo;
import com.talvelio.api.lling.utils.MethodUtils;

import java.nio.ByteBuffer;

/**
 * 开门命令回调
 */
class OpenDoorCallback implements WsCallback {
    private final DeviceInfo device;
    /**
     * Gives access to the runnable's resultListener and wifiAdmin, both package-visible for this
     * purpose.
     */
    final OpenDoorRunnable owner;

    OpenDoorCallback(OpenDoorRunnable owner, DeviceInfo device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onError(Exception e) {
        if (null != owner.resultListener) {

            owner.resultListener.onFailure(3,
                    device.getId(), "" + e.getMessage());
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (null != owner.resultListener) {

            owner.resultListener.onComplete(device.getId());

            owner.wifiAdmin.releaseWifiLock();
        }

    }

    @Override
    public void onTextMessage(String message) {
        // The text reply is turned back into bytes with the platform default charset, so the same
        // check as for binary replies can run on it.
        if (MethodUtils.isSuccess(message.getBytes())) {
            owner.resultListener.onSuccess(device.getId());
        } else {
            owner.resultListener
                    .onFailure(2, device.getId(), "开门校验失败");
        }
    }

    /**
     * Nothing to do here, because WsConnectCallback sends the open command itself once the
     * connection opens.
     */
    @Override
    public void onOpen(ServerHandshake handshakedata) {

    }

    @Override
    public void onBinaryMessage(ByteBuffer message) {
        // array() hands over the buffer's whole backing array, whatever its position and limit
        // are.
        if (MethodUtils.isSuccess(message.array())) {
            owner.resultListener.onSuccess(device.getId());
        } else {
            owner.resultListener
                    .onFailure(2, device.getId(), "开门校验失败");
        }
    }

}

/*
 * Connects WsClient events to a WsShortConnectManager. Each event is logged and passed to the
 * manager's own callback, and the command payload is sent once the connection opens. The first
 * message, an error or a close clears manager.running. That ends the manager's polling loop, which
 * then closes the client. An error also closes the client right away.
 */
package com.talvelio.api.lling.net;

import org.java_websocket.handshake.ServerHandshake;

import com.talvelio.api.lling.utils.LogUtils;

import java.nio.ByteBuffer;

class WsConnectCallback implements WsCallback {
    final WsShortConnectManager manager;

    WsConnectCallback(WsShortConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(Exception e) {
        LogUtils.info("WSShortConnectManager", "onError");
        LogUtils.error("WSShortConnectManager", e.getMessage());
        e.printStackTrace();
        if (manager.callback != null) {
            manager.callback.onError(e);
        }
        // Clearing running lets the manager's run loop end instead of waiting forever.
        manager.running = false;
        // A failing close is only printed, so it does not escape the error handler after the error
        // has been reported.
        try {
            manager.client.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.info("WSShortConnectManager", "onClose");
        if (manager.callback != null) {
            manager.callback.onClose(code, reason, remote);
        }
        manager.running = false;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        LogUtils.info("WSShortConnectManager", "onOpen");
        if (manager.callback != null) {
            manager.callback.onOpen(handshakedata);
        }
        // The payload goes out right after the handshake, once per connection, and after the
        // callback has seen onOpen.
        manager.client.send(manager.payload);
    }

    @Override
    public void onTextMessage(String text) {
        LogUtils.info("WSShortConnectManager", "onMessage");
        if (manager.callback != null) {
            manager.callback.onTextMessage(text);
        }
        // The first reply ends the exchange, and the manager then closes the client, which leads
        // to onClose.
        manager.running = false;
    }

    @Override
    public void onBinaryMessage(ByteBuffer bytes) {
        LogUtils.info("WSShortConnectManager", "onMessage");
        if (manager.callback != null) {
            manager.callback.onBinaryMessage(bytes);
        }
        manager.running = false;
    }
}

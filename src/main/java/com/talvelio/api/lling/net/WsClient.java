/*
 * Adapts WebSocketClient to a WsCallback: each open, text, binary, close and error event goes
 * unchanged to the matching callback method, on the thread the library raises it on.
 */
package com.talvelio.api.lling.net;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/** A WebSocket client that hands every event to a WsCallback. */
class WsClient extends WebSocketClient {

    private final WsCallback callback;

    WsClient(URI uri, WsCallback callback) {
        super(uri);
        this.callback = callback;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        callback.onOpen(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        callback.onTextMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        callback.onBinaryMessage(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // remote is true when the peer started the close, as the library defines it.
        callback.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        callback.onError(ex);
    }
}

/*
 * Receives the events of one WebSocket connection: open, error, close, and each text or binary
 * message.
 */
package com.talvelio.api.lling.net;

import org.java_websocket.handshake.ServerHandshake;

import java.nio.ByteBuffer;

public interface WsCallback {

    void onOpen(ServerHandshake handshakedata);

    void onError(Exception e);

    void onClose(int code, String reason, boolean remote);

    void onTextMessage(String text) ;

    void onBinaryMessage(ByteBuffer bytes) ;

}

package com.talvelio.api.lling.net;

import a.a.e.h;

import java.nio.ByteBuffer;

public interface WsCallback {

    void onOpen(h handshakedata);

    void onError(Exception e);

    void onClose(int code, String reason, boolean remote);

    void onTextMessage(String text) ;

    void onBinaryMessage(ByteBuffer bytes) ;

}

/*
 * Runs a single WebSocket exchange on its own "LLING_WS" thread. It connects to url, lets
 * WsConnectCallback send payload once the connection opens, and checks the running flag every 100
 * ms. When a reply, error or close clears the flag, it closes the client.
 */
package com.talvelio.api.lling.net;

import com.talvelio.api.lling.utils.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class WsShortConnectManager implements Runnable {
    static {
        LogUtils.setTagEnabled("WSShortConnectManager", true);
    }
    /**
     * Written by WsConnectCallback from the client's event callbacks and read by the polling loop
     * in run.
     */
    boolean running = true;
    WsClient client = null;
    private String url;
    byte[] payload;
    WsCallback callback = null;

    public WsShortConnectManager(byte[] payload, String url, WsCallback callback) {
        this.url = url;
        this.payload = payload;
        this.callback = callback;
    }

    public void start() {
        new Thread(this, "LLING_WS").start();
    }

    @Override
    public void run() {
        try {
            client =
                    new WsClient(new URI(url), new WsConnectCallback(this));
            client.connect();
            // Blocks this thread until WsConnectCallback reports a message, an error or a close.
            while (running) {
                Thread.sleep(100);

            }
            client.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
            callback.onError(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            callback.onError(e);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

/*
 * WebSocket client whose four callbacks only write an error-level log entry. onMessage does
 * nothing with the text it receives, so a subclass must override it to act on incoming orders. The
 * URI goes straight to the library's constructor.
 */
package com.calrolia.ashuangyunli.utils;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * WebSocket client of the order socket; callers override onMessage.
 */
public class JWebSocketClient extends WebSocketClient {
    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e("JWebSocketClient", "onOpen()");
    }

    @Override
    public void onMessage(String message) {
        Log.e("JWebSocketClient", "onMessage()");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e("JWebSocketClient", "onClose()");
    }

    @Override
    public void onError(Exception ex) {
        // The exception is handed to the log so its stack trace is recorded along with the tag.
        Log.e("JWebSocketClient", "onError()", ex);
    }
}

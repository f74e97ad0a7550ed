package com.zhangke.websocket;

import java.nio.ByteBuffer;

/**
 * Stand-in for the WebSocket library's listener base; each callback does nothing until overridden.
 */
public abstract class SocketListener {

    public void onConnected() {
    }

    public void onConnectFailed(Throwable throwable) {
    }

    public void onDisconnect() {
    }

    public <T> void onMessage(String message, T originalData) {
    }

    public <T> void onMessage(ByteBuffer bytes, T originalData) {
    }

    public void onSendDataError(SendDataError sendDataError) {
    }
}

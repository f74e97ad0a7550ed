package com.zhangke.websocket;

import com.zhangke.websocket.b.b_2;

import java.nio.ByteBuffer;

/**
 * Stand-in for the WebSocket library's listener base: a() connected, a(Throwable) connect failed,
 * b() disconnected, a(String, T) text message, a(ByteBuffer, T) bytes message, a(b_2) send error.
 */
public abstract class f_2 {

    public void a() {
    }

    public void a(Throwable throwable) {
    }

    public void b() {
    }

    public <T> void a(String message, T originalData) {
    }

    public <T> void a(ByteBuffer bytes, T originalData) {
    }

    public void a(b_2 sendDataError) {
    }
}

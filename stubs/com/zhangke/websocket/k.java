package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.zhangke.websocket.b.b_2;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import stubhost.HostSetting;

/**
 * Stand-in for the WebSocket library's manager, over okhttp's WebSocket: a(listener) adds and
 * b(listener) removes a listener, a() connects, a(l) reconnects with new settings (a pending
 * connection attempt is left to finish), b() tells
 * whether it is connected, d() disconnects, a(ByteBuffer) sends bytes. Listeners hear on the main
 * thread.
 */
public class k {

    private final List<f_2> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private l setting;
    private volatile WebSocket socket;
    private volatile boolean connected;
    private volatile boolean connecting;

    k(l setting) {
        this.setting = setting;
    }

    public void a(f_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void b(f_2 listener) {
        listeners.remove(listener);
    }

    public void a() {
        connect();
    }

    public void a(l setting) {
        this.setting = setting;
        if (connecting) {
            return;
        }
        d();
        connect();
    }

    public boolean b() {
        return connected;
    }

    public void d() {
        if (socket != null) {
            socket.close(1000, "disconnect");
            socket = null;
        }
        connecting = false;
        connected = false;
    }

    public void a(ByteBuffer bytes) {
        if (socket == null || !connected || !socket.send(ByteString.of(bytes))) {
            b_2 error = new b_2("socket is not connected");
            main.post(() -> {
                for (f_2 listener : listeners) {
                    listener.a(error);
                }
            });
        }
    }

    private void connect() {
        connecting = true;
        Request request = new Request.Builder().url(HostSetting.rewrite(setting.url)).build();
        socket = OkGo.getClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (webSocket != socket) {
                    return;
                }
                connecting = false;
                connected = true;
                dispatch(f_2::a);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                dispatch(listener -> listener.a(text, text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                byte[] data = bytes.toByteArray();
                dispatch(listener -> listener.a(ByteBuffer.wrap(data), data));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (webSocket != socket) {
                    return;
                }
                connecting = false;
                connected = false;
                dispatch(f_2::b);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (webSocket != socket) {
                    return;
                }
                connecting = false;
                connected = false;
                dispatch(listener -> listener.a(t));
            }
        });
    }

    private interface Event {
        void on(f_2 listener);
    }

    private void dispatch(Event event) {
        main.post(() -> {
            for (f_2 listener : listeners) {
                event.on(listener);
            }
        });
    }
}

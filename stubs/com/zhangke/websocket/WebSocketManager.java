package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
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
 * Stand-in for the WebSocket library's manager, over okhttp's WebSocket. reconnect leaves a
 * pending connection attempt to finish. Listeners hear on the main thread.
 */
public class WebSocketManager {

    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebSocketSetting setting;
    private volatile WebSocket socket;
    private volatile boolean connected;
    private volatile boolean connecting;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    public void addListener(SocketListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        connect();
    }

    public void reconnect(WebSocketSetting setting) {
        this.setting = setting;
        if (connecting) {
            return;
        }
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (socket != null) {
            socket.close(1000, "disconnect");
            socket = null;
        }
        connecting = false;
        connected = false;
    }

    public void send(ByteBuffer bytes) {
        if (socket == null || !connected || !socket.send(ByteString.of(bytes))) {
            SendDataError error = new SendDataError("socket is not connected");
            main.post(() -> {
                for (SocketListener listener : listeners) {
                    listener.onSendDataError(error);
                }
            });
        }
    }

    private void connect() {
        connecting = true;
        // Only the URL is read from the setting here; the retry count, reconnect interval,
        // heartbeat and auto-reconnect values are ignored. So after onClosed or onFailure this
        // stub stays down until start or reconnect is called again, unlike the library's manager,
        // which retries on its own.
        Request request = new Request.Builder().url(HostSetting.rewrite(setting.url)).build();
        socket = OkGo.getClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (webSocket != socket) {
                    return;
                }
                connecting = false;
                connected = true;
                dispatch(SocketListener::onConnected);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                dispatch(listener -> listener.onMessage(text, text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                byte[] data = bytes.toByteArray();
                dispatch(listener -> listener.onMessage(ByteBuffer.wrap(data), data));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (webSocket != socket) {
                    return;
                }
                connecting = false;
                connected = false;
                dispatch(SocketListener::onDisconnect);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (webSocket != socket) {
                    return;
                }
                connecting = false;
                connected = false;
                dispatch(listener -> listener.onConnectFailed(t));
            }
        });
    }

    private interface Event {
        void on(SocketListener listener);
    }

    private void dispatch(Event event) {
        main.post(() -> {
            for (SocketListener listener : listeners) {
                event.on(listener);
            }
        });
    }
}

package com.zhangke.websocket;

/**
 * Stand-in for the WebSocket library's connection settings, with the members ForegroundService
 * calls.
 */
public class WebSocketSetting {
    String url;
    int reconnectIntervalMs;
    int retryCount;
    int heartbeatSeconds;
    boolean autoReconnect;
    boolean log;

    public void setConnectUrl(String url) {
        this.url = url;
    }

    public void setReconnectInterval(int reconnectIntervalMs) {
        this.reconnectIntervalMs = reconnectIntervalMs;
    }

    public void setConnectRetries(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setHeartbeatSeconds(int heartbeatSeconds) {
        this.heartbeatSeconds = heartbeatSeconds;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setLogEnabled(boolean log) {
        this.log = log;
    }
}

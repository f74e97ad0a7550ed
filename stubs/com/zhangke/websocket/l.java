package com.zhangke.websocket;

/**
 * Stand-in for the WebSocket library's connection settings, with the members ForegroundService
 * calls: a(String) url, c(int) reconnect interval in ms, a(int) connect retries, b(int) idle
 * heartbeat seconds, b(boolean) auto reconnect, a(boolean) logging.
 */
public class l {
    String url;
    int reconnectIntervalMs;
    int retryCount;
    int heartbeatSeconds;
    boolean autoReconnect;
    boolean log;

    public void a(String url) {
        this.url = url;
    }

    public void c(int reconnectIntervalMs) {
        this.reconnectIntervalMs = reconnectIntervalMs;
    }

    public void a(int retryCount) {
        this.retryCount = retryCount;
    }

    public void b(int heartbeatSeconds) {
        this.heartbeatSeconds = heartbeatSeconds;
    }

    public void b(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void a(boolean log) {
        this.log = log;
    }
}

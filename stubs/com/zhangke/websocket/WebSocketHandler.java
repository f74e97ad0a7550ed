package com.zhangke.websocket;

import android.content.Context;

/**
 * Stand-in for the WebSocket library's entry point: initDefault makes the default manager for the
 * given settings, getDefault returns it, init keeps the application context.
 */
public class WebSocketHandler {
    private static WebSocketManager defaultManager;
    static Context context;

    public static WebSocketManager initDefault(WebSocketSetting setting) {
        defaultManager = new WebSocketManager(setting);
        return defaultManager;
    }

    public static WebSocketManager getDefault() {
        return defaultManager;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}

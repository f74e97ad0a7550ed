package com.zhangke.websocket;

import android.content.Context;

/**
 * Stand-in for the WebSocket library's entry point: a(l) makes the default manager for the given
 * settings, a() returns it, a(Context) keeps the application context.
 */
public class j {
    private static k defaultManager;
    static Context context;

    public static k a(l setting) {
        defaultManager = new k(setting);
        return defaultManager;
    }

    public static k a() {
        return defaultManager;
    }

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}

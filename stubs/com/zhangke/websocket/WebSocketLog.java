package com.zhangke.websocket;

import android.util.Log;

/**
 * Stand-in for the WebSocket library's log class; d(tag, message) logs at debug level.
 */
public class WebSocketLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

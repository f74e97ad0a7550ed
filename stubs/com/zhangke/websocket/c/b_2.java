package com.zhangke.websocket.c;

import android.util.Log;

/**
 * Stand-in for the WebSocket library's log class; d(tag, message) logs at debug level.
 */
public class b_2 {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

package com.tencent.could.huiyansdk.manager;

import android.util.Log;

/**
 * Stand-in for the face verification SDK's logger; log(priority, tag, message) writes to the Android log.
 */
public class LogHolder {

    public static class Holder {
        public static final LogHolder INSTANCE = new LogHolder();
    }

    public void log(int level, String tag, String message) {
        Log.println(level, tag, message);
    }
}

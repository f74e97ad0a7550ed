package com.huawei.face.antispoofing.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): main-thread and worker-thread helpers.
 */
public class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }

    public void runOnUiPostDelayed(Runnable runnable, long delayMillis) {
        main.postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }
}

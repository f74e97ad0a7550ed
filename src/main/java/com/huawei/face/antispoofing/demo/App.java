/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.huawei.face.antispoofing.demo;

import android.app.Application;

/**
 * Application类
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Application subclass that initializes the utilcode Utils with the application at startup. It
 * also holds two static location-report settings shared by every screen.
 */
package com.privatia.freight;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Application类
 */
public class AppAplication extends Application {
    /**
     * 定位上报的用户ID，由页面开启上报时设置
     */
    public static String userId = "";
    /**
     * 定位上报间隔（分钟），大于0时才上报
     */
    public static double intervalMinutes = 0d;

    @Override
    public void onCreate() {
        super.onCreate();
        // ToastUtils 需要先初始化
        Utils.init(this);
    }
}

/*
 * Reads the installed app's versionCode from PackageManager through one lazily created instance;
 * if the package lookup fails, it prints the error and returns 0.
 */
package com.privatia.freight.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前安装的APP版本
 */
public class VersionHelper {

    private static class InstanceHolder {
        private static final VersionHelper instance = new VersionHelper();
    }

    public static VersionHelper getInstance() {
        return InstanceHolder.instance;
    }

    private VersionHelper() {
    }

    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

/*
 * Checks whether every permission in a group has been granted to the app. Preset groups cover the
 * camera and external storage reads and writes.
 */
package com.tencent.could.huiyansdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限工具类
 */
public class PermissionUtils2 {
    public static final String[] CAMERA_PERMISSIONS = {
        android.Manifest.permission.CAMERA,
    };

    public static final String[] STORAGE_PERMISSIONS = {
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 判断权限
     */
    public static boolean hasPermissions(Context ctx, String[] permissions) {
        // Stops at the first permission not granted. An empty array returns true because no check
        // fails.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

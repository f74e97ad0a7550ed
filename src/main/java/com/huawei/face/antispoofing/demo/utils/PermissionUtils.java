/*
 * Checks the CAMERA runtime permission. When it is missing, the code asks for it with request code
 * 1001 and leaves the answer to the activity's onRequestPermissionsResult.
 */
package com.huawei.face.antispoofing.demo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 权限工具类
 */
public class PermissionUtils {
    public static final int REQUEST_CODE_CAMERA = 1001;

    private PermissionUtils() {
    }

    /**
     * 已有相机权限时返回 true；否则申请权限并返回 false，结果回到 onRequestPermissionsResult
     */
    public static boolean checkPermission(Activity activity) {
        // checkSelfPermission and requestPermissions are Activity methods from API level 23, so
        // callers need that level.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        return false;
    }
}

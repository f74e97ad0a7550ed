/*
 * Checks runtime permissions and asks the user for them under one request code, 100. isGranted and
 * isDenied use ContextCompat on Android M and later and PackageManager.checkPermission on older
 * versions. Each request method returns true when the permission is already held; otherwise it
 * shows a TipPopup with the matching explanation strings, fires a system request with the array it
 * built and returns false, so the caller learns the outcome only from the activity's
 * onRequestPermissionsResult with code 100.
 */
package com.privatia.freight.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privatia.freight.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Every request from this class uses this code, so onRequestPermissionsResult cannot tell one
     * request method from another by code alone.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Static and rewritten by every constructor; it is the same value on any given device.
     */
    static int sdkVersion;
    Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * 判断对应的权限是否已经授予
     */
    public boolean isGranted(String permission) {
        // ContextCompat.checkSelfPermission only returns GRANTED or DENIED, so this returns true
        // exactly when the permission is held.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            PackageManager pm = activity.getPackageManager();
            if (pm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断对应的权限是否拒绝
     */
    public boolean isDenied(String permission) {
        // Compares against DENIED, which is the opposite of isGranted for the same permission.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
        } else {
            PackageManager pm = activity.getPackageManager();
            if (pm.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 请求用户给与权限
     */
    public static void requestPermission(Activity activity, String permission) {
        // The request is asynchronous; its result arrives at the activity's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /**
     * 请求用户给与权限
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * 请求录音权限
     */
    public boolean requestAudioPermission() {
        // Returns false straight after firing the request, so a caller must wait for the
        // permission result before recording audio.
        String[] permissions = new String[]{""};
        if (!isGranted(Manifest.permission.RECORD_AUDIO)) {
            List<String> list = new ArrayList<>();
            list.add(activity.getResources().getString(R.string.permission_record_audio));
            TipPopup.getInstance().show(activity, activity.getApplicationContext(), list);
            requestPermissions(activity, permissions);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 请求相机权限
     */
    public boolean requestCameraPermission() {
        String[] permissions = new String[]{""};
        // The popup lists both the camera and file explanations, while the check covers only
        // CAMERA.
        if (!isGranted(Manifest.permission.CAMERA)) {
            List<String> list = new ArrayList<>();
            list.add(activity.getResources().getString(R.string.permission_camera));
            list.add(activity.getResources().getString(R.string.permission_file));
            TipPopup.getInstance().show(activity, activity.getApplicationContext(), list);
            requestPermissions(activity, permissions);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 申请存储权限
     */
    public boolean requestStoragePermission() {
        String[] permissions = new String[]{"", ""};
        // A missing write or a missing read permission is enough to trigger the popup and request.
        if (!isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            List<String> list = new ArrayList<>();
            list.add(activity.getResources().getString(R.string.permission_file));
            TipPopup.getInstance().show(activity, activity.getApplicationContext(), list);
            requestPermissions(activity, permissions);
            return false;
        }
        return true;
    }

    /**
     * 请求定位权限
     */
    public boolean requestLocationPermission() {
        String[] permissions = new String[]{"", "",
                ""};
        // Either location permission missing triggers the request, so fine and coarse must both be
        // held to get true.
        if (!isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || !isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            List<String> list = new ArrayList<>();
            list.add(activity.getResources().getString(R.string.permission_location));
            TipPopup.getInstance().show(activity, activity.getApplicationContext(), list);
            requestPermissions(activity, permissions);
            return false;
        }
        return true;
    }
}

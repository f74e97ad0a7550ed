package com.privatia.freight.webview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

public class AudioPermissionChromeClient extends WebChromeClient {
    Activity activity;

    public AudioPermissionChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        handlePermissionRequest(request);
    }

    private void handlePermissionRequest(PermissionRequest request) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // 已经有录音权限
            grantAudioPermission(request);
        } else {
            // 请求录音权限
            requestAudioPermission();
        }
    }

    private void requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2001);
        }
    }

    private void grantAudioPermission(PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.grant(new String[]{"android.webkit.resource.AUDIO_CAPTURE"});
        }
    }
}

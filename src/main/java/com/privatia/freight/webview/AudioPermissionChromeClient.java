/*
 * Decides microphone requests from pages shown in an H5Activity. Only a request that includes
 * audio capture is considered, and its origin must share scheme and host with the URL H5Activity
 * was opened with. If the app already holds RECORD_AUDIO the request is granted at once. Otherwise
 * it is parked and answered when H5Activity passes the runtime permission result to
 * onAudioPermissionResult.
 */
package com.privatia.freight.webview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.privatia.freight.activity.H5Activity;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.Arrays;
import java.util.Objects;

public class AudioPermissionChromeClient extends WebChromeClient {
    Activity activity;
    private PermissionRequest pendingRequest;

    public AudioPermissionChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        handlePermissionRequest(request);
    }

    private void handlePermissionRequest(PermissionRequest request) {
        // If the intent has no EXTRA_URL, String.valueOf yields "null", which parses with no
        // scheme or host, so requests from ordinary web origins are denied.
        Uri opened = Uri.parse(String.valueOf(activity.getIntent().getStringExtra(H5Activity.EXTRA_URL)));
        Uri origin = request.getOrigin();
        if (!Objects.equals(opened.getScheme(), origin.getScheme()) || !Objects.equals(opened.getHost(), origin.getHost())
                || !Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            // 只有本页打开的网址所在来源可以录音
            request.deny();
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // 已经有录音权限
            grantAudioPermission(request);
        } else {
            // 请求录音权限，结果回来后再答复页面
            pendingRequest = request;
            requestAudioPermission();
        }
    }

    /**
     * H5Activity 收到录音权限的结果后答复页面等待中的请求
     */
    public void onAudioPermissionResult(boolean granted) {
        // Only one request is held at a time, and clearing it afterwards makes a repeated result a
        // no-op.
        if (pendingRequest != null) {
            if (granted) {
                grantAudioPermission(pendingRequest);
            } else {
                pendingRequest.deny();
            }
            pendingRequest = null;
        }
    }

    private void requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses request code 2001; below API 23 nothing is requested and the parked request
            // stays pending.
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2001);
        }
    }

    private void grantAudioPermission(PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only audio capture is granted, even when the page also asked for other resources.
            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        }
    }
}

/*
 * Shows the URL passed in the url extra in a full-screen WebView with JavaScript and DOM storage
 * turned on, and exposes JsBridge to the page as the object "android". The
 * AudioPermissionChromeClient is kept in a field because the system delivers the permission result
 * to the activity, which then hands it back to the client.
 */
package com.privatia.freight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.privatia.freight.webview.AudioPermissionChromeClient;
import com.privatia.freight.webview.JsBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * 打开一个H5页面，页面可以通过 JsBridge.finish 关闭本页
 */
public class H5Activity extends Activity {
    public static final String EXTRA_URL = "url";
    private AudioPermissionChromeClient chromeClient;

    /**
     * Only the URL travels in the intent. All WebView settings are fixed in onCreate.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        chromeClient = new AudioPermissionChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // The bridge is registered before loadUrl so the page's scripts can find it on their first
        // load.
        webView.addJavascriptInterface(new JsBridge(this, this), "android");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as denied.
        if (requestCode == 2001) {
            // 录音权限的结果交给页面等待中的录音请求
            chromeClient.onAudioPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}

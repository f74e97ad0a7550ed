/*
 * Home screen of the app. It loads the H5 home URL with a stored token query into the layout's
 * X5WebView, exposes FreightJsInterface to the page and starts ForegroundService. The WebView is
 * published in a static field so other components can reach the current page. Activity results are
 * forwarded to WebFileChooser, and permission results close TipPopup and pass audio grants to the
 * WebView.
 */
package com.privatia.freight.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.privatia.freight.R;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.service.ForegroundService;
import com.privatia.freight.util.TipPopup;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.util.WebFileChooser;
import com.privatia.freight.webview.X5WebView;

/**
 * APP首页：加载H5首页并把页面的调用交给 FreightJsInterface
 */
public class MainActivity extends Activity {
    public static final String HOME_URL = "https://app.example/h5/";

    /**
     * 当前页面的 webView，服务和上传工具通过它执行JS和取 context
     */
    public static X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each onCreate overwrites the static field, so it always refers to the most recently
        // created screen's view.
        webView = findViewById(R.id.web_view);
        webView.setTitleBar(findViewById(R.id.title_bar));
        webView.addJavascriptInterface(new FreightJsInterface(this, webView), "android");
        // The result of buildTokenQuery is joined straight onto HOME_URL, and no separator is
        // added here.
        webView.loadUrl(HOME_URL + new TokenStore(this, "SP_TOKEN").buildTokenQuery());
        // 前台服务，页面通过事件开启和关闭 WebSocket
        startService(new Intent(this, ForegroundService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to WebFileChooser without any filtering by requestCode.
        WebFileChooser.getInstance().handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The popup is dismissed for every permission result, whatever the request code.
        TipPopup.getInstance().dismiss();
        if (requestCode == 2001) {
            // 录音权限的结果交给页面等待中的录音请求
            webView.onAudioPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}

package com.privatia.freight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privatia.freight.webview.AudioPermissionChromeClient;
import com.privatia.freight.webview.JsBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * 打开一个H5页面，页面可以通过 JsBridge.finish 关闭本页
 */
public class H5Activity extends Activity {
    public static final String EXTRA_URL = "url";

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
        webView.setWebChromeClient(new AudioPermissionChromeClient(this));
        webView.addJavascriptInterface(new JsBridge(this, this), "android");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

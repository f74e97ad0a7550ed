/*
 * Exposes one JavaScript-callable method that lets the page close its hosting H5Activity.
 */
package com.privatia.freight.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.privatia.freight.activity.H5Activity;

public class JsBridge {

    private Context context;
    private H5Activity activity;

    public JsBridge(H5Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * 结束当前页
     */
    @JavascriptInterface
    public void finish() {
            // Any exception from finish is printed and swallowed, so it never propagates back into
            // the page script.
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}

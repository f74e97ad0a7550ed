/*
 * Passes the location SDK's auth result to the page's setActionResult function. On either outcome
 * it reads the AMAP_CURRENT_INFO string from the SP_TOKEN store and serializes a result list to
 * JSON. Every text argument is escaped with jsString before it is placed in a javascript: URL.
 * Unlike the other listeners, it calls loadUrl directly on whatever thread delivered the callback,
 * and the URL carries no callback-name argument. Failures are reported whenever webView is set,
 * and successes only when notifyEnabled is also true.
 */
package com.privatia.freight.jsbridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.webview.X5WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Auth回调
 */
public class AuthCallbackListener implements OnResultListener {
    /**
     * Page for the JS call. It stays null with the no-argument constructor, which turns both
     * callbacks into log-only calls.
     */
    X5WebView webView;
    private boolean notifyEnabled;

    public AuthCallbackListener(boolean notifyEnabled, X5WebView webView) {
        this.notifyEnabled = notifyEnabled;
        this.webView = webView;
    }

    public AuthCallbackListener() {
        this.notifyEnabled = false;
    }

    private static String jsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 初始化失败回调, 回调参数code表示初始化错误码, message表示初始化错误信息
     */
    @Override
    public void onFailure(String code, String message) {
        Log.d("auth接口回调失败", code + "---" + message);
        // Only a null test: the failure is sent to the page regardless of notifyEnabled.
        if (ObjectUtils.isNotEmpty(webView)) {
            Log.d("auth接口回调失败11111111", code + "---" + message);
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            List<ShippingNoteInfo> list = new ArrayList<>();
            // Serializing the empty list gives "[]", so the page receives an empty array.
            JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            // Five arguments: flag, stored info, result array, code, message. loadUrl is called
            // without webView.post, so it runs on the callback's own thread.
            String url = "javascript:setActionResult(false,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + jsString(code) + "','" + jsString(message) + "')";
            webView.loadUrl(url);
        }
    }

    /**
     * 初始化回调, 回调参数onSuccess表示初始化成功，回调参数List<ShippingNoteInfo>表示业务成功后返回的数据
     */
    @Override
    public void onSuccess(List<ShippingNoteInfo> list) {
        Log.d("auth接口回调成功", JSON.toJSONString(list));
        // When notifyEnabled is false, a success is only logged.
        if (notifyEnabled && ObjectUtils.isNotEmpty(webView)) {
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            // The code is fixed at 0 and the message at 成功. The SDK list is sent as the JSON
            // array.
            String url = "javascript:setActionResult(true,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + 0 + "','成功')";
            webView.loadUrl(url);
        }
    }


}

/*
 * Forwards the outcome of the location SDK's 初始化监管 request to the page. Each outcome is first
 * uploaded through TrackUploader as an operation log tagged with taskId and remark. When a web
 * view is set, it is then passed to the page's setAuthActionResult function. Each callback reads
 * the AMAP_CURRENT_INFO string from the SP_TOKEN store, serializes a result list to a JSON array,
 * and escapes every argument with jsString. The JS call is built inside webView.post. Failures
 * reach the page whenever webView is non-null, but successes also need notifyEnabled.
 */
package com.privatia.freight.jsbridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.huawei.face.antispoofing.demo.utils.JsonUtils;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.util.TrackUploader;
import com.privatia.freight.webview.X5WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

//回调可能不在UI线程返回，所以通过webView.post执行JS

/**
 * Auth车辆初始化回调
 */
public class AuthActionListener implements OnResultListener {
    /**
     * Page that receives the JS call. It is null after the no-argument constructor, and then both
     * callbacks stop after logging.
     */
    X5WebView webView;
    private boolean notifyEnabled;
    private String callbackName;//通知回调JS的函数名称
    private String taskId;//运单任务ID，用于日志上传
    private String remark;//备注信息，用于日志上传

    /**
     * 构造方法
     *
     * @param notifyEnabled 是否执行JS回调
     * @param callbackName  JS的回调函数名称
     * @param webView       用于执行JS的webview对象
     */
    public AuthActionListener(boolean notifyEnabled, String callbackName, X5WebView webView, String taskId, String remark) {
        this.notifyEnabled = notifyEnabled;
        this.callbackName = callbackName;
        this.webView = webView;
        this.remark = remark;
        this.taskId = taskId;
    }

    /**
     * Leaves webView, callbackName, taskId and remark null. Only the log calls and the
     * TrackUploader upload run, and that upload carries a null task ID and the text "null" for
     * remark.
     */
    public AuthActionListener() {
        this.notifyEnabled = false;
    }

    /**
     * Escapes any value so it can sit inside a single-quoted JS string literal. Null becomes the
     * text "null". Backslash and both quote marks get a leading backslash, so the text cannot
     * close the literal.
     */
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
     * 失败回调, 回调参数code表示错误码，回调参数message表示返回信息
     */
    @Override
    public void onFailure(String code, String message) {
        Log.d("sdk2.0", code + "---" + message);
        Log.e("ActionListener--AuthActionListener", "onFailure");
        // The detail field joins remark, message and code with ';'. For example, remark "r",
        // message "m" and code "7" give "r;m;7". This upload runs even when no web view is set.
        TrackUploader.getInstance().uploadOperateLog("初始化监管", taskId, "初始化监管失败", remark + ";" + message + ";" + code);
        // For a plain object, isNotEmpty is simply a non-null test. Unlike onSuccess, this path
        // does not check notifyEnabled.
        if (ObjectUtils.isNotEmpty(webView)) {
            Log.e("AuthActionListener--------", "onFailure");
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            List<ShippingNoteInfo> list = new ArrayList<>();
            // An empty list serializes to "[]", so the page always gets an empty array on failure.
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Argument order is: success flag, stored info, result array, code, message,
                    // JS callback name.
                    String url = "javascript:setAuthActionResult(false,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + jsString(code) + "','" + jsString(message) + "','" + jsString(callbackName) + "')";
                    webView.loadUrl(url);
                }
            });

        }
    }

    /**
     * 成功回调, 回调参数List<ShippingNoteInfo>表示返回的成功数据
     */
    @Override
    public void onSuccess(List<ShippingNoteInfo> list) {
        Log.d("sdk2.0", JsonUtils.toJson(list));
        Log.e("AuthActionListener", "onSuccess");
        TrackUploader.getInstance().uploadOperateLog("初始化监管", taskId, "初始化监管成功", remark);
        // Both conditions are needed: a listener built with notifyEnabled false still logs and
        // uploads but never calls the page.
        if (notifyEnabled && ObjectUtils.isNotEmpty(webView)) {
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Success passes the fixed code 0 and message 成功 in place of SDK values.
                    String url = "javascript:setAuthActionResult(true,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + 0 + "','成功','" + jsString(callbackName) + "')";
                    webView.loadUrl(url);
                }
            });

        }
    }
}

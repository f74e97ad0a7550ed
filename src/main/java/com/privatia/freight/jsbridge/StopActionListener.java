/*
 * Reports the outcome of the location SDK's stop request to the page through setStopActionResult.
 * Each callback reads AMAP_CURRENT_INFO from the SP_TOKEN store, serializes a result list, and
 * escapes every argument with jsString. The javascript: URL is loaded inside webView.post. After a
 * notified success, the posted task also uploads a GPS position with type "3". That upload uses
 * the first note of the request array and the coordinates in the stored string. Failures reach the
 * page whenever webView is set, and successes only when notifyEnabled is also true.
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
import com.zhangke.websocket.WebSocketLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stop停止回调
 */
public class StopActionListener implements OnResultListener {
    /**
     * Page for the JS call. It is null with the no-argument constructor, so neither the page call
     * nor the upload occurs.
     */
    X5WebView webView;
    private boolean notifyEnabled;
    private String callbackName;//通知回调JS的函数名称
    /**
     * Read only on the success path, where its first element supplies the vehicle and
     * shipping-note numbers.
     */
    private ShippingNoteInfo[] shippingNotes;//停止时的请求参数对象数组

    /**
     * 构造方法
     *
     * @param notifyEnabled 是否执行JS回调
     * @param callbackName  JS的回调函数名称
     * @param webView       用于执行JS的webview对象
     */
    public StopActionListener(boolean notifyEnabled, String callbackName, X5WebView webView, ShippingNoteInfo[] shippingNotes) {
        this.notifyEnabled = notifyEnabled;
        this.callbackName = callbackName;
        this.webView = webView;
        this.shippingNotes = shippingNotes;
    }

    public StopActionListener() {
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
     * 失败回调, 回调参数code表示错误码，回调参数message表示返回信息
     */
    @Override
    public void onFailure(String code, String message) {
        Log.d("sdk2.0", code + "---" + message);
        // The failure is reported whenever webView is set; notifyEnabled has no effect on this
        // path.
        if (ObjectUtils.isNotEmpty(webView)) {
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            List<ShippingNoteInfo> list = new ArrayList<>();
            // The empty list becomes "[]", so the page gets an empty result array.
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Six arguments: flag false, stored info, result array, SDK code, SDK message,
                    // callback name.
                    String url = "javascript:setStopActionResult(false,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + jsString(code) + "','" + jsString(message) + "','" + jsString(callbackName) + "')";
                    webView.loadUrl(url);
                }
            });

        }
    }

    /**
     * 成功回调, 回调参数List<ShippingNoteInfo>表示返回的成功数据
     */
    @Override
    public void onSuccess(final List<ShippingNoteInfo> list) {
        Log.d("sdk2.0", JsonUtils.toJson(list));
        if (notifyEnabled && ObjectUtils.isNotEmpty(webView)) {
            final TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // A success sends code 0 and message 成功 in place of SDK values.
                    String url = "javascript:setStopActionResult(true,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + 0 + "','成功','" + jsString(callbackName) + "')";
                    webView.loadUrl(url);
                    WebSocketLog.d("UploadJgToApiUtil", list.size() + "");
                    // Uses the value read before posting. If that value is blank, no position is
                    // uploaded.
                    if (StringUtils.isNotBlank(amapCurrentInfo)) {
                        String[] info = amapCurrentInfo.split("@");
                        // The gate is the request array's length, not the returned list, so an
                        // empty success list still triggers the upload.
                        if (shippingNotes.length > 0) {
                            TrackUploader.getInstance().uploadGpsPosition(shippingNotes[0].getVehicleNumber(),
                                    shippingNotes[0].getShippingNoteNumber(), Double.valueOf(info[2]),
                                    Double.valueOf(info[1]), "3");
                        }
                    }

                }
            });


        }
    }


}

/*
 * Reports the outcome of the location SDK's restart request to the page through
 * setRestartActionResult. Each callback reads AMAP_CURRENT_INFO from the SP_TOKEN store,
 * serializes the result list, and escapes every argument with jsString. The javascript: URL is
 * loaded inside webView.post. After a notified success, the posted task also uploads a GPS
 * position with type "2". The vehicle and shipping-note numbers come from the first returned note,
 * and the coordinates from the stored string. Failures are sent whenever webView is set, and
 * successes only when notifyEnabled is also true.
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
import org.apache.commons.lang3.StringUtils;

/**
 * Restart重启回调
 */
public class RestartActionListener implements OnResultListener {
    /**
     * Page for the JS call. It is null after the no-argument constructor, which disables both the
     * page call and the GPS upload.
     */
    X5WebView webView;
    private boolean notifyEnabled;
    private String callbackName;//通知回调JS的函数名称

    /**
     * 构造方法
     *
     * @param notifyEnabled 是否执行JS回调
     * @param callbackName  JS的回调函数名称
     * @param webView       用于执行JS的webview对象
     */
    public RestartActionListener(boolean notifyEnabled, String callbackName, X5WebView webView) {
        this.notifyEnabled = notifyEnabled;
        this.callbackName = callbackName;
        this.webView = webView;
    }

    public RestartActionListener() {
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
        // Failures are reported to the page whenever webView is non-null, even when notifyEnabled
        // is false.
        if (ObjectUtils.isNotEmpty(webView)) {
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            List<ShippingNoteInfo> list = new ArrayList<>();
            // The empty list becomes "[]", giving the page an empty result array.
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Six arguments: flag false, stored info, result array, SDK code, SDK message,
                    // callback name.
                    String url = "javascript:setRestartActionResult(false,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + jsString(code) + "','" + jsString(message) + "','" + jsString(callbackName) + "')";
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
            // Final so the posted task can read the store a second time.
            final TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:setRestartActionResult(true,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + 0 + "','成功','" + jsString(callbackName) + "')";
                    webView.loadUrl(url);

                    // This value is read when the task runs, not when the callback arrived.
                    String currentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
                    if (StringUtils.isNotBlank(currentInfo)) {
                        String[] info = currentInfo.split("@");
                        // Without a returned note there are no vehicle or shipping-note numbers to
                        // upload, so the upload is skipped.
                        if (list.size() > 0) {
                            TrackUploader.getInstance().uploadGpsPosition(list.get(0).getVehicleNumber(),
                                    list.get(0).getShippingNoteNumber(), Double.valueOf(info[2]),
                                    Double.valueOf(info[1]), "2");
                        }


                    }

                }
            });


        }
    }


}

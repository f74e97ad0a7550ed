/*
 * Reports the outcome of the location SDK's start (开启监管) request. Each outcome is first uploaded
 * as an operation log keyed by the first request note's shipping-note number. When a web view is
 * set, the outcome is then sent to the page through setStartActionResult. Each callback reads
 * AMAP_CURRENT_INFO from the SP_TOKEN store, serializes a result list, and escapes every argument
 * with jsString. The javascript: URL is loaded inside webView.post. After a notified, non-empty
 * success, the posted task also uploads a GPS position with type "1", built from the request notes
 * rather than the returned ones.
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

//回调可能不在UI线程返回，所以通过webView.post执行JS

/**
 * Start开启回调
 */
public class StartActionListener implements OnResultListener {
    /**
     * Page for the JS call. It is null after the no-argument constructor.
     */
    X5WebView webView;
    private boolean notifyEnabled;
    private String callbackName;//通知回调JS的函数名称
    private String remark;//开启车辆监控时的备注信息，用于日志上传
    /**
     * Must hold at least one element. Both callbacks read element 0 first, before any check on
     * webView, so the no-argument constructor's null array fails on the first callback.
     */
    private ShippingNoteInfo[] shippingNotes;//开启车辆监控时的请求参数对象数组，用于日志上传

    /**
     * 构造方法
     *
     * @param notifyEnabled 是否执行JS回调
     * @param callbackName  JS的回调函数名称
     * @param webView       用于执行JS的webview对象
     */
    public StartActionListener(boolean notifyEnabled, String callbackName, X5WebView webView, ShippingNoteInfo[] shippingNotes, String remark) {
        this.notifyEnabled = notifyEnabled;
        this.callbackName = callbackName;
        this.webView = webView;
        this.shippingNotes = shippingNotes;
        this.remark = remark;
    }

    public StartActionListener() {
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
        // Logged before the web-view check, so the upload happens even when the page is not told.
        TrackUploader.getInstance().uploadOperateLog("开启监管", shippingNotes[0].getShippingNoteNumber(), "开启监管失败", remark);
        // Failures need only a non-null webView; notifyEnabled is ignored here.
        if (ObjectUtils.isNotEmpty(webView)) {
            TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            List<ShippingNoteInfo> list = new ArrayList<>();
            // The empty list serializes to "[]" for the page.
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Six arguments: flag false, stored info, result array, SDK code, SDK message,
                    // callback name.
                    String url = "javascript:setStartActionResult(false,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + jsString(code) + "','" + jsString(message) + "','" + jsString(callbackName) + "')";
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
        // The detail field is only remark here. Unlike AuthActionListener, no SDK data is
        // appended.
        TrackUploader.getInstance().uploadOperateLog("开启监管", shippingNotes[0].getShippingNoteNumber(), "开启监管成功", remark);
        if (notifyEnabled && ObjectUtils.isNotEmpty(webView)) {
            final TokenStore tokenStore = new TokenStore(webView.getContext(), "SP_TOKEN");
            final String amapCurrentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
            final JSONArray result = JSONArray.parseArray(JSON.toJSONString(list));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:setStartActionResult(true,'" + jsString(amapCurrentInfo) + "','" + jsString(result) + "','" + 0 + "','成功','" + jsString(callbackName) + "')";
                    webView.loadUrl(url);

                    WebSocketLog.d("UploadJgToApiUtil", list.size() + "");
                    // The returned list only gates the upload. The numbers passed come from
                    // shippingNotes, the request.
                    if (list.size() > 0) {
                        String currentInfo = tokenStore.getString("AMAP_CURRENT_INFO", "");
                        if (StringUtils.isNotBlank(currentInfo)) {
                            String[] info = currentInfo.split("@");
                            // Type "1" separates this upload from the "2" sent by pause, restart
                            // and send, and the "3" sent by stop.
                            TrackUploader.getInstance().uploadGpsPosition(shippingNotes[0].getVehicleNumber(),
                                    shippingNotes[0].getShippingNoteNumber(), Double.valueOf(info[2]),
                                    Double.valueOf(info[1]), "1");

                        }
                    }

                }
            });


        }
    }


}

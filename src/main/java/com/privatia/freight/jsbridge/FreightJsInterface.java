/*
 * Exposes native functions to the page's JavaScript. Each @JavascriptInterface method takes
 * strings or primitives from the page, converts any JSON argument with fastjson, and hands the
 * work to a helper: TokenStore for stored values, ImageUploader for picking and shooting images,
 * OcrHelper for recognition, QrDecoder, LocationOpenApi for shipping-note tracking, EventBus for
 * the socket, and AlarmService for timed GPS reports. Bridge calls arrive on a background thread,
 * so any work that touches views is posted to the main thread. Asynchronous results return to the
 * page by loading a javascript: URL that calls the function name the page supplied.
 */
package com.privatia.freight.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.privatia.freight.AppAplication;
import com.privatia.freight.activity.H5Activity;
import com.privatia.freight.entity.ChooseImageBean;
import com.privatia.freight.entity.H5CachedEntity;
import com.privatia.freight.event.StartWebSocketEvent;
import com.privatia.freight.event.StopWebSocketEvent;
import com.privatia.freight.service.AlarmService;
import com.privatia.freight.util.ImageUploader;
import com.privatia.freight.util.QrDecoder;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.webview.X5WebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页H5调用的原生方法（window.android.xxx）；每个方法只把调用交给对应的工具类
 */
public class FreightJsInterface {
    /**
     * 页面可以写入的缓存键，其它键（如 TOKEN）只能通过各自的方法写入
     */
    private static final Set<String> CACHE_KEYS = new HashSet<>(Arrays.asList(
            "AMAP_CURRENT_INFO", "MAP_ADDRESS", "GPS_DATA", "key_pay_url"));

    /**
     * Supplies the application context, runs work on the main thread, and launches the service and
     * other screens; the bridge keeps it for its whole life.
     */
    private final Activity activity;
    /**
     * Receives the javascript: replies and is passed to ImageUploader and the LocationOpenApi
     * listeners so they can answer the page.
     */
    private final X5WebView webView;

    public FreightJsInterface(Activity activity, X5WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Builds a new TokenStore on every call, over the application context and the name SP_TOKEN;
     * no instance is kept, so the methods share only what TokenStore persists under that name.
     */
    private TokenStore tokenStore() {
        return new TokenStore(activity.getApplicationContext(), "SP_TOKEN");
    }

    /**
     * 登录后保存 token 和手机号，json 为 {"token":..,"phone":..}
     */
    @JavascriptInterface
    public void saveToken(String json) {
        // Maps a body such as {"token":"t1","phone":"p1"} onto H5CachedEntity and stores it
        // through TokenStore's dedicated method, which is the only path in this class that writes
        // the token.
        tokenStore().saveToken(JSON.parseObject(json, H5CachedEntity.class));
    }

    /**
     * 缓存定位信息、地址、GPS数据或支付地址
     */
    @JavascriptInterface
    public void setCache(String key, String value) {
        // Keys outside the allowed set are dropped without any error; a null key is dropped too,
        // because HashSet.contains(null) just returns false.
        if (CACHE_KEYS.contains(key)) {
            tokenStore().putString(key, value);
        }
    }

    /**
     * 下一次选图的水印类型：0 无水印，1 需定位权限并加水印
     */
    @JavascriptInterface
    public void setWatermarkType(int type) {
        // The type is persisted through TokenStore, not kept in this object, because each call
        // builds a new store and the bridge has no field for it.
        tokenStore().setWatermarkType(type);
    }

    @JavascriptInterface
    public void chooseImage(String json) {
        // The JSON is parsed on the bridge thread, so malformed input throws here and nothing is
        // posted to the main thread.
        ChooseImageBean bean = JSON.parseObject(json, ChooseImageBean.class);
        // The picker work is posted to the main thread because bridge methods run on a background
        // thread; the call returns to the page at once, before the picker work runs.
        activity.runOnUiThread(() -> ImageUploader.getInstance(activity, webView).chooseSingleImage(bean));
    }

    @JavascriptInterface
    public void chooseImages(String json) {
        ChooseImageBean bean = JSON.parseObject(json, ChooseImageBean.class);
        activity.runOnUiThread(() -> ImageUploader.getInstance(activity, webView).chooseMultipleImages(bean));
    }

    @JavascriptInterface
    public void takePhoto() {
        activity.runOnUiThread(() -> ImageUploader.getInstance(activity, webView).takePhoto());
    }

    /**
     * 识别证件图片，结果通过 javascript:callbackName('json') 返回页面
     */
    @JavascriptInterface
    public void ocr(String type, String filePath, String callbackName) {
        // Success and failure both go through reply with the same callback name, so the page
        // function has to tell them apart from the payload itself.
        OcrHelper.OcrCallback callback = new OcrHelper.OcrCallback() {
            @Override
            public void onSuccess(Object result) {
                reply(callbackName, result);
            }

            @Override
            public void onFailure(Object msg) {
                reply(callbackName, msg);
            }
        };
        // A switch on a String compares with equals, so a null type throws NullPointerException;
        // an unknown type falls to default, and then no recognition runs and the page callback is
        // never called.
        switch (type) {
            case "bankCard":
                OcrHelper.recognizeBankCard(activity, filePath, callback);
                break;
            case "vehicleLicense":
                OcrHelper.recognizeVehicleLicense(activity, filePath, callback);
                break;
            case "vehicleLicenseBack":
                OcrHelper.recognizeVehicleLicenseBack(activity, filePath, callback);
                break;
            case "drivingLicense":
                OcrHelper.recognizeDrivingLicense(activity, filePath, callback);
                break;
            case "drivingLicenseBack":
                OcrHelper.recognizeDrivingLicenseBack(activity, filePath, callback);
                break;
            case "licensePlate":
                OcrHelper.recognizeLicensePlate(activity, filePath, callback);
                break;
            case "businessLicense":
                OcrHelper.recognizeBusinessLicense(activity, filePath, callback);
                break;
            case "driverQualificationCertificate":
                OcrHelper.recognizeDriverQualificationCertificate(activity, filePath, callback);
                break;
            case "roadBusinessLicense":
                OcrHelper.recognizeRoadBusinessLicense(activity, filePath, callback);
                break;
            case "roadTransportBusinessLicense":
                OcrHelper.recognizeRoadTransportBusinessLicense(activity, filePath, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the WebView's thread because loadUrl must run there; the result's string form is
     * the only argument. For example, callback onOcr with result R loads javascript:onOcr('R').
     */
    private void reply(String callbackName, Object result) {
        webView.post(() -> webView.loadUrl("javascript:" + callbackName + "('" + result + "')"));
    }

    /**
     * 识别图片中的二维码，返回文本，识别不到时返回 null
     */
    @JavascriptInterface
    public String decodeQrCode(String filePath) {
        // Runs synchronously on the bridge thread, and its String return goes straight back to the
        // JavaScript caller, unlike ocr, which answers through a callback.
        return QrDecoder.decodeFile(filePath);
    }

    @JavascriptInterface
    public void auth(String appId, String appSecurity, String enterpriseSenderCode, String environment,
                     boolean notifyEnabled, String callbackName, String taskId, String remark) {
        // All three auth entry points make the same LocationOpenApi.auth call and differ only in
        // the listener; only this one gives its listener a task id and a remark.
        LocationOpenApi.auth(activity, appId, appSecurity, enterpriseSenderCode, environment,
                new AuthActionListener(notifyEnabled, callbackName, webView, taskId, remark));
    }

    /**
     * 初始化超时后页面重新初始化
     */
    @JavascriptInterface
    public void authOnTimeout(String appId, String appSecurity, String enterpriseSenderCode, String environment,
                              boolean notifyEnabled, String callbackName) {
        LocationOpenApi.auth(activity, appId, appSecurity, enterpriseSenderCode, environment,
                new AuthTimeoutActionListener(notifyEnabled, callbackName, webView));
    }

    @JavascriptInterface
    public void authCallback(String appId, String appSecurity, String enterpriseSenderCode, String environment,
                             boolean notifyEnabled) {
        // No callback name is passed here, so this listener gets only the notify flag and the
        // WebView.
        LocationOpenApi.auth(activity, appId, appSecurity, enterpriseSenderCode, environment,
                new AuthCallbackListener(notifyEnabled, webView));
    }

    /**
     * shippingNotes 为运单数组的 JSON
     */
    @JavascriptInterface
    public void start(String vehicleNumber, String driverName, String remark, String shippingNotes,
                      boolean notifyEnabled, String callbackName) {
        // The notes are parsed once, and the same array goes to the SDK and to the listener, so
        // the listener sees exactly the notes that were started.
        ShippingNoteInfo[] notes = parseNotes(shippingNotes, vehicleNumber, driverName);
        LocationOpenApi.start(activity, vehicleNumber, driverName, remark, notes,
                new StartActionListener(notifyEnabled, callbackName, webView, notes, remark));
    }

    @JavascriptInterface
    public void send(String vehicleNumber, String driverName, String remark, String shippingNotes,
                     boolean notifyEnabled, String callbackName) {
        // Unlike start and stop, the parsed notes here go only to the SDK, not to the listener.
        LocationOpenApi.send(activity, vehicleNumber, driverName, remark, parseNotes(shippingNotes, vehicleNumber, driverName),
                new SendActionListener(notifyEnabled, callbackName, webView));
    }

    @JavascriptInterface
    public void pause(String vehicleNumber, String driverName, String remark, String shippingNotes,
                      boolean notifyEnabled, String callbackName) {
        LocationOpenApi.pause(activity, vehicleNumber, driverName, remark, parseNotes(shippingNotes, vehicleNumber, driverName),
                new PauseActionListener(notifyEnabled, callbackName, webView));
    }

    @JavascriptInterface
    public void restart(String vehicleNumber, String driverName, String remark, String shippingNotes,
                        boolean notifyEnabled, String callbackName) {
        LocationOpenApi.restart(activity, vehicleNumber, driverName, remark, parseNotes(shippingNotes, vehicleNumber, driverName),
                new RestartActionListener(notifyEnabled, callbackName, webView));
    }

    @JavascriptInterface
    public void stop(String vehicleNumber, String driverName, String remark, String shippingNotes,
                     boolean notifyEnabled, String callbackName) {
        // As in start, the listener gets the same array that was passed to the SDK.
        ShippingNoteInfo[] notes = parseNotes(shippingNotes, vehicleNumber, driverName);
        LocationOpenApi.stop(activity, vehicleNumber, driverName, remark, notes,
                new StopActionListener(notifyEnabled, callbackName, webView, notes));
    }

    /**
     * 运单 JSON 不带车牌和司机，写入页面传入的车牌号和司机姓名
     */
    private static ShippingNoteInfo[] parseNotes(String json, String vehicleNumber, String driverName) {
        // fastjson turns a JSON array of objects into a list of ShippingNoteInfo; if the result is
        // null, an empty array is returned, so the SDK never receives null.
        List<ShippingNoteInfo> notes = JSON.parseArray(json, ShippingNoteInfo.class);
        if (notes == null) {
            return new ShippingNoteInfo[0];
        }
        for (ShippingNoteInfo note : notes) {
            // Null entries are skipped here but still remain in the returned array.
            if (note != null) {
                // Example: vehicle V1 and driver D with two notes gives both notes V1 and D,
                // replacing any values the JSON carried.
                note.setVehicleNumber(vehicleNumber);
                note.setDriverName(driverName);
            }
        }
        return notes.toArray(new ShippingNoteInfo[0]);
    }

    @JavascriptInterface
    public void startWebSocket() {
        // Posted to the default EventBus; whichever subscriber is registered handles it, and
        // nothing here waits for an answer.
        EventBus.getDefault().post(new StartWebSocketEvent());
    }

    @JavascriptInterface
    public void stopWebSocket() {
        EventBus.getDefault().post(new StopWebSocketEvent());
    }

    /**
     * 开启定时定位上报
     */
    @JavascriptInterface
    public void startGpsReport(String userId, double intervalMinutes) {
        // Both values go into static fields before the service is started, so they are already set
        // when AlarmService runs; a later call overwrites them for every reader of those fields.
        AppAplication.userId = userId;
        AppAplication.intervalMinutes = intervalMinutes;
        activity.startService(new Intent(activity, AlarmService.class));
    }

    @JavascriptInterface
    public void openH5(String url) {
        // Opens another screen for the URL through H5Activity's own start helper.
        H5Activity.start(activity, url);
    }
}

/*
 * Sends two kinds of report to the tracking API as JSON POSTs through OkGo: a vehicle GPS position
 * tied to a dispatch, and an operation log entry tied to a business number. Both methods build a
 * parameter map, read the access token from the SP_TOKEN store through the static
 * MainActivity.webView context, and queue the request asynchronously, so they return before any
 * reply arrives. Replies are only logged; neither method tells its caller whether the upload
 * succeeded.
 */
package com.privatia.freight.util;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.privatia.freight.activity.MainActivity;
import com.zhangke.websocket.WebSocketLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TrackUploader {

    /**
     * Holder idiom: the JVM builds instance the first time getInstance touches this class, exactly
     * once, under its own class-initialisation locking, with no explicit synchronisation here.
     */
    private static class InstanceHolder {
        private static final TrackUploader instance = new TrackUploader();
    }

    public static TrackUploader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so getInstance is the only way to obtain the object; the class has no fields, so the
     * shared instance carries no state between calls.
     */
    private TrackUploader() {
    }

    public void uploadGpsPosition(String vehicleNo, String dispatchNo, Double lon, Double lat, String node) {
        // The gtm value is the device clock when this method runs, not when the position was
        // measured, formatted as year-month-day and 24-hour time.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Map<String, Object> param = new HashMap<>();
        param.put("vehicleNo", vehicleNo);
        param.put("dispatchNo", dispatchNo);
        param.put("gtm", now);
        param.put("lon", lon);
        param.put("lat", lat);
        // Every call labels the coordinates GCJ-02, so lon and lat must already be in that datum;
        // nothing here converts them.
        param.put("coordinate", "GCJ-02");
        param.put("node", node);
        JSONObject jsonObject = new JSONObject(param);
        // MainActivity.webView must already be set, since its context opens the token store; a
        // missing TOKEN is sent as an empty header value.
        String token = new TokenStore(MainActivity.webView.getContext(), "SP_TOKEN").getString("TOKEN", "");
        WebSocketLog.d("UploadJgToApiUtil", vehicleNo + "   " + dispatchNo + "  " + now + "  " + lon + "    " + lat + "   " + node);
        PostRequest<String> request = OkGo.<String>post("https://www.cargo-tracking.example/api-platform/api/gpstracker/saveSdk")
                .headers("x-access-token", token);
        // execute queues the request and returns at once; the callbacks below run later.
        request.upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply is expected to be JSON with an integer code and a string
                        // message; a body that fails to parse or lacks either field is printed and
                        // otherwise ignored.
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            WebSocketLog.d("UploadJgToApiUtil-success", jsonObject.getInt("code") + "    " + jsonObject.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        WebSocketLog.d("UploadJgToApiUtil-error", response.toString());
                    }
                });
    }


    /**
     * 埋点上传
     *
     * @param opType       操作类型
     * @param businessNo   业务编号
     * @param remark       备注
     * @param extendParams 扩展字段
     */
    public void uploadOperateLog(String opType, String businessNo, String remark, String extendParams) {
        // Entries without a business number are dropped before any request is built, whether
        // businessNo is null or empty.
        if (TextUtils.isEmpty(businessNo)) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("opType", opType);
        param.put("businessNo", businessNo);
        param.put("remark", remark);
        // extendParams goes out under the content key as a plain string, not as nested JSON.
        param.put("content", extendParams);
        WebSocketLog.d("----UploadJgToApiUtil", opType + "    " + businessNo + "   " + remark + "   " + extendParams);
        JSONObject jsonObject = new JSONObject(param);
        String token = new TokenStore(MainActivity.webView.getContext(), "SP_TOKEN").getString("TOKEN", "");
        // Unlike the GPS upload, this request also carries a source-type header identifying the
        // Android driver app.
        PostRequest<String> request = OkGo.<String>post("https://www.cargo-tracking.example/api-platform/api/common/saveOperateLog")
                .headers("x-access-token", token)
                .headers("source-type", "driver_android_app");
        request.upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            WebSocketLog.d("UploadJgToApiUtil11-success", jsonObject.getInt("code") + "    " + jsonObject.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        WebSocketLog.d("UploadJgToApiUtil11-error", response.toString());
                    }
                });
    }
}

/*
 * Reports the device's stored position to the server and keeps itself running on an alarm loop.
 * Each start command posts one JSON record on a new background thread; the record is built from
 * the token and the comma-separated position saved in the SP_TOKEN store. It then books an alarm
 * that fires AlarmReceive after the configured interval, and AlarmReceive starts this service
 * again. Both steps need the fine-location permission and a positive interval, and both take their
 * context from MainActivity.webView, so that view must already exist. A zero interval or a lost
 * permission means no next alarm is booked, which ends the loop.
 */
package com.privatia.freight.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.permission.util.PermissionHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.privatia.freight.AppAplication;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.util.TokenStore;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends Service {

    /**
     * Holds only the latest upload thread; each start command replaces it, and onDestroy
     * interrupts whichever one is stored.
     */
    private Thread workerThread;

    /**
     * One minute in milliseconds: 60 * 1 * 1000 = 60000.
     */
    private static final int ALARM_INTERVAL_MS = 60 * 1 * 1000;
    /**
     * Used both as the PendingIntent request code and as its flags, so every alarm booked here
     * matches the same PendingIntent and replaces the earlier pending alarm.
     */
    private static final int DEFAULT_FLAGS = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("appgps", "循环执行了，userId:"+AppAplication.userId+",minute:"+AppAplication.intervalMinutes);
        // 使用线程
        workerThread = new Thread(new Runnable() {
            public void run() {
                // 开始task

                try {
                    // Reads the same store that ForegroundService uses; a missing key yields the
                    // empty default, which the check below treats as incomplete.
                    TokenStore mTokenStore = new TokenStore(MainActivity.webView.getContext(), "SP_TOKEN");
                    String toke = mTokenStore.getString("TOKEN", "");
                    String gpsData = mTokenStore.getString("GPS_DATA", "");

                    // 检查定位权限
                    boolean permission = PermissionHelper.isGranted(MainActivity.webView.getContext(),"android.permission.ACCESS_FINE_LOCATION");
                    String url = "https://www.cargo-platform.example/api-platform/api/gpstracker/save";

                    Log.e("appgps", "toke:"+(TextUtils.isEmpty(toke) ? "" : "***"));
                    Log.e("appgps", "url:"+url);
                    Log.e("appgps", "gpsData:"+gpsData);
                    Log.e("appgps", "granted:"+permission);

                    // 配置信息不全时，不发送请求
                    if(!StringUtils.isNotBlank(toke)||!StringUtils.isNotBlank(gpsData)||!StringUtils.isNotBlank(AppAplication.userId)||!permission||!(AppAplication.intervalMinutes>0d) ){
                        return;
                    }

                    // Expects "longitude,latitude", e.g. "116.4,39.9" gives lon 116.4 and lat
                    // 39.9; a value without a comma makes gpsList[1] throw, and the outer catch
                    // logs it.
                    String [] gpsList = gpsData.split(",");
                    Log.e("appgps", "经度："+gpsList[0]+",维度："+gpsList[1]);

                    Map<String, String> gpsObj = new HashMap<>();
                    gpsObj.put("userId",AppAplication.userId);
                    gpsObj.put("lon",gpsList[0]);
                    gpsObj.put("lat",gpsList[1]);
                    // Fixed fields sent with every record: source 1 and the GCJ-02 label for the
                    // coordinates.
                    gpsObj.put("source","1");
                    gpsObj.put("coordinate","GCJ-02");

                    JSONObject jsonObject = new JSONObject(gpsObj);
                    PostRequest postObj=OkGo.<String>post(url).headers("x-access-token", toke);
                    postObj=postObj.upJson(jsonObject.toString());
                    // The request runs asynchronously and its callback only logs whether the
                    // body's code is 200, so a failed upload waits for the next alarm.
                    postObj.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try{
                                JSONObject jsonObject = new JSONObject(response.body());
                                int code = jsonObject.getInt("code");
                                String _message = jsonObject.getString("message");
                                if(code==200){
                                    Log.e("appgps","ES经纬度保存成功");

                                }else{
                                    Log.e("appgps","onSuccess()--ES经纬度保存失败--message:"+_message);

                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            Log.e("appgps","onError()--ES经纬度保存失败");
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("appgps", "出现异常:"+e.getMessage());
                }

            }
        });
        workerThread.start();

        // Schedule the alarm!
        try{
            // Checked again on this thread because the upload thread's result is not available
            // here; without the permission no alarm is booked and the loop stops.
            boolean permission = PermissionHelper.isGranted(MainActivity.webView.getContext(),"android.permission.ACCESS_FINE_LOCATION");
            if (AppAplication.intervalMinutes > 0d&&permission)  {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // 毫秒
                // Minutes to milliseconds, e.g. intervalMinutes 1.5 gives 60 * 1.5 * 1000 = 90000
                // ms; the cast drops any fraction of a millisecond.
                int interval = (int) (60*AppAplication.intervalMinutes*1000);
                // Elapsed realtime counts from boot and includes sleep, which matches the
                // ELAPSED_REALTIME_WAKEUP alarm type used below.
                long timetowake = SystemClock.elapsedRealtime() + interval;

                Intent i = new Intent(this, AlarmReceive.class);
                PendingIntent pi = PendingIntent.getBroadcast(this, DEFAULT_FLAGS, i, DEFAULT_FLAGS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Wakes up the device in Doze Mode
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timetowake, pi);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Wakes up the device in Idle Mode
                    am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timetowake, pi);
                } else{
                    // Old APIs
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timetowake, pi);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("appgps", "通过AlarmManager定时启动广播出现异常:"+e.getMessage());
        }

        // Returns the default start mode; the repeat comes from the alarm booked above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clients start this service with startService; binding throws.
     */
    @Override    public IBinder onBind(Intent intent) {        throw new UnsupportedOperationException("Not yet implemented");    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // 中断上报线程
            if (workerThread != null) workerThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}

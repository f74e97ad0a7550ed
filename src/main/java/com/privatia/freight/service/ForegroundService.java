/*
 * Keeps a foreground notification, a partial wake lock and a WebSocket open so that server
 * commands reach the device while the app is in the background. EventBus events drive the socket:
 * a start event rebuilds the URL from the stored token and connects, and a stop event disconnects.
 * Each of them starts or cancels a Timer-based heartbeat that reconnects a dropped socket or sends
 * a ping every 10 seconds. Incoming binary frames are JSON, and their cmdRoute picks the action:
 * play the alert sound and report it as played, pass a changed auth status to the page in
 * MainActivity.webView, or check the server for a newer app version. onDestroy releases the
 * socket, heartbeat, event registration, sound and wake lock.
 */
package com.privatia.freight.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.privatia.freight.R;
import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.event.StartWebSocketEvent;
import com.privatia.freight.event.StopWebSocketEvent;
import com.privatia.freight.util.TokenStore;
import com.privatia.freight.util.VersionHelper;
import com.privatia.freight.entity.AuthStatusChangedTipsBean;
import com.zhangke.websocket.SendDataError;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketManager;
import com.zhangke.websocket.WebSocketSetting;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/** 前台服务 */
public class ForegroundService extends Service {

    /**
     * Rebuilt from the stored token on each start event; createSocketOptions and every reconnect
     * read it.
     */
    private String wsUrl = "";
    private String token = "";
    private PowerManager.WakeLock wakeLock; // 声明 WakeLock 对象
    private SoundPool soundPool; // 全局初始化播报声音参数
    /**
     * Id returned by soundPool.load, which play uses for the alert.
     */
    private int alertSoundId; // 初始化播报声音
    private boolean soundLoaded = false; // 标记音频是否加载完成
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 服务第一次创建时被调用，可以做一些初始化工作
    @Override
    public void onCreate() {
        super.onCreate();
        // 前台服务通知
        startForeground(1, createNotification());

        // The pool allows a single stream at a time for the alert.
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        }
        // Loading runs asynchronously; the listener set below marks soundLoaded when it finishes,
        // and status 0 means success.
        alertSoundId = soundPool.load(getApplicationContext(), R.raw.gps_location_remind, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0){
                    soundLoaded = true;
                }else{
                    Log.e("SoundPool","Failed to load audio");
                }
            }
        });
        // Registering lets the @Subscribe methods below receive start and stop events until
        // onDestroy unregisters. The partial wake lock keeps the CPU running, so the heartbeat
        // timer keeps firing with the screen off.
        try {
            // 注册事件总线
            EventBus.getDefault().register(this);
            acquireWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取唤醒锁
     */
    private void acquireWakeLock() {
        // Acquires one partial wake lock with no timeout, held until onDestroy releases it; the
        // null check prevents a second acquire.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ForegroundService-wackLock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    // 收到启动事件时连接 WebSocket
    @Subscribe(threadMode = ThreadMode.MAIN) // ThreadMode指定处理或监听事件的线程(UI线程)
    public void onStartWebSocketEvent(StartWebSocketEvent event) {
        // 获取token
        TokenStore tokenStore = new TokenStore(getApplicationContext(), "SP_TOKEN");
        token = tokenStore.getString("TOKEN", "");
        // The token travels in the query string, so the log on the next line prints only the part
        // before '?'.
        wsUrl = "wss://www.cargo-platform.example:18888/websocket?token=" + token + "&source=android";
        Log.i("WebSocketManager", "websocket url: " + wsUrl.split("\\?")[0]);
        // Each start event reconnects with the freshly built URL, even when a socket is already
        // open.
        startWebSocket();
    }

    // 服务收到关闭请求，关闭掉 WebSocket 话
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopWebSocketEvent(StopWebSocketEvent event) {
        Log.d("eventbus","onWebSocketStopEvent: 关闭websocket");
        // Removes the listener and disconnects, but keeps webSocket and socketOptions, so a later
        // start event takes the reconnect branch of startWebSocket.
        stopWebSocket();
    }

    /**
     * Both are created on the first start and reused afterwards; onDestroy clears webSocket but
     * not socketOptions.
     */
    private WebSocketManager webSocket;
    private WebSocketSetting socketOptions;

    private void startWebSocket() {
        // socketOptions acts as the first-start flag. When it is null, the handler is initialised
        // and started. Otherwise the stored options get the new URL, and the existing or
        // re-created default manager reconnects with them.
        Log.d("WebSocketManager", "startWebSocket: " + webSocket);
        if (socketOptions == null) {
            socketOptions = createSocketOptions();
            webSocket = WebSocketHandler.initDefault(socketOptions);
            webSocket.addListener(socketListener);
            webSocket.start();
        }else {
            socketOptions.setConnectUrl(wsUrl);
            // Re-creates the default manager when the field has been cleared, as onDestroy does.
            if (webSocket == null) {
                webSocket = WebSocketHandler.initDefault(socketOptions);
            }
            webSocket.addListener(socketListener);
            webSocket.reconnect(socketOptions);
        }
        // 启动心跳任务
        startHeartbeat();
    }

    private void stopWebSocket() {
        // Unhooks the listener before disconnecting, so frames and callbacks stop reaching this
        // service.
        if (socketListener != null){
            WebSocketHandler.getDefault().removeListener(socketListener);
        }

        // disconnect is called only on a connected socket; the manager object is kept for the next
        // start.
        if (webSocket != null && webSocket.isConnected()) {
            webSocket.disconnect(); // 关闭 WebSocket 连接
        }
        // 取消心跳任务
        stopHeartbeat();
    }

    /** 创建 socket options 配置 */
    private WebSocketSetting createSocketOptions() {
        // 0、(必传) context
        WebSocketHandler.init(getApplicationContext());
        // 1. create socket options
        WebSocketSetting options = new WebSocketSetting();
        // Reads wsUrl once at creation; later URLs are pushed through setConnectUrl in
        // startWebSocket.
        options.setConnectUrl(wsUrl); // 设置socket的url地址 ws
        options.setReconnectInterval(10000); // 设置断线重连的间隔时间为 10 秒
        // With zero retries, recovery comes from auto-reconnect every 10 seconds and from the
        // heartbeat below.
        options.setConnectRetries(0); // 设置连接超时重试次数
        // The library heartbeat is set to 100 seconds, separate from the 10-second ping that
        // HeartbeatTask sends.
        options.setHeartbeatSeconds(100); // 设置发送心跳包的间隔时间（socket空闲时间）
        options.setAutoReconnect(true); // 启用自动重连设置为 true 表示启用自动重连
        options.setLogEnabled(true); // 启用日志输出这里设置为打印log
        return options;
    }

    // 心跳监听
    private HeartbeatTask heartbeatTask;
    private static final long heartbeatIntervalMs = 10000; // 10s 发送一次心跳包
    /**
     * A TimerTask that owns its Timer, so cancelling the task also stops that timer thread. A
     * TimerTask can be scheduled only once, which is why startHeartbeat builds a new instance each
     * time.
     */
    private class HeartbeatTask extends TimerTask{

        private Timer timer;
        public void start(long interval) {
            timer = new Timer();
            // A delay of 0 makes the first check run immediately.
            timer.schedule(this, 0, interval); // 每隔 interval 毫秒执行一次 TimerTask 中的 run() 方法
        }
        @Override
        public void run() {
            try {
                // Read once: onDestroy may set the field to null on the main thread meanwhile.
                WebSocketManager socket = webSocket;
                if (socket != null) {
                    // Reconnects with the shared socketOptions, which carry the URL from the
                    // latest start event.
                    if (!socket.isConnected()) { // WebSocket 未连接时，重新连接
                        Log.d("HeartbeatTask", "心跳，重新连接socket服务 ");
                        socket.reconnect(socketOptions);
                    } else { // WebSocket 已连接时，发送心跳包
                        Log.d("HeartbeatTask", "心跳，发送心跳包 ");
                        JSONObject jsonObject = new JSONObject();
                        // The ping is a JSON object with cmdCode 0, sent as UTF-8 bytes in a
                        // binary frame.
                        jsonObject.put("cmdCode", 0);
                        socket.send(ByteBuffer.wrap(jsonObject.toString().getBytes(StandardCharsets.UTF_8)));
                    }
                } else {
                    Log.d("HeartbeatTask", "心跳，启动socket服务 ");
                    // startWebSocket then calls startHeartbeat, which cancels this task's timer
                    // and schedules a fresh task.
                    startWebSocket();
                }
            }catch (Exception e){
                // Not rethrown: an exception escaping run would end the Timer thread and every
                // later heartbeat and reconnect.
                Log.e("HeartbeatTask", "run: " + e.getMessage());
            }
        }

        @Override
        public boolean cancel() {
            // Cancels the owned Timer, which drops its scheduled runs of this task, and clears the
            // reference so a second cancel does nothing.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return false;
        }
    }
    /** 启动定时发送心跳包 */
    private void startHeartbeat() {
        // Cancelling first keeps a single heartbeat timer per service, even when start events
        // repeat.
        Log.i("WebSocketManager", "启动心跳定时器"); // 打印日志，说明开始启动心跳任务
        // 取消之前的心跳任务（如果有的话）
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
        }
        // 创建新的心跳任务，每隔指定时间发送心跳包
        heartbeatTask = new HeartbeatTask();
        heartbeatTask.start(heartbeatIntervalMs);
    }

    /** 取消定时发送心跳包 */
    private void stopHeartbeat() {
        // Also called from onDestroy; once the task is cleared, further calls do nothing.
        if (heartbeatTask != null) {
            Log.i("WebSocketManager", "取消心跳定时器"); // 打印日志，说明开始取消心跳任务
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * Connection callbacks only log, and text frames are logged without parsing; all command
     * handling is in the ByteBuffer onMessage.
     */
    private SocketListener socketListener = new SocketListener() {
        @Override
        public void onConnected() {
            super.onConnected();
            Log.i("WebSocketManager", "onConnected: ");
        }

        @Override
        public void onConnectFailed(Throwable throwable) {
            super.onConnectFailed(throwable);
            Log.i("WebSocketManager", "onConnectFailed: ");
            throwable.printStackTrace();
        }

        @Override
        public void onDisconnect() {

            super.onDisconnect();
            Log.i("WebSocketManager", "onDisconnect: ");
        }

        @Override
        public <T> void onMessage(String message, T originalData) {
            super.onMessage(message, originalData);
            Log.i("WebSocketManager", "String  onMessage: " + message);
        }

        @Override
        public void onSendDataError(SendDataError sendDataError) {
            super.onSendDataError(sendDataError);
            Log.i("WebSocketManager", "onSendDataError: " + sendDataError.getDescription());
        }

        @Override
        public <T> void onMessage(ByteBuffer bytes, T originalData) {
            super.onMessage(bytes, originalData);
            String message = ConvertUtils.bytes2String(bytes.array());
            Log.i("WebSocketManager", "ByteBuffer  onMessage: " + message);
            try {
                // The frame is JSON with cmdCode, cmdRoute and a data array of numbers, each one a
                // signed byte; those bytes are rebuilt and decoded again as a string.
                JSONObject jsonObject = new JSONObject(message);
                String cmdCode = jsonObject.optString("cmdCode"); // 1-业务消息（内部）；2-心跳消息
                String cmdRoute = jsonObject.optString("cmdRoute"); // 路由（ 1-司机超时未播报事件；2-车辆/司机认证状态发生改变；3-版本更新 ）
                JSONArray dataArray = jsonObject.optJSONArray("data"); // byte[] 转成的json数组
                Log.i("WebSocketManager", "cmdCode=" + cmdCode + "---cmdRoute=" + cmdRoute + "---dataArray=" + dataArray);
                // Route 1 also requires cmdCode 1, while routes 2 and 3 match on cmdRoute alone.
                if ("1".equals(cmdCode)&&"1".equals(cmdRoute)) { // 播报语音指令
                    // Each element goes through Byte.parseByte, so a value outside -128 to 127
                    // throws and the outer catch abandons the whole message.
                    byte[] byteArray = new byte[dataArray.length()];
                    for (int i = 0; i < dataArray.length(); i++) {
                        byteArray[i] = Byte.parseByte(dataArray.getString(i));
                    }
                    // Holds a JSON object whose trackId field is sent to the server below.
                    final String trackId = ConvertUtils.bytes2String(byteArray);
                    Log.d("WebSocketManager", "trackId: " + trackId);
                    Log.i("WebSocketManager", "播报准备成功，开始播报");
                    // Left and right volume 1, priority 1, no loop (0) and normal rate (1).
                    soundPool.play(alertSoundId, 1, 1, 1, 0, 1);
                    // 更新状态
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs on a new thread and reports the track as played, using the
                                // stored token and source android.
                                TokenStore mTokenStore = new TokenStore(getApplicationContext(), "SP_TOKEN");
                                String toke = mTokenStore.getString("TOKEN", "");
                                String url = "https://www.cargo-platform.example/api-platform/api/dispatch/updateAppTrackMonitorAudio";
                                Log.d("WebSocketManager", "onMessage: 请求url" + url);
                                Map<String, String> paramObject = new HashMap<>();
                                JSONObject jsonObjectTrackId = new JSONObject(trackId);
                                paramObject.put("trackId", jsonObjectTrackId.optString("trackId"));
                                paramObject.put("source", "android");
                                JSONObject jsonObject = new JSONObject(paramObject);
                                PostRequest postObj = OkGo.<String>post(url).headers("x-access-token", toke);
                                // The callback only logs the outcome; a failed report is not
                                // retried.
                                postObj.upJson(jsonObject).execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(response.body());
                                            int code = jsonObject1.getInt("code");
                                            String _message = jsonObject1.getString("message");
                                            if (code == 200) {
                                                Log.d("WebSocketManager", "onSuccess: 更新APP轨迹监控段的语音播报状态为已播报");
                                            } else {
                                                Log.d("WebSocketManager", "更新APP轨迹监控段的语音播报状态为已播报 - 失败 -- " + _message);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        response.getException().printStackTrace();
                                        Log.d("WebSocketManager", "onError: " + response.getException().getMessage());
                                        Log.d("WebSocketManager", "onError: " + response.message());
                                        Log.d("WebSocketManager", "onError: 更新APP轨迹监控段的语音播报状态为已播报");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else if ("2".equals(cmdRoute)) { // 车辆/司机修改状态
                    if (dataArray == null) return;
                    byte[] byteArray = new byte[dataArray.length()];
                    for (int i = 0; i < dataArray.length(); i++) {
                        byteArray[i] = Byte.parseByte(dataArray.getString(i));
                    }
                    final String jsonResult = ConvertUtils.bytes2String(byteArray);
                    // The decoded bytes form a JSON object; the opt getters turn missing fields
                    // into false or 0 before they are copied into the bean.
                    JSONObject json = new JSONObject(jsonResult);
                    boolean userAuthStatusChanged = json.optBoolean("userAuthStatusChanged");
                    boolean vehicleAuthStatusChanged = json.optBoolean("vehicleAuthStatusChanged");
                    int userAuthStatus = json.optInt("userAuthStatus");
                    int vehicleAuthStatus = json.optInt("vehicleAuthStatus");
                    AuthStatusChangedTipsBean jsonBean = new AuthStatusChangedTipsBean();
                    jsonBean.setUserAuthStatusChanged(userAuthStatusChanged);
                    jsonBean.setVehicleAuthStatusChanged(vehicleAuthStatusChanged);
                    jsonBean.setUserAuthStatus(userAuthStatus);
                    jsonBean.setVehicleAuthStatus(vehicleAuthStatus);
                    String jsonBeanJson = GsonUtils.toJson(jsonBean);
                    if (MainActivity.webView != null) {
                        Log.i("WebSocketManager", "jsonResult=" + jsonBeanJson);
                        // The bean's JSON goes inside single quotes in a JavaScript call, so the
                        // page must define userStatusChangedCallback.
                        MainActivity.webView.loadUrl("javascript:userStatusChangedCallback('" + jsonBeanJson + "')");
                    }
                } else if ("3".equals(cmdRoute)) { // 版本更新
                    // 异步请求接口
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Route 3 ignores data and asks the server for the latest Android
                            // version on a new thread.
                            Map<String, String> params = new HashMap<>();
                            params.put("channel", "ANDROID");
                            JSONObject jsonObject = new JSONObject(params); // 转成JSON数据
                            PostRequest postObj = OkGo.post("https://www.cargo-platform.example/api-platform/api/users/versionApp");
                            postObj.upJson(jsonObject).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        int code = jsonObject.getInt("code");
                                        if (code == 200) {
                                            JSONObject dataJson = jsonObject.getJSONObject("data");
                                            int versionCode = dataJson.getInt("versionCode");
                                            VersionHelper versionHelper = VersionHelper.getInstance();
                                            int nowVersionCode = versionHelper.getVersionCode(getApplicationContext());
                                            int isNeedUpdate = 0;
                                            // Only a strictly greater server versionCode sets 1:
                                            // server 12 against installed 11 gives 1, and equal
                                            // codes give 0.
                                            if (versionCode > nowVersionCode) {
                                                isNeedUpdate = 1; // 要更新
                                            }
                                            if (MainActivity.webView != null) {
                                                MainActivity.webView.loadUrl("javascript:updateCallBack('" + isNeedUpdate + "')");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse failures and request errors send 0 so the page
                                        // sees no update instead of silence; a non-200 code sends
                                        // nothing.
                                        Log.e("app更新请求", "更新请求有异常", e);
                                        if (MainActivity.webView != null) {
                                            MainActivity.webView.loadUrl("javascript:updateCallBack('" + 0 + "')");
                                        }
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    Log.e("app更新请求", "接口q请求时报失败", response.getException());
                                    if (MainActivity.webView != null) {
                                        MainActivity.webView.loadUrl("javascript:updateCallBack('" + 0 + "')");
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }catch (Exception e){e.printStackTrace();}
        }
    };

    // 服务销毁时被调用，可以做一些清理工作
    @Override
    public void onDestroy() {
        // Removes the notification 2 seconds later through a Handler on the calling thread's
        // looper, after the cleanup below has run.
        try {
            // 延迟2s移除通知
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            },2000);
            if (socketListener != null) {
                WebSocketHandler.getDefault().removeListener(socketListener);
            }
            if (webSocket != null) {
                if (webSocket.isConnected()){
                    webSocket.disconnect(); // 关闭 WebSocket 连接
                }
                webSocket = null;
            }
            // 取消心跳任务
            stopHeartbeat();
            // Unregistering stops EventBus from delivering start and stop events to this destroyed
            // instance; release then frees the alert sound.
            EventBus.getDefault().unregister(this);
            soundPool.release();
            if (wakeLock != null) {
                wakeLock.release(); // 释放 WakeLock
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification passed to startForeground. On Android 8.0 and later the channel must
     * be created first, and the builder's channel id must match it.
     */
    private Notification createNotification() {
        // 8.0 以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("PrivatiaForegroundService", "CargoService", NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); // 定义锁屏通知的可见性
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // 创建通知渠道
            service.createNotificationChannel(channel);
        }
        // 点击通知时打开 MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 and flags 0; tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // 构建通知
        Notification notification = new NotificationCompat.Builder(this,"PrivatiaForegroundService")
                .setContentTitle("货运助手")
                .setContentText("点击返回货运助手APP")
                .setSmallIcon(R.mipmap.ic_launcher_2_foreground)
                .setContentIntent(pendingIntent) // 通知点击事件
                .setTicker("货运助手")
                .build();
        return notification;
    }
}

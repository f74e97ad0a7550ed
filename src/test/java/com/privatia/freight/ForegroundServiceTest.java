/*
 * Runs ForegroundService against a MockWebServer that plays the platform side of a WebSocket, then
 * pushes commands down the socket. The tests check the heartbeats, an alert sound with its report,
 * an auth-status call into the page, and a version check. The dispatcher records every plain HTTP
 * request and its body. It sends WebSocket upgrades to a listener that keeps the server-side
 * socket and queues every frame it hears, and it answers version requests from versionAnswer. Page
 * calls are read as the last URL loaded into the main WebView, since the service answers the page
 * with javascript: URLs.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.service.ForegroundService;
import com.privatia.freight.util.TokenStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;
import testsupport.LocalServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    private MockWebServer server;
    private ServiceController<ForegroundService> service;
    private FreightJsInterface page;
    private android.webkit.WebView web;
    /**
     * Written by server threads and read by the test thread, hence volatile.
     */
    private volatile WebSocket platform;
    private volatile String versionAnswer;
    /**
     * Holds the frames the app sends, decoded as UTF-8, plus "closed" once the app closes the
     * socket.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final List<RecordedRequest> posts = new CopyOnWriteArrayList<>();
    private final List<String> postBodies = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws IOException {
        server = LocalServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Upgrade requests return here and are never added to posts, so posts.get(0) is
                // always the first HTTP call.
                if (request.getPath().startsWith("/websocket")) {
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            platform = webSocket;
                        }

                        @Override
                        public void onMessage(WebSocket webSocket, ByteString bytes) {
                            heard.add(bytes.utf8());
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            heard.add("closed");
                            // Answering the close with the same code completes the close handshake
                            // on both ends.
                            webSocket.close(code, null);
                        }
                    });
                }
                posts.add(request);
                // The body is read once here and kept, because reading it consumes the buffer.
                postBodies.add(request.getBody().readUtf8());
                if (request.getPath().endsWith("/users/versionApp")) {
                    // A null versionAnswer makes the server fail with HTTP 500.
                    return versionAnswer == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(versionAnswer);
                }
                return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}");
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The socket URL and the reports carry this token, so it is stored before the socket is
        // started.
        new TokenStore(activity, "SP_TOKEN").putString("TOKEN", "tk-ws");
        page = new FreightJsInterface(activity, MainActivity.webView);
        web = (android.webkit.WebView) MainActivity.webView.getView();
        // The service is created before startWebSocket, and setup waits until the server holds the
        // open socket so that push can use platform.
        service = Robolectric.buildService(ForegroundService.class).create();
        page.startWebSocket();
        Wait.until(() -> platform != null);
    }

    @After
    public void stop() throws IOException {
        service.destroy();
        server.shutdown();
    }

    /**
     * Builds a command the way the platform sends it: cmdCode and cmdRoute, plus the UTF-8 bytes
     * of data as a JSON array of numbers. For data "{}" the array is [123,125], and a null data
     * leaves the key out. The whole message goes out as a binary frame.
     */
    private void push(String cmdCode, String route, String data) throws Exception {
        JSONArray bytes = new JSONArray();
        if (data != null) {
            for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
                bytes.put(b);
            }
        }
        JSONObject message = new JSONObject().put("cmdCode", cmdCode).put("cmdRoute", route);
        if (data != null) {
            message.put("data", bytes);
        }
        platform.send(ByteString.encodeUtf8(message.toString()));
    }

    private String lastPageCall() {
        // String.valueOf turns a page that has loaded nothing into "null", so the waits can call
        // startsWith without a null check.
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void startConnectsWithTheTokenAndSendsHeartbeatsUntilStopped() throws Exception {
        RecordedRequest upgrade = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/websocket?token=tk-ws&source=android", upgrade.getPath());
        // The first heartbeat {"cmdCode":0} must arrive within 12 seconds of connecting.
        assertEquals("{\"cmdCode\":0}", heard.poll(12, TimeUnit.SECONDS));

        page.stopWebSocket();
        // Stopping closes the socket, which the server-side listener reports as "closed".
        assertEquals("closed", heard.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void routeOnePlaysTheAlertAndReportsItWasPlayed() throws Exception {
        push("1", "1", "{\"trackId\":\"TR-1\"}");
        // The played-sound report is the first HTTP request, so its arrival means the route has
        // been handled.
        Wait.until(() -> !posts.isEmpty());
        SoundPool sound = soundPool();
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.gps_location_remind));
        assertEquals("/api-platform/api/dispatch/updateAppTrackMonitorAudio", posts.get(0).getPath());
        assertEquals("tk-ws", posts.get(0).getHeader("x-access-token"));
        JSONObject body = new JSONObject(postBodies.get(0));
        assertEquals("TR-1", body.getString("trackId"));
        assertEquals("android", body.getString("source"));
    }

    private SoundPool soundPool() throws Exception {
        // The SoundPool is private, so it is read by reflection in order to ask the Robolectric
        // shadow what was played.
        Field field = ForegroundService.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(service.get());
    }

    @Test
    public void routeTwoGivesThePageTheAuthStatus() throws Exception {
        push("1", "2", "{\"userAuthStatusChanged\":true,\"vehicleAuthStatusChanged\":false,\"userAuthStatus\":2,\"vehicleAuthStatus\":1}");
        Wait.until(() -> lastPageCall().startsWith("javascript:userStatusChangedCallback("));
        // Strips the callback prefix up to the opening quote, and the closing quote and
        // parenthesis (two characters), leaving the JSON the page received.
        String json = lastPageCall().substring("javascript:userStatusChangedCallback('".length(), lastPageCall().length() - 2);
        JSONObject status = new JSONObject(json);
        assertTrue(status.getBoolean("userAuthStatusChanged"));
        assertEquals(2, status.getInt("userAuthStatus"));
        assertEquals(1, status.getInt("vehicleAuthStatus"));
    }

    @Test
    public void routeThreeComparesTheServerVersionWithTheApp() throws Exception {
        versionAnswer = "{\"code\":200,\"data\":{\"versionCode\":2}}";
        push("1", "3", null);
        // With this build, a server versionCode of 2 gives the page '1' and a versionCode of 1
        // gives '0'.
        Wait.until(() -> lastPageCall().equals("javascript:updateCallBack('1')"));
        assertEquals("/api-platform/api/users/versionApp", posts.get(0).getPath());
        assertEquals("ANDROID", new JSONObject(postBodies.get(0)).getString("channel"));

        versionAnswer = "{\"code\":200,\"data\":{\"versionCode\":1}}";
        push("1", "3", null);
        Wait.until(() -> lastPageCall().equals("javascript:updateCallBack('0')"));

        // Loading about:blank resets the last call, so the next wait sees a fresh '0' rather than
        // the previous one.
        web.loadUrl("about:blank");
        // A failing HTTP 500 also gives the page '0'.
        versionAnswer = null;
        push("1", "3", null);
        Wait.until(() -> lastPageCall().equals("javascript:updateCallBack('0')"));

        web.loadUrl("about:blank");
        versionAnswer = "{\"code\":500,\"message\":\"busy\"}";
        push("1", "3", null);
        // A body with code 500 reaches the server as the fourth request but must not call the
        // page; the 300 ms pause gives any such call time to happen before the check.
        Wait.until(() -> posts.size() == 4);
        Thread.sleep(300);
        Wait.until(() -> true);
        assertEquals("about:blank", lastPageCall());
    }
}

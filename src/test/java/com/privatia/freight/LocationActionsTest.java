/*
 * Drives the bridge's location-supervision actions (auth, start, pause, restart, send, stop and
 * the two auth listeners) against a local mock server and checks both sides of each call. One side
 * is the javascript: URL the bridge loads into the page, whose arguments are the success flag, the
 * cached location, a notes array, a code, a message and the callback name. The other side is the
 * JSON posted for operation logs and GPS points. Before each test a token and a cached location
 * are stored and a bridge is built on the activity's web view, and the tests call auth before any
 * other action.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.util.TokenStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.LocalServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LocationActionsTest {
    /**
     * A one-element notes array; its note number YD1 is looked for both in page replies and in the
     * dispatch number of uploaded points.
     */
    private static final String NOTES = "[{\"shippingNoteNumber\":\"YD1\",\"serialNumber\":\"0000\",\"startCountrySubdivisionCode\":\"350100\",\"endCountrySubdivisionCode\":\"440100\"}]";
    /**
     * Cached location as place@latitude@longitude; the start test expects 26.07 back as lat and
     * 119.30 as lon, so the bridge reads latitude from the second field and longitude from the
     * third.
     */
    private static final String INFO = "福州@26.07@119.30";

    private FreightJsInterface page;
    private android.webkit.WebView web;
    private MockWebServer server;

    @Before
    public void start() throws IOException {
        server = LocalServer.start();
        // The default queue dispatcher hands out one queued reply per request, in order, so twenty
        // identical 200 answers let every log and point upload in a test succeed without setting
        // up a dispatcher.
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}"));
        }
        // The activity is built first because the bridge needs it and the static
        // MainActivity.webView that its setup creates.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token under SP_TOKEN/TOKEN is what the start test expects back in the x-access-token
        // header of a point upload.
        new TokenStore(activity, "SP_TOKEN").putString("TOKEN", "tk-loc");
        page = new FreightJsInterface(activity, MainActivity.webView);
        // Every page reply echoes this cached value as its second argument, which is why the
        // expected URLs embed INFO.
        page.setCache("AMAP_CURRENT_INFO", INFO);
        web = (android.webkit.WebView) MainActivity.webView.getView();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * The bridge answers the page asynchronously, so this polls until the last loaded URL is a
     * javascript: call of the named function; String.valueOf keeps the check working while no URL
     * has been loaded yet.
     */
    private String pageCall(String function) {
        Wait.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + function + "("));
        return shadowOf(web).getLastLoadedUrl();
    }

    private JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    /**
     * Fixed credentials and region with callback cbAuth; the task id becomes businessNo and the
     * last argument becomes content of the operation log.
     */
    private void auth(String taskId) {
        page.auth("app-1", "secret", "350100", "release", true, "cbAuth", taskId, "初始化");
    }

    @Test
    public void startTellsThePageAndUploadsTheLogAndFirstPoint() throws Exception {
        auth("T1");
        // Arguments in order are success, cached location, notes ('[]' for auth), code '0',
        // message and callback name.
        assertTrue(pageCall("setAuthActionResult").startsWith("javascript:setAuthActionResult(true,'" + INFO + "','[]','0','成功','cbAuth')"));
        RecordedRequest log = LocalServer.take(server);
        assertEquals("/api-platform/api/common/saveOperateLog", log.getPath());
        assertEquals("driver_android_app", log.getHeader("source-type"));
        JSONObject logged = body(log);
        assertEquals("T1", logged.getString("businessNo"));
        assertEquals("初始化", logged.getString("content"));

        page.start("闽A12345", "李四", "装货", NOTES, true, "cbStart");
        String call = pageCall("setStartActionResult");
        assertTrue(call.startsWith("javascript:setStartActionResult(true,'" + INFO + "','[{"));
        assertTrue(call.contains("YD1") && call.endsWith("','0','成功','cbStart')"));
        // The operation log and the point are sent side by side and may arrive in either order.
        RecordedRequest first = LocalServer.take(server);
        RecordedRequest second = LocalServer.take(server);
        // The log is recognised by its path, so the other request must be the point.
        boolean logFirst = first.getPath().endsWith("/saveOperateLog");
        JSONObject started = body(logFirst ? first : second);
        assertEquals("开启监管", started.getString("opType"));
        assertEquals("YD1", started.getString("businessNo"));
        RecordedRequest point = logFirst ? second : first;
        assertEquals("/api-platform/api/gpstracker/saveSdk", point.getPath());
        assertEquals("tk-loc", point.getHeader("x-access-token"));
        JSONObject gps = body(point);
        // Node "1" marks the point sent on start; the next test expects "2" for pause, restart and
        // send and "3" for stop.
        assertEquals("1", gps.getString("node"));
        assertEquals(119.30, gps.getDouble("lon"), 1e-9);
        assertEquals(26.07, gps.getDouble("lat"), 1e-9);
        // The uploaded point carries GCJ-02 as its coordinate system, with the vehicle number
        // taken from the page's argument.
        assertEquals("GCJ-02", gps.getString("coordinate"));
        assertEquals("闽A12345", gps.getString("vehicleNo"));
        assertEquals("YD1", gps.getString("dispatchNo"));
    }

    @Test
    public void pauseRestartSendUploadNodeTwoAndStopNodeThreeWithThePagesVehicle() throws Exception {
        auth("T1");
        page.start("闽A12345", "李四", "装货", NOTES, false, "cbStart");
        // Two earlier uploads are taken off the server so that the loop below reads the points of
        // pause, restart and send.
        LocalServer.take(server);
        LocalServer.take(server);

        page.pause("闽A12345", "李四", "休息", NOTES, true, "cbPause");
        assertTrue(pageCall("setPauseActionResult").endsWith("','0','成功','cbPause')"));
        page.restart("闽A12345", "李四", "出发", NOTES, true, "cbRestart");
        pageCall("setRestartActionResult");
        page.send("闽A12345", "李四", "在途", NOTES, true, "cbSend");
        pageCall("setSendActionResult");
        // Pause, restart and send each upload one point, all tagged node "2" and carrying the
        // vehicle number the page passed.
        for (int i = 0; i < 3; i++) {
            JSONObject point = body(LocalServer.take(server));
            assertEquals("2", point.getString("node"));
            assertEquals("闽A12345", point.getString("vehicleNo"));
        }
        // Stop uploads one more point with node "3".
        page.stop("闽A12345", "李四", "卸货", NOTES, true, "cbStop");
        pageCall("setStopActionResult");
        JSONObject stopped = body(LocalServer.take(server));
        assertEquals("3", stopped.getString("node"));
        assertEquals("闽A12345", stopped.getString("vehicleNo"));
    }

    @Test
    public void failuresTellThePageTheCodeAndMessage() {
        auth("T1");
        // A note number that was never started makes send and stop fail with code 100003 and its
        // message.
        String never = NOTES.replace("YD1", "YD-NEVER");
        page.send("闽A12345", "李四", "在途", never, true, "cbSend");
        String send = pageCall("setSendActionResult");
        assertTrue(send.startsWith("javascript:setSendActionResult(false,'" + INFO + "','[{"));
        // With the fifth argument true the failed send still echoes the notes array; the stop
        // below passes false and gets '[]' instead.
        assertTrue(send.contains("YD-NEVER") && send.endsWith("','100003','运单未开始','cbSend')"));

        page.stop("闽A12345", "李四", "卸货", never, false, "cbStop");
        assertEquals("javascript:setStopActionResult(false,'" + INFO + "','[]','100003','运单未开始','cbStop')", pageCall("setStopActionResult"));

        // Empty credentials make auth fail with code 100001; only the code is checked, not the
        // message.
        page.auth("", "", "", "release", true, "cbAuth", "T2", "重试");
        assertTrue(pageCall("setAuthActionResult").startsWith("javascript:setAuthActionResult(false,'" + INFO + "','[]','100001','"));
    }

    @Test
    public void authTimeoutAndCallbackListenersAnswerTheirOwnFunctions() throws Exception {
        // Each listener answers its own page function: authOnTimeout uses
        // setAuthTimeoutActionResult with a callback name, authCallback uses setActionResult with
        // none.
        page.authOnTimeout("app-1", "secret", "350100", "release", true, "cbTimeout");
        assertEquals("javascript:setAuthTimeoutActionResult(true,'" + INFO + "','[]','0','成功','cbTimeout')", pageCall("setAuthTimeoutActionResult"));
        page.authCallback("app-1", "secret", "350100", "release", true);
        assertEquals("javascript:setActionResult(true,'" + INFO + "','[]','0','成功')", pageCall("setActionResult"));
        page.authCallback("", "secret", "350100", "release", true);
        assertTrue(pageCall("setActionResult").startsWith("javascript:setActionResult(false,'" + INFO + "','[]','100001','"));

        // With an empty task id the page is still answered, but after a 300 ms grace no request
        // has reached the server. The request count covers the whole test, so this also shows that
        // the listener calls above upload nothing.
        auth("");
        pageCall("setAuthActionResult");
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
    }
}

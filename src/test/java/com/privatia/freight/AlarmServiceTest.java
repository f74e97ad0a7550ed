/*
 * Checks the periodic position report. A page call starts AlarmService, which posts the cached
 * position with the stored token to a local server. It then arms an elapsed-realtime alarm whose
 * broadcast goes to AlarmReceive, and AlarmReceive starts the service again. runService plays the
 * system's part: it takes the start intent the code queued and runs it. The tests share the
 * MockWebServer, the token store and the location permission, all set up before each test.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.privatia.freight.activity.MainActivity;
import com.privatia.freight.jsbridge.FreightJsInterface;
import com.privatia.freight.service.AlarmReceive;
import com.privatia.freight.service.AlarmService;
import com.privatia.freight.util.TokenStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private MainActivity activity;
    private TokenStore store;
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws IOException {
        server = LocalServer.start();
        // One OK answer is queued; a test that expects no request checks instead that the server
        // stays silent.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service reads the token from this same store name and key, so the token must be
        // written before the service runs.
        store = new TokenStore(activity, "SP_TOKEN");
        store.putString("TOKEN", "tk-gps");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** Starts the service as the system does for the intent the app asked for. */
    private void runService() {
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 are what the first start of a fresh service would receive.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void reportPostsThePositionAndArmsTheNextAlarm() throws Exception {
        FreightJsInterface page = new FreightJsInterface(activity, MainActivity.webView);
        page.setCache("GPS_DATA", "119.30,26.07");
        // Clears any service start already queued, so that runService picks up the one that
        // startGpsReport makes.
        shadowOf(activity).getNextStartedService();
        page.startGpsReport("U-1", 1.5);
        runService();

        RecordedRequest post = LocalServer.take(server);
        assertEquals("/api-platform/api/gpstracker/save", post.getPath());
        assertEquals("tk-gps", post.getHeader("x-access-token"));
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals("U-1", body.getString("userId"));
        // The cached "119.30,26.07" is split at the comma: the first part becomes lon and the
        // second becomes lat.
        assertEquals("119.30", body.getString("lon"));
        assertEquals("26.07", body.getString("lat"));
        assertEquals("1", body.getString("source"));
        assertEquals("GCJ-02", body.getString("coordinate"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Robolectric's clock does not advance by itself, so an interval of 1.5 minutes gives
        // exactly 1.5 × 60000 = 90000 ms after now.
        assertEquals(SystemClock.elapsedRealtime() + 90000, alarm.getTriggerAtMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceive.class.getName(), broadcast.getComponent().getClassName());
    }

    @Test
    public void missingPositionPostsNothingButStillArmsWhilePermitted() throws Exception {
        FreightJsInterface page = new FreightJsInterface(activity, MainActivity.webView);
        shadowOf(activity).getNextStartedService();
        page.startGpsReport("U-1", 2);
        runService();
        // With no cached position nothing is posted within half a second, yet an alarm is still
        // armed.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertTrue(alarms.getNextScheduledAlarm() != null);

        // Once the permission is taken away, a cached position leads to neither a post nor an
        // alarm.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        store.putString("GPS_DATA", "119.30,26.07");
        page.startGpsReport("U-1", 2);
        runService();
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void alarmRestartsTheReportOnlyForAPositiveInterval() {
        // Drops any start already queued on the application, so the checks below see only the
        // receiver's start.
        shadowOf(app).getNextStartedService();
        // A zero interval makes the receiver start nothing; an interval of five makes it start
        // AlarmService again.
        AppAplication.intervalMinutes = 0;
        new AlarmReceive().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        AppAplication.intervalMinutes = 5;
        new AlarmReceive().onReceive(app, new Intent());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

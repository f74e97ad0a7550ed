/*
 * Checks single pieces of the face verification code in isolation: listeners that parse server
 * replies and update shared state, the tips helper, an object pool, permission checks, Gson field
 * names and the shared HTTP client holder. Many of these write into process-wide singletons such
 * as the auth instance, the operate collector, the trace collector and the turing manager.
 * Assertions therefore read those singletons after each listener call, and later calls in a test
 * see the state that earlier calls left behind.
 */
package com.tencent.could.huiyansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.cloud.ai.network.client.HttpClientManager;
import com.tencent.could.huiyansdk.api.HuiYanAuthImp;
import com.tencent.could.huiyansdk.callback.FaceCheckCallback;
import com.tencent.could.huiyansdk.entity.BuriedPointAction;
import com.tencent.could.huiyansdk.entity.BuriedPointInfoError;
import com.tencent.could.huiyansdk.entity.CustomerConfig;
import com.tencent.could.huiyansdk.entity.LiveTypeDataConfig;
import com.tencent.could.huiyansdk.entity.LiveTypeRequest;
import com.tencent.could.huiyansdk.manager.ReportUtils;
import com.tencent.could.huiyansdk.operate.CloudOperateBody;
import com.tencent.could.huiyansdk.operate.OperateHolder;
import com.tencent.could.huiyansdk.turing.TuringManager;
import com.tencent.could.huiyansdk.utils.AuthConfigListener;
import com.tencent.could.huiyansdk.utils.FrameCheckListener;
import com.tencent.could.huiyansdk.utils.ObjectPool;
import com.tencent.could.huiyansdk.utils.PermissionUtils2;
import com.tencent.could.huiyansdk.utils.RiskLevelListener;
import com.tencent.could.huiyansdk.utils.ShowTipsHelper;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuiYanPiecesTest {
    /**
     * The auth singleton, into which the config listeners write the current customer config and
     * the show-text flag.
     */
    private final HuiYanAuthImp auth = HuiYanAuthImp.getInstance();

    /**
     * Builds a config with tips text and red colour, so that a reset to empty text and white
     * colour can be seen.
     */
    private static CustomerConfig config() {
        CustomerConfig config = new CustomerConfig();
        config.setAuthTips("请本人操作");
        config.setAuthTipsTextColor(Color.RED);
        return config;
    }

    @Test
    public void authConfigKeepsTipsOnlyForAValidCompareAndHidesThemOnFailure() {
        CustomerConfig valid = config();
        // ErrorCode 0 keeps the tips and colour, makes this config the current one and turns
        // custom text on.
        new AuthConfigListener(valid).onSuccess("{\"ErrorCode\":0}");
        assertSame(valid, auth.getCustomerConfig());
        assertEquals("请本人操作", valid.getAuthTips());
        assertTrue(auth.isShouldShowCustomerTxt());

        CustomerConfig invalid = config();
        // A non-zero ErrorCode clears the tips to empty and resets the colour to white, while the
        // show flag stays true.
        new AuthConfigListener(invalid).onSuccess("{\"ErrorCode\":-1101}");
        assertEquals("", invalid.getAuthTips());
        assertEquals(Color.WHITE, invalid.getAuthTipsTextColor());
        assertTrue(auth.isShouldShowCustomerTxt());

        CustomerConfig failed = config();
        // onFailed also installs the config and clears its tips, but turns the show flag off.
        new AuthConfigListener(failed).onFailed("timeout");
        assertSame(failed, auth.getCustomerConfig());
        assertEquals("", failed.getAuthTips());
        assertFalse(auth.isShouldShowCustomerTxt());
    }

    @Test
    public void frameCheckRecordsTracesAndMarksTheRiskStepEitherWay() throws Exception {
        OperateHolder.OperateCollector collector = OperateHolder.OperateCollector.INSTANCE;
        // A fresh body gives the info map a clean start, because the collector singleton outlives
        // each test.
        collector.operateBody = new CloudOperateBody();
        // A success marks the risk step done, records a use-time entry, stores an info value
        // beginning with 1,1 and adds a success trace.
        new FrameCheckListener().onSuccess("{\"ok\":1}");
        assertTrue(auth.isTuringRiskSuccess());
        assertTrue(collector.records.contains("SendStreamCheckResultUseTime|2|false|"));
        assertTrue(collector.operateBody.infos.get("SendStreamCheckResult").startsWith("1,1,"));
        assertTrue(ReportUtils.TraceCollector.INSTANCE.traces.contains("AuthCheckStage|GetTuringFrameCheckSuccess|"));

        new FrameCheckListener().onFailed("503");
        // The failure record and the failure trace both carry the JSON text built by buildReport,
        // with the message in its errorMsg field.
        String report = ReportUtils.buildReport(0L, "503");
        assertEquals("503", new JSONObject(report).getString("errorMsg"));
        assertTrue(collector.records.contains("SendStreamCheckResult|1|0|" + report));
        assertTrue(ReportUtils.TraceCollector.INSTANCE.traces.contains("AuthCheckStage|GetTuringFrameCheckError|" + report));
    }

    @Test
    public void riskLevelCallsBackAndFillsTheTuringCache() {
        List<String> calls = new ArrayList<>();
        FaceCheckCallback callback = new FaceCheckCallback() {
            public void onFail(String error) { calls.add("fail:" + error); }
            public void onSuccess() { calls.add("ok"); }
        };
        TuringManager turing = TuringManager.Holder.INSTANCE;
        // need_video true sets the frame-check flag in the turing cache, extra_params becomes the
        // stored extra params, and the callback gets onSuccess.
        new RiskLevelListener(callback).onSuccess("{\"need_video\":true,\"extra_params\":\"ep=1\"}");
        assertTrue(turing.turingResultCache.isNeedFrameCheck());
        assertEquals("ep=1", turing.getExtraParams());

        // Malformed JSON is logged under the HuiYanSenderHelper tag, yet the callback still
        // receives onSuccess, which gives the second "ok".
        new RiskLevelListener(callback).onSuccess("{not json");
        assertTrue(ShadowLog.getLogsForTag("HuiYanSenderHelper").stream().anyMatch(log -> log.msg.startsWith("sendOnTuringFaceDataSuccess error")));
        // onFailed passes the message straight through, which gives "fail:denied".
        new RiskLevelListener(callback).onFailed("denied");
        assertEquals(List.of("ok", "ok", "fail:denied"), calls);
    }

    @Test
    public void tipsShowOnceAndQueuedTipsArePosted() {
        ShowTipsHelper tips = new ShowTipsHelper();
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        tips.tipsView = new TextView(screen);
        screen.setContentView(tips.tipsView);
        // A repeated showTips with the same text is skipped, so after the view is blanked the
        // second call leaves it empty.
        tips.showTips("请靠近一点");
        tips.tipsView.setText("");
        tips.showTips("请靠近一点");
        assertEquals("", tips.tipsView.getText().toString());

        // showNextTip takes the head of the queue and posts it to the main thread, so the text
        // appears only after the looper idles.
        tips.tipsQueue.add("请保持不动");
        tips.showNextTip();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请保持不动", tips.tipsView.getText().toString());
        assertTrue(tips.tipsQueue.isEmpty());
    }

    @Test
    public void poolGivesBackReleasedObjectsAndRefusesDoubleOrOverflow() {
        // With capacity 1, acquire on an empty pool returns null, one release fills the pool,
        // releasing the same object again throws, and a second distinct object is refused with
        // false.
        ObjectPool<String> pool = new ObjectPool<>(1, "frames");
        assertNull(pool.acquire());
        String frame = "frame-1";
        assertTrue(pool.release(frame));
        assertThrows(IllegalStateException.class, () -> pool.release(frame));
        assertFalse(pool.release("frame-2"));
        assertSame(frame, pool.acquire());
        // A capacity of zero is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool<String>(0, "none"));
    }

    @Test
    public void permissionsAreAnsweredFromWhatIsGranted() {
        // hasPermissions is true only when every permission in the group is granted. Granting
        // camera and read storage satisfies the camera group but not the storage group.
        assertFalse(PermissionUtils2.hasPermissions(RuntimeEnvironment.getApplication(), PermissionUtils2.CAMERA_PERMISSIONS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils2.hasPermissions(RuntimeEnvironment.getApplication(), PermissionUtils2.CAMERA_PERMISSIONS));
        assertFalse(PermissionUtils2.hasPermissions(RuntimeEnvironment.getApplication(), PermissionUtils2.STORAGE_PERMISSIONS));
    }

    @Test
    public void entitiesUseTheirJsonNames() {
        Gson gson = new Gson();
        // Capitalised JSON keys map onto the fields, and a missing Info comes back as an empty
        // string rather than null.
        BuriedPointAction action = gson.fromJson("{\"Stage\":\"Auth\",\"Action\":\"Start\",\"Timestamp\":7}", BuriedPointAction.class);
        assertEquals("Auth", action.getStage());
        assertEquals(7, action.getTimestamp());
        assertEquals("", action.getInfo());
        // A new error object serialises to errorCode 0 and no other fields.
        assertEquals("{\"errorCode\":0}", gson.toJson(new BuriedPointInfoError()));
        LiveTypeRequest request = new LiveTypeRequest();
        request.setSelectData("blink");
        String out = gson.toJson(request);
        // Fields are written under snake-case names, with enable_secret_key defaulting to false
        // and platform to 2.
        assertTrue(out.contains("\"select_data\":\"blink\"") && out.contains("\"enable_secret_key\":false") && out.contains("\"platform\":2"));
        // The nested angle_detect object fills angleDetectConfig.
        LiveTypeDataConfig config = gson.fromJson("{\"angle_detect\":{\"secondary_yaw_threshold\":12.5}}", LiveTypeDataConfig.class);
        assertEquals(12.5f, config.angleDetectConfig.getSecondaryYawThreshold(), 0f);
    }

    @Test
    public void httpClientManagerKeepsReturnsAndClearsTheOneClient() {
        // The manager is a singleton that holds one client: setClient replaces it and clearClient
        // sets it to null.
        HttpClientManager manager = HttpClientManager.getInstance();
        OkHttpClient client = new OkHttpClient();
        manager.setClient(client);
        assertSame(client, HttpClientManager.getInstance().getClient());
        manager.clearClient();
        assertNull(manager.getClient());
    }
}

/*
 * Drives the detection screen end to end under Robolectric. A MainActivity is launched with
 * extras, the intent it starts is replayed to build FaceAntispoofingActivity, and camera frames
 * are fed through DeviceCamera; the tests then check the label, the dialogs and the DetectResult
 * in the result intent. The SDK is a process-wide singleton: sdkReady sets its token before a
 * launch, while tests that use tokenExtras make the activity fetch a token from a MockWebServer
 * instead. Idling the main looper and Wait.until cover the timers and background requests the
 * screen depends on.
 */
package com.huawei.face.antispoofing.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.face.antispoofing.demo.activity.FaceAntispoofingActivity;
import com.huawei.face.antispoofing.demo.activity.IdCardInputActivity;
import com.huawei.face.antispoofing.demo.activity.IdCardPhotographActivity;
import com.huawei.face.antispoofing.demo.activity.MainActivity;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.huawei.face.demo.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.DeviceCamera;
import testsupport.LocalServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FaceAntispoofingActivityTest {
    private MainActivity demo;
    private Intent detectIntent;

    @Before
    public void camera() {
        // Runs before every test, ahead of any call to open.
        DeviceCamera.front();
    }

    /** The demo starts with these extras and opens the detection screen. */
    private FaceAntispoofingActivity open(Intent extras, boolean permitted) {
        // Granting the permission before launch lets the activity find it; when it is withheld,
        // the activity asks for it and the test answers through onRequestPermissionsResult.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        demo = Robolectric.buildActivity(MainActivity.class, extras).setup().get();
        // Robolectric records started activities without launching them, so the intent is taken
        // here and replayed by hand.
        detectIntent = shadowOf(demo).getNextStartedActivity();
        assertEquals(FaceAntispoofingActivity.class.getName(), detectIntent.getComponent().getClassName());
        ActivityController<FaceAntispoofingActivity> controller = Robolectric.buildActivity(FaceAntispoofingActivity.class, detectIntent);
        // setup takes the activity through create, start, resume and visible, so the screen is
        // fully up when it is returned.
        return controller.setup().get();
    }

    /** A host that set the SDK up before, with this token. */
    private static void sdkReady(String token) {
        FaceAntispoofingSdk.getInstance().initSdk(RuntimeEnvironment.getApplication(),
                MainActivity.getInputData("licence", "project-1", "v1", "face-api.example"), "zh");
        // Written into the singleton's input data after initSdk, so the token applies to every
        // activity opened until the next call; the tests vary only this string.
        FaceAntispoofingSdk.getInstance().getInputData().sdkToken = token;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DetectResult returned(Activity activity) {
        // The result is read only after the activity has called finish.
        assertTrue(activity.isFinishing());
        return (DetectResult) shadowOf(activity).getResultIntent().getSerializableExtra("result");
    }

    @Test
    public void framesWalkTheSessionAndSuccessReturnsToTheDemo() throws Exception {
        sdkReady("tk-1:1");
        FaceAntispoofingActivity detect = open(new Intent(), true);
        // Lets posted startup work run before the camera is taken from the activity.
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = DeviceCamera.on(detect);
        // After one frame the label shows the face step; three more frames move it to the blink
        // step, and five more finish the session.
        DeviceCamera.frames(camera, 1);
        assertEquals(DetectTypeEnum.FACE.getDesc(), text(detect, R.id.detection_type));
        DeviceCamera.frames(camera, 3);
        assertEquals(DetectTypeEnum.BLINK.getDesc(), text(detect, R.id.detection_type));
        DeviceCamera.frames(camera, 5);

        DetectResult result = returned(detect);
        assertTrue(result.isDetected());
        // Robolectric does not deliver activity results by itself, so the detection result is
        // handed back to the demo by hand.
        shadowOf(demo).receiveResult(detectIntent, Activity.RESULT_OK, shadowOf(detect).getResultIntent());
        android.view.ViewGroup content = demo.findViewById(android.R.id.content);
        // The demo shows the outcome as the first child of its content view, and that text starts
        // with the success message.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("检测成功"));
    }

    @Test
    public void timeoutOffersRetryThatRestartsTheSession() throws Exception {
        sdkReady("tk-1:1");
        FaceAntispoofingActivity detect = open(new Intent(), true);
        Camera camera = DeviceCamera.on(detect);
        DeviceCamera.frames(camera, 2);
        // Advancing the clock by the SDK's session timeout makes the timeout dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FaceAntispoofingSdk.SESSION_TIMEOUT_MS));
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        ((TextView) detect.findViewById(R.id.detection_type)).setText("");
        // The label was just cleared, so this frame, arriving while the dialog is open, must leave
        // it empty.
        DeviceCamera.frames(camera, 1);
        assertEquals("", text(detect, R.id.detection_type));

        // Retry restarts the session: the next frame shows the face step again, and the screen
        // stays open.
        timeout.findViewById(R.id.retry_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCamera.frames(camera, 1);
        assertEquals(DetectTypeEnum.FACE.getDesc(), text(detect, R.id.detection_type));
        assertFalse(detect.isFinishing());
    }

    @Test
    public void failedVerificationExitReturnsTheServerError() throws Exception {
        // A token with nothing before the colon leads to a failure dialog after nine frames.
        sdkReady(":1");
        FaceAntispoofingActivity detect = open(new Intent(), true);
        DeviceCamera.frames(DeviceCamera.on(detect), 9);
        Dialog failed = ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.exit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetectResult result = returned(detect);
        // Exit returns the server-error code along with the message the SDK reported.
        assertEquals(DetectErrorEnum.VerifyErrorServerError, result.getError());
        assertEquals("sdk token is invalid", result.getErrorMsg());
    }

    @Test
    public void planTypeInTheTokenDecidesTheNextScreen() throws Exception {
        // With :3 after the id the next screen is IdCardInputActivity, with :4 it is
        // IdCardPhotographActivity, and with no suffix the result is returned directly.
        sdkReady("tk-1:3");
        FaceAntispoofingActivity detect = open(new Intent(), true);
        DeviceCamera.frames(DeviceCamera.on(detect), 9);
        Intent next = shadowOf(detect).getNextStartedActivity();
        assertEquals(IdCardInputActivity.class.getName(), next.getComponent().getClassName());
        // FORWARD_RESULT sends the next screen's result back to the demo, so the detection screen
        // itself stays open instead of finishing.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertFalse(detect.isFinishing());

        sdkReady("tk-1:4");
        FaceAntispoofingActivity again = open(new Intent(), true);
        DeviceCamera.frames(DeviceCamera.on(again), 9);
        assertEquals(IdCardPhotographActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        sdkReady("tk-1");
        FaceAntispoofingActivity plain = open(new Intent(), true);
        DeviceCamera.frames(DeviceCamera.on(plain), 9);
        assertTrue(returned(plain).isDetected());
    }

    @Test
    public void deniedPermissionOrBackReturnsACancel() {
        sdkReady("tk-1:1");
        FaceAntispoofingActivity detect = open(new Intent(), false);
        // Without the grant the activity requests CAMERA first; denying it with request code 1001
        // ends the screen with a cancel.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detect).getLastRequestedPermission().requestedPermissions[0]);
        detect.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(DetectErrorEnum.VerifyErrorCancel, returned(detect).getError());

        FaceAntispoofingActivity back = open(new Intent(), true);
        // Pressing back during a session also returns a cancel.
        back.onBackPressed();
        assertEquals(DetectErrorEnum.VerifyErrorCancel, returned(back).getError());
    }

    private static Intent tokenExtras() {
        // These extras carry credentials and a processType instead of a preset token, so the
        // activity sets the SDK up and requests a token itself.
        return new Intent()
                .putExtra("processType", "live_detect_only")
                .putExtra("sdkLicence", "licence").putExtra("projectId", "project-9")
                .putExtra("appKey", "AK").putExtra("appSecret", "SK")
                .putExtra("verificationName", "张三").putExtra("verificationId", "35010219900101123X");
    }

    @Test
    public void processTypeInitialisesTheSdkAndAsksForTheToken() throws Exception {
        // The enqueued body is what the activity's token request receives.
        MockWebServer server = LocalServer.start();
        server.enqueue(new MockResponse().setBody("{\"sdk_token\":\"srv-token:1\"}"));
        FaceAntispoofingActivity detect = open(tokenExtras(), true);
        assertTrue(FaceAntispoofingSdk.getInstance().isInitializedSucceed());
        // Waits up to 10 s for the request, then checks its path, the SDK-HMAC-SHA256
        // Authorization header with the app key, and that process_type repeats the extra.
        RecordedRequest asked = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/v1/project-9/sdk-token", asked.getPath());
        assertTrue(asked.getHeader("Authorization").startsWith("SDK-HMAC-SHA256 Access=AK, Signature="));
        JSONObject body = new JSONObject(asked.getBody().readUtf8());
        assertEquals("live_detect_only", body.getString("process_type"));
        // The token arrives asynchronously, so the test waits for the face view before checking
        // the stored token and the success toast.
        Wait.until(() -> detect.findViewById(R.id.face_view) != null);
        assertEquals("srv-token:1", FaceAntispoofingSdk.getInstance().getInputData().sdkToken);
        assertEquals(detect.getString(R.string.msg_get_sdk_token_success), ShadowToast.getTextOfLatestToast());
        server.shutdown();

        // An unknown processType only shows a toast; the screen does not finish.
        FaceAntispoofingActivity unknown = open(new Intent().putExtra("processType", "palm_print"), true);
        assertEquals(unknown.getString(R.string.msg_plan_type_not_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
        assertNotNull(unknown);
    }

    @Test
    public void permissionGrantedBeforeTheTokenWaitsForItAndAFailedTokenEndsTheScreen() throws Exception {
        MockWebServer server = LocalServer.start();
        // The 500 ms body delay keeps the token pending while the permission is granted.
        server.enqueue(new MockResponse().setBody("{\"sdk_token\":\"srv-token:1\"}").setBodyDelay(500, TimeUnit.MILLISECONDS));
        FaceAntispoofingActivity detect = open(tokenExtras(), false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detect.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With permission granted but no token yet, the face view is not created; it appears only
        // once the token arrives.
        assertNull(detect.findViewById(R.id.face_view));
        Wait.until(() -> detect.findViewById(R.id.face_view) != null);
        assertEquals("srv-token:1", FaceAntispoofingSdk.getInstance().getInputData().sdkToken);

        // A 500 response together with a denied permission must end the screen on its own, which
        // Wait.until polls for.
        server.enqueue(new MockResponse().setResponseCode(500));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FaceAntispoofingActivity failed = open(tokenExtras(), false);
        Wait.until(failed::isFinishing);
        server.shutdown();
    }
}

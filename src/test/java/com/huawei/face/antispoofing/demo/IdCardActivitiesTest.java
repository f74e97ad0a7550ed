/*
 * Drives the two identity-card screens under Robolectric and reads back the DetectResult each one
 * returns as its activity result. The manual screen validates the name and the number before it
 * shows a progress overlay and finishes. The photograph screen launches the camera during setup
 * and finishes once a picture comes back. Both screens depend on the SDK session built in the
 * @Before method, so every test starts with an initialised SDK that holds a token.
 */
package com.huawei.face.antispoofing.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.huawei.face.antispoofing.demo.activity.IdCardInputActivity;
import com.huawei.face.antispoofing.demo.activity.IdCardPhotographActivity;
import com.huawei.face.antispoofing.demo.activity.MainActivity;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.huawei.face.demo.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IdCardActivitiesTest {

    @Before
    public void sessionWithToken() {
        // initSdk must run before any screen is built, since both screens read their session from
        // the same singleton; the token is then written into the input data that getInputData
        // exposes.
        FaceAntispoofingSdk.getInstance().initSdk(RuntimeEnvironment.getApplication(),
                MainActivity.getInputData("licence", "project-1", "v1", "face-api.example"), "zh");
        FaceAntispoofingSdk.getInstance().getInputData().sdkToken = "tk-1:3";
    }

    private static DetectResult result(Activity activity) {
        // A finished screen puts its DetectResult into the result intent as a Serializable extra
        // named "result"; this reads it back through the shadow.
        return (DetectResult) shadowOf(activity).getResultIntent().getSerializableExtra("result");
    }

    @Test
    public void manualInputIsCheckedThenVerified() throws Exception {
        IdCardInputActivity input = Robolectric.buildActivity(IdCardInputActivity.class).setup().get();
        EditText name = input.findViewById(R.id.name);
        EditText number = input.findViewById(R.id.number);
        // An empty form is refused with the name-required toast before the number is looked at.
        input.onInputSubmit(null);
        assertEquals(input.getString(R.string.msg_name_required), ShadowToast.getTextOfLatestToast());

        name.setText("张三");
        // Sixteen digits: a name is now present, so the toast names the number, and the screen
        // neither finishes nor shows the progress overlay.
        number.setText("3501021990010112");
        input.onInputSubmit(null);
        assertEquals(input.getString(R.string.msg_number_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertEquals(View.GONE, input.findViewById(R.id.progressbarContainer).getVisibility());

        // Eighteen characters ending in X pass the check; the overlay appears at once and the
        // screen finishes asynchronously, so the test waits on isFinishing.
        number.setText("35010219900101123X");
        input.onInputSubmit(null);
        assertEquals(View.VISIBLE, input.findViewById(R.id.progressbarContainer).getVisibility());
        Wait.until(input::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        DetectResult result = result(input);
        assertTrue(result.isDetected());
        // The verification id in the result data echoes the submitted number.
        assertEquals("35010219900101123X", new JSONObject(result.getData()).getString("verificationId"));
    }

    @Test
    public void idCardPhotoIsTakenAndVerified() {
        IdCardPhotographActivity photograph = Robolectric.buildActivity(IdCardPhotographActivity.class).setup().get();
        // Setup alone starts the camera intent, so it is the next started activity.
        Intent capture = shadowOf(photograph).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        Bitmap card = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
        card.eraseColor(0xFF88AACC);
        // Delivering the capture result with the bitmap under "data" starts verification, and the
        // screen finishes on its own when that completes.
        shadowOf(photograph).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", card));
        Wait.until(photograph::isFinishing);
        assertTrue(result(photograph).isDetected());
        assertTrue(result(photograph).getData().contains("\"idcardImage\":true"));
    }
}

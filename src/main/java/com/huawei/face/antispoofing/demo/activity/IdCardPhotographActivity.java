/*
 * Takes one camera photo, turns it into Base64 JPEG text and sends it to
 * FaceAntispoofingSdk.remoteVerify on a ThreadUtils worker thread. The DetectResult comes back to
 * the caller under the extra "result". Control runs from onCreate to the camera app, then to
 * onActivityResult, then to the background verify, then to onFinish on the UI thread, which
 * finishes the screen. A cancelled or empty capture ends the screen without setting a result, so
 * the caller receives the default cancel code.
 */
package com.huawei.face.antispoofing.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;

import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.huawei.face.antispoofing.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;

/**
 * 身份证拍照：用相机拍下身份证，远程校验后把结果放在 "result" 返回
 */
public class IdCardPhotographActivity extends Activity {
    private static final String TAG = "IdCardPhotographActivity";
    private static final int REQUEST_CODE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // The camera is requested only on a fresh start. After recreation the first request is
        // still pending, so launching again would open a second capture.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // Without a photo the screen closes with no result, as returnPrev does on the input screen.
        if (requestCode != REQUEST_CODE_CAPTURE || resultCode != RESULT_OK || photo == null) {
            finish();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 of 100 is used before the bytes are Base64 encoded. NO_WRAP keeps the
        // encoded text on a single line.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final String idCardImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        // remoteVerify blocks, so it runs off the UI thread. Its result is posted back to the UI
        // thread before setResult and finish run.
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DetectResult detectResult = FaceAntispoofingSdk.getInstance().remoteVerify(idCardImage, "", "", "");
                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinish(detectResult);
                    }
                });
            }
        });
    }

    /**
     * The result is always returned with RESULT_OK, even when detection failed. The caller must
     * read isDetected to tell success from failure.
     */
    public void onFinish(DetectResult result) {
        Log.i(TAG, "[onFinish] detected=" + result.isDetected());
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

/*
 * Collects a name and id number and sends them through the SDK's remoteVerify on a worker thread.
 * The resulting DetectResult comes back as a "result" extra with RESULT_OK. A progress container
 * shows from submit until the result arrives, and returnPrev leaves without setting any result.
 */
package com.huawei.face.antispoofing.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.face.antispoofing.demo.utils.CheckUtils;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.huawei.face.demo.R;

public class IdCardInputActivity extends Activity {
    private static final String TAG = "IdCardInputActivity";
    private LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_idcard_input);
    }

    public synchronized void returnPrev(View view) {
        finish();
    }

    public synchronized void onInputSubmit(View view) {
        Log.i(TAG, "[onInputSubmit] onInputSubmit() start.");
        TextView nameTV = findViewById(R.id.name);
        TextView numberTV = findViewById(R.id.number);
        final String name = nameTV.getText().toString();
        final String number = numberTV.getText().toString();
        // Invalid input returns before the progress container is shown.
        if (!CheckUtils.checkInput(this, name, number)) {
            return;
        }
        mLayout = findViewById(R.id.progressbarContainer);
        mLayout.setVisibility(View.VISIBLE);
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The first two arguments are passed as empty strings; only name and number come
                // from the form.
                DetectResult detectResult = FaceAntispoofingSdk.getInstance().remoteVerify("", "", name, number);
                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinish(detectResult);
                    }
                });
            }
        });
    }

    public void onFinish(DetectResult result) {
        Log.i(TAG, "[onFinish] onFinish() start.");
        // mLayout is assigned only in onInputSubmit, so onFinish must follow a submit.
        mLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
        Log.i(TAG, "[onFinish] onFinish() leave.");
    }
}

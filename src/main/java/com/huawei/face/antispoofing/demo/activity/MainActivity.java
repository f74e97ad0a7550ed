/*
 * Forwards all of its own launch extras unchanged to FaceAntispoofingActivity, waits for that
 * screen's result and prints it in a single TextView. getInputData is a static helper that packs
 * four setup strings into an SDK InputData.
 */
package com.huawei.face.antispoofing.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;

/**
 * Demo入口：把启动参数交给活体检测页面，并显示返回的检测结果
 */
public class MainActivity extends Activity {
    private static final int REQUEST_CODE_DETECT = 1;
    private TextView mResultView;

    /**
     * Copies the four strings into a new InputData without checking them, so null values pass
     * through as null.
     */
    public static FaceAntispoofingSdk.InputData getInputData(String sdkLicence, String projectId, String version, String apiAddress) {
        FaceAntispoofingSdk.InputData inputData = new FaceAntispoofingSdk.InputData();
        inputData.sdkLicence = sdkLicence;
        inputData.projectId = projectId;
        inputData.version = version;
        inputData.apiAddress = apiAddress;
        return inputData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultView = new TextView(this);
        setContentView(mResultView);
        // Skipped after recreation so the detection screen is not started twice.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, FaceAntispoofingActivity.class);
            // getExtras returns null when the launch intent carried no extras, so the copy is
            // guarded.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivityForResult(intent, REQUEST_CODE_DETECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_DETECT) {
            return;
        }
        // A missing intent or a missing "result" extra counts as cancelled. Otherwise isDetected
        // chooses between showing the data and showing the error code plus its message.
        DetectResult result = data == null ? null : (DetectResult) data.getSerializableExtra("result");
        if (result == null) {
            mResultView.setText("已取消");
        } else if (result.isDetected()) {
            mResultView.setText("检测成功：" + result.getData());
        } else {
            mResultView.setText("检测失败：" + result.getError() + " " + result.getErrorMsg());
        }
    }
}

/*
 * Runs the live face check: it lays a circular face guide over the camera preview, feeds preview
 * frames to the FaceAntispoofingSdk singleton and reacts to its result listener. With a
 * "processType" extra, onCreate first checks the extras, initialises the SDK and fetches an sdk
 * token on a worker thread before init() runs. Without one, init() runs as soon as permission is
 * present. init() builds the views and calls initAndStart(), which registers the frame callback
 * and opens an SDK session once. mDialogIsShowing is shared by frame delivery, dialogs and id-card
 * hand-offs; while it is set, frames are dropped and no second dialog or hand-off starts.
 */
package com.huawei.face.antispoofing.demo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.face.antispoofing.demo.camera.CameraProxy;
import com.huawei.face.antispoofing.demo.camera.CameraSurfaceView;
import com.huawei.face.antispoofing.demo.meta.DetectViewThemeTypeEnum;
import com.huawei.face.antispoofing.demo.utils.CheckUtils;
import com.huawei.face.antispoofing.demo.utils.HwFaceClientAksk;
import com.huawei.face.antispoofing.demo.utils.PermissionUtils;
import com.huawei.face.antispoofing.demo.utils.RequestEntity;
import com.huawei.face.antispoofing.demo.view.CoverDrawable;
import com.huawei.face.antispoofing.demo.view.ProgressView;
import com.huawei.face.antispoofing.demo.view.RequestFailedDialog;
import com.huawei.face.antispoofing.demo.view.TimeoutDialog;
import com.huawei.face.antispoofing.http.ProcessTypeEnum;
import com.huawei.face.antispoofing.listener.FaceAntispoofingResultListener;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.huawei.face.demo.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 活体检测Activity
 */
public class FaceAntispoofingActivity extends BaseFaceAntipoofingActivity {
    private static final String TAG = "FaceAntispoofingActivity";
    /**
     * Guards initAndStart so the frame callback and SDK session are set up once, although init()
     * can be reached from onCreate, the permission result and the token callback.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    private CameraSurfaceView mCameraSurfaceView;
    private CoverDrawable mCoverDrawable;

    private TextView mDetectionTypeTextView;
    /**
     * Resized to the camera preview's size on layout passes, and hidden again when a failed
     * request is retried.
     */
    private ImageView mFixedFaceView;
    private ImageView mOutlineView;

    private ProgressView mProgressView;

    /**
     * Pixel offset used once above the face circle and twice above the detection-type text.
     */
    private static final int TWO_HUNDRED = 200;

    /**
     * Created in initAndStart. It is true while a timeout or failure dialog or an id-card hand-off
     * is active, and during that time preview frames are not sent to the SDK.
     */
    private AtomicBoolean mDialogIsShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasPermission = PermissionUtils.checkPermission(this);
        Intent intent = getIntent();
        String processType = intent.getStringExtra("processType");
        // Without a processType no SDK init happens here, so the check in onResume decides whether
        // the screen stays.
        boolean noProcessType = TextUtils.isEmpty(processType);
        if (!noProcessType) {
            // The token fetch runs whether or not permission is granted; whether it calls init()
            // is decided when the token arrives.
            initWhenNoToken(intent, hasPermission);
        } else {
            // If permission is missing, init() is left to onRequestPermissionsResult.
            if (hasPermission) {
                init();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array does nothing: the screen neither starts nor finishes.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                // A single denied permission ends the screen with a cancel result.
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this,
                            getString(R.string.msg_device_permission_required), Toast.LENGTH_LONG).show();
                    onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorCancel));
                    return;
                }
            }
            // With a processType the token callback starts the screen once the token is in.
            if (TextUtils.isEmpty(getIntent().getStringExtra("processType"))
                    || !TextUtils.isEmpty(FaceAntispoofingSdk.getInstance().getInputData().sdkToken)) {
                init();
            }
        }
    }

    private void init() {
        // Keeps the display from sleeping while detection runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化页面
        setContentView(R.layout.activity_face_antispoofing_detect);
        mCameraSurfaceView = findViewById(R.id.face_view);
        FrameLayout headCoverLayout = findViewById(R.id.head_cover);

        mDetectionTypeTextView = findViewById(R.id.detection_type);
        mFixedFaceView = findViewById(R.id.fixed_face_view);
        mOutlineView = findViewById(R.id.face_outline);
        mCameraSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mCameraSurfaceView.getWidth();
                int height = mCameraSurfaceView.getHeight();
                int imgWidth = mFixedFaceView.getWidth();
                int imgHeight = mFixedFaceView.getHeight();
                // Sizes are only reset when they differ. Setting layout params triggers another
                // layout pass, so matching sizes end the repeat.
                if (imgWidth != width || imgHeight != height) {
                    FrameLayout.LayoutParams newLp = new FrameLayout.LayoutParams(width, height);
                    mFixedFaceView.setLayoutParams(newLp);
                }
            }
        });

        // Posted so it runs after the views are attached and laid out, when headCoverLayout's
        // edges are known. Example: widthPixels 1000 gives radius 350, diameter 700, centre (500,
        // 550) and side margins of 150. The outline then spans x 150..850 and y 200..900, centred
        // on the same point, and the text sits 700+200+200 = 1100 px from the top.
        mDetectionTypeTextView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int headDrawableCenterX = displayMetrics.widthPixels / 2;
                int headDrawableRadius = (int) (displayMetrics.widthPixels * 0.7) / 2;
                int headDrawableDiameter = headDrawableRadius * 2;
                int headDrawableCenterY = headDrawableRadius + TWO_HUNDRED;

                // The theme is fixed to light here, so baseColor is white and the night colour is
                // not used.
                DetectViewThemeTypeEnum type = DetectViewThemeTypeEnum.THEME_LIGHT;
                int baseColor = (type == DetectViewThemeTypeEnum.THEME_DARK) ? getResources().getColor(R.color.night_color_primary) : Color.WHITE;
                ColorDrawable colorDrawable = new ColorDrawable(baseColor);
                colorDrawable.setBounds(new Rect(headCoverLayout.getLeft(), headCoverLayout.getTop(), headCoverLayout.getRight(), headCoverLayout.getBottom()));

                // The cover paints the base colour over headCoverLayout's bounds around the circle
                // given by the same centre and radius as the outline.
                mCoverDrawable = new CoverDrawable(colorDrawable, FaceAntispoofingActivity.this, headDrawableCenterX, headDrawableCenterY, headDrawableRadius);
                mCoverDrawable.setTheme(type);

                FrameLayout.LayoutParams headFaceRecLp = new FrameLayout.LayoutParams(headDrawableDiameter, headDrawableDiameter);
                headFaceRecLp.setMargins((int) (displayMetrics.widthPixels * 0.15), TWO_HUNDRED, (int) (displayMetrics.widthPixels * 0.15), TWO_HUNDRED);
                mOutlineView.setLayoutParams(headFaceRecLp);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDetectionTypeTextView.getLayoutParams();
                lp.topMargin = headDrawableDiameter + TWO_HUNDRED + TWO_HUNDRED;
                mDetectionTypeTextView.setLayoutParams(lp);

                headCoverLayout.setBackground(mCoverDrawable);
                // The progress view fills the cover and is given the same circle, so it draws
                // around the face guide.
                mProgressView = new ProgressView(FaceAntispoofingActivity.this);
                FrameLayout.LayoutParams frLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                headCoverLayout.addView(mProgressView, frLp);
                mProgressView.initDrawable(headDrawableCenterX, headDrawableCenterY, headDrawableRadius);
                mProgressView.setTheme(type);
            }
        });

        // Runs before the posted layout runnable, so early SDK callbacks can arrive while
        // mCoverDrawable and mProgressView are still null; their null checks drop them.
        initAndStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FaceAntispoofingSdk detector = FaceAntispoofingSdk.getInstance();
        if (detector.isInitializedSucceed()) {
            return;
        } else {
            // onCreate runs first, so in the processType path this sees initSdk's outcome. A
            // validation return before initSdk also ends here, with the SDK-init error after 1000
            // ms.
            ThreadUtils.getInstance().runOnUiPostDelayed(new Runnable() {
                @Override
                public void run() {
                    onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorSDKInitError, "sdk init error"));
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SDK session on every destroy, whether or not one was started.
        FaceAntispoofingSdk.getInstance().stopSession();
    }

    public void onCloseClicked(View view) {
        onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorCancel));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onCancelClicked();
    }

    /**
     * synchronized plus isInited make repeated calls no-ops.
     */
    private synchronized void initAndStart() {
        if (isInited.get()) {
            return;
        }
        mCameraSurfaceView.setPreviewDataCallback(new CameraProxy.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                // While a dialog or hand-off holds the flag, frames are dropped, so the session
                // gets no input until a retry clears it.
                if (mDialogIsShowing.get()) {
                    return;
                }
                FaceAntispoofingSdk.getInstance().onDetect(data, width, height);
            }
        });
        FaceAntispoofingSdk.getInstance().startNewSession(faceAntispoofingResultListener);
        // Starts cleared, so frames flow to the SDK right after the session opens.
        mDialogIsShowing = new AtomicBoolean(false);
        isInited.set(true);
    }

    public void updateWarnMsg(String msg) {
        // Null until the posted layout runnable builds the cover, so messages before that are
        // dropped.
        if (mCoverDrawable != null) {
            mCoverDrawable.updateMsg(msg);
        }
    }

    public void updateShowProcessingStatus(boolean shouldShow) {
        if (mProgressView == null) {
            return;
        }
        // Posts to the UI thread so the listener can call this from any thread.
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldShow) {
                    mProgressView.setVisibility(View.VISIBLE);
                } else {
                    mProgressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void remoteTimeout() {
        // The flag is set before the dialog is posted, which stops frame delivery at once and
        // keeps a second timeout or failure from stacking another dialog. Retry restarts the SDK
        // session and then clears the flag; exit ends with a cancel result.
        if (mDialogIsShowing.get()) {
            return;
        }
        mDialogIsShowing.set(true);
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TimeoutDialog.Builder(FaceAntispoofingActivity.this)
                        .setExitClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorCancel));
                            }
                        }).setRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FaceAntispoofingSdk.getInstance().restartSession();
                        mDialogIsShowing.set(false);
                    }
                }).create().show();
            }
        });
    }

    private void remoteRequestSucceed(DetectResult result) {
            // Only the data of the SDK result is carried into a fresh success result.
            onFinish(DetectResult.success(result.getData()));
    }

    private void remoteRequestFailed(String errorMsg) {
        // Follows the same flag rule as remoteTimeout. Exit returns a server-error result carrying
        // errorMsg; retry clears the flag, restarts the session and hides the fixed face view.
        if (mDialogIsShowing.get()) {
            return;
        }
        mDialogIsShowing.set(true);
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RequestFailedDialog.Builder(FaceAntispoofingActivity.this)
                        .setExitClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorServerError, errorMsg));
                            }
                        }).setRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialogIsShowing.set(false);
                        FaceAntispoofingSdk.getInstance().restartSession();
                        mFixedFaceView.setVisibility(View.INVISIBLE);
                    }
                }).create().show();
            }
        });
    }

    private void jumpToIdCardInput() {
        // The flag stays set, so frames stay paused while the id-card screen is up.
        // FLAG_ACTIVITY_FORWARD_RESULT passes that screen's result to whoever started this one.
        if (mDialogIsShowing.get()) {
            return;
        }
        mDialogIsShowing.set(true);
        Intent intent = new Intent(this, IdCardInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    private void jumpToIdCardPhotograph() {
        // Same guarded hand-off as jumpToIdCardInput, but to the photograph screen.
        if (mDialogIsShowing.get()) {
            return;
        }
        mDialogIsShowing.set(true);
        Intent intent = new Intent(this, IdCardPhotographActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    /**
     * 没有sdktoken情况下，初始化SDK并请求sdktoken
     */
    private void initWhenNoToken(Intent intent, boolean hasPermission) {
        Log.i(TAG, "[initWhenNoToken] initWhenNoToken start.");
        String processType = intent.getStringExtra("processType");
        // An unsupported type shows a toast and returns before initSdk and before any token
        // request.
        if (!CheckUtils.containPlanType(processType)) {
            CheckUtils.showToast(this, getString(R.string.msg_plan_type_not_ok));
            return;
        }
        final String sdkLicence = intent.getStringExtra("sdkLicence");
        final String projectId = intent.getStringExtra("projectId");
        final String appKey = intent.getStringExtra("appKey");
        final String appSecret = intent.getStringExtra("appSecret");
        final String verificationId = intent.getStringExtra("verificationId");
        final String verificationName = intent.getStringExtra("verificationName");
        final String faceImage2 = intent.getStringExtra("faceImage2");
        final String idCardImage1 = intent.getStringExtra("idCardImage1");
        final String idCardImage2 = intent.getStringExtra("idCardImage2");
        // 人脸比对，不上传人脸照片，返回错误
        if (ProcessTypeEnum.LIVE_COMPARE.getDesc().equals(processType) && TextUtils.isEmpty(faceImage2)) {
            CheckUtils.showToast(this, getString(R.string.msg_backed_face_image_required));
            return;
        }
        // 活体检测collect，或仅活体检测
        if (ProcessTypeEnum.LIVE_DETECT_ONLY.getDesc().equals(processType) || ProcessTypeEnum.LIVE_DETECT_IDCARD_COLLECT.getDesc().equals(processType)) {
            // 中间页必填项校验
            if (!CheckUtils.checkInput(this, verificationName, verificationId)) {
                return;
            }
        }
        // 1.初始化sdk
        String apiAddress = "face-api.example/v1/infers/00000000-0000-0000-0000-000000000000";
        FaceAntispoofingSdk.InputData inputData = MainActivity.getInputData(sdkLicence, projectId, "v1", apiAddress);
        FaceAntispoofingSdk.LOG = true;
        boolean initSdkSucceed = FaceAntispoofingSdk.getInstance().initSdk(this, inputData, "zh");
        // A failed init only logs and returns. No token is fetched and init() is never called from
        // here.
        if (!initSdkSucceed) {
            Log.e(TAG, "[initWhenNoToken] initSdk failed.");
            return;
        }
        // 2.获取sdktoken
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RequestEntity entity = new RequestEntity();
                entity.setAppKey(appKey);
                entity.setAppSecret(appSecret);
                entity.setRegion("cn-north-4");
                entity.setProjectId(projectId);
                entity.setProcessType(processType);
                entity.setFaceImage2(faceImage2);
                entity.setIdcardImage1(idCardImage1);
                entity.setIdcardImage2(idCardImage2);
                entity.setVerificationName(verificationName);
                entity.setVerificationId(verificationId);
                HwFaceClientAksk cloudClient = new HwFaceClientAksk(FaceAntispoofingActivity.this, entity);
                String token = cloudClient.getToken();
                FaceAntispoofingSdk.getInstance().getInputData().sdkToken = token;
                Log.i(TAG, "okhttp sdkToken obtained=" + !TextUtils.isEmpty(token));
                String resultMessage = getString(TextUtils.isEmpty(token) ? R.string.msg_get_sdk_token_fail : R.string.msg_get_sdk_token_success);
                // 显示结果
                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed token ends the screen. With a token, a permission not yet
                        // granted leaves init() to the permission result callback; a screen that
                        // callback has already started is not started again.
                        if (hasPermission || TextUtils.isEmpty(token) || !isInited.get()
                                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(FaceAntispoofingActivity.this, resultMessage, Toast.LENGTH_LONG).show();
                            // 3.开启活体检测
                            if (TextUtils.isEmpty(token)) {
                                // A missing token closes the screen with plain finish(), so no
                                // "result" extra is set.
                                FaceAntispoofingActivity.this.finish();
                            } else {
                                init();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Passed to startNewSession. Its callbacks drive the cover text, dialogs, hand-offs and
     * progress view.
     */
    private FaceAntispoofingResultListener faceAntispoofingResultListener = new FaceAntispoofingResultListener() {
        @Override
        public void onDetecting(int errorCode, String errorMsg) {
            Log.d(TAG, "faceAntispoofingResultListener errorCode=" + errorCode);
            // Only the message is shown on the cover; the error code is just logged.
            updateWarnMsg(errorMsg);
        }

        @Override
        public void onDetectChange(DetectTypeEnum detectTypeEnum) {
            Log.d(TAG, "faceAntispoofingResultListener onDetectChange=" + detectTypeEnum.getDesc());
            // 将回调的识别类型展示到textview上
            if (mDetectionTypeTextView != null) {
                mDetectionTypeTextView.setText(detectTypeEnum.getDesc());
            }
        }

        @Override
        public void onDetectTimeOut() {
            Log.d(TAG, "faceAntispoofingResultListener onDetectTimeOut start.");
            remoteTimeout();
        }

        @Override
        public void onDetectLocalFinish(DetectResult detectResult) {
            Log.d(TAG, "faceAntispoofingResultListener onDetectLocalFinish start.");
            // 本地检测完成，更新提示文字
            if (mDetectionTypeTextView != null) {
                mDetectionTypeTextView.setText(getString(R.string.msg_local_detect_success));
            }
            // Reads the second ':'-separated field of the sdk token as the plan code; a token
            // without one has no plan code.
            String[] tokenFields = String.valueOf(FaceAntispoofingSdk.getInstance().getInputData().sdkToken).split("[:]");
            // For example, a token "a:b:c" yields "b". A null token becomes the string "null",
            // which has one field, so planType is null and no hand-off happens.
            String planType = tokenFields.length > 1 ? tokenFields[1] : null;
            // The two checks are independent, but each jump is flag-guarded, so at most one screen
            // starts.
            if (ProcessTypeEnum.LIVE_DETECT_MANUAL.getCode().equals(planType)) {
                jumpToIdCardInput();
            }
            if (ProcessTypeEnum.LIVE_DETECT_IDCARD.getCode().equals(planType)
                    || ProcessTypeEnum.LIVE_DETECT_IDCARD_COLLECT.getCode().equals(planType)) {
                jumpToIdCardPhotograph();
            }
            // Shown while the remote result is awaited; onDetectFinish hides it again.
            updateShowProcessingStatus(true);
        }

        @Override
        public void onDetectFinish(DetectResult detectResult) {
            updateShowProcessingStatus(false);
            Log.d(TAG, "faceAntispoofingResultListener onDetectFinish start." + detectResult.isDetected() + "||" + detectResult.getErrorMsg());
            // Success ends the screen; failure opens the retry dialog unless one is already
            // showing.
            if (detectResult.isDetected()) {
                // 调用成功，拿到成功数据后结束页面
                remoteRequestSucceed(detectResult);
            } else {
                // 调用失败，拿到错误Msg，请把这个Msg显示给用户
                remoteRequestFailed(detectResult.getErrorMsg());
            }
        }
    };
}

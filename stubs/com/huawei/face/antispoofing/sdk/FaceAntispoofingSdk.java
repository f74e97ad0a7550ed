package com.huawei.face.antispoofing.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.face.antispoofing.http.ProcessTypeEnum;
import com.huawei.face.antispoofing.listener.FaceAntispoofingResultListener;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): it needs a licence and project to initialise, then walks each session through the
 * detect types, FRAMES_PER_TYPE full frames each (an empty frame means no face), and answers the
 * listener. After the local steps it verifies at once, unless the token's plan needs an ID card,
 * whose screen then calls remoteVerify. Verification succeeds when the session has an sdk token whose
 * id (the part before the first ':') is not empty.
 * A session that does not finish within SESSION_TIMEOUT_MS reports a timeout.
 */
public class FaceAntispoofingSdk {
    public static final int FRAMES_PER_TYPE = 3;
    public static final long SESSION_TIMEOUT_MS = 30000;
    public static final int ERROR_NO_FACE = 1001;
    public static boolean LOG = false;

    private static final FaceAntispoofingSdk INSTANCE = new FaceAntispoofingSdk();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;
    private InputData inputData;
    private boolean initialized;
    private FaceAntispoofingResultListener listener;
    private int frames;
    private boolean localFinished;

    public static class InputData {
        public String sdkLicence;
        public String projectId;
        public String version;
        public String apiAddress;
        public String sdkToken;
    }

    public static FaceAntispoofingSdk getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initSdk(Context context, InputData inputData, String language) {
        this.inputData = inputData;
        initialized = inputData != null && !TextUtils.isEmpty(inputData.sdkLicence) && !TextUtils.isEmpty(inputData.projectId);
        return initialized;
    }

    public synchronized boolean isInitializedSucceed() {
        return initialized;
    }

    public synchronized InputData getInputData() {
        return inputData;
    }

    public synchronized void startNewSession(FaceAntispoofingResultListener listener) {
        this.listener = listener;
        restartSession();
    }

    public synchronized void restartSession() {
        frames = 0;
        localFinished = false;
        main.removeCallbacks(timeout);
        main.postDelayed(timeout, SESSION_TIMEOUT_MS);
    }

    public synchronized void stopSession() {
        main.removeCallbacks(timeout);
        listener = null;
    }

    public synchronized void onDetect(byte[] data, int width, int height) {
        if (listener == null || localFinished) {
            return;
        }
        if (data == null || data.length == 0 || data.length < width * height) {
            listener.onDetecting(ERROR_NO_FACE, "未检测到人脸");
            return;
        }
        DetectTypeEnum[] types = DetectTypeEnum.values();
        if (frames % FRAMES_PER_TYPE == 0) {
            listener.onDetectChange(types[frames / FRAMES_PER_TYPE]);
        }
        listener.onDetecting(0, "");
        frames++;
        if (frames < types.length * FRAMES_PER_TYPE) {
            return;
        }
        localFinished = true;
        main.removeCallbacks(timeout);
        FaceAntispoofingResultListener current = listener;
        current.onDetectLocalFinish(DetectResult.success(null));
        if (!needsIdCard()) {
            current.onDetectFinish(remoteVerify("", "", "", ""));
        }
    }

    /**
     * Verifies the session with the ID card data the caller has (images or name and number).
     */
    public synchronized DetectResult remoteVerify(String idcardImage1, String idcardImage2, String name, String number) {
        if (inputData == null || TextUtils.isEmpty(inputData.sdkToken) || inputData.sdkToken.startsWith(":")) {
            return DetectResult.failed(DetectErrorEnum.VerifyErrorServerError, "sdk token is invalid");
        }
        String data = "{\"verificationName\":\"" + name + "\",\"verificationId\":\"" + number
                + "\",\"idcardImage\":" + !TextUtils.isEmpty(idcardImage1) + "}";
        return DetectResult.success(data);
    }

    private boolean needsIdCard() {
        String token = inputData == null ? null : inputData.sdkToken;
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length < 2) {
            return false;
        }
        return ProcessTypeEnum.LIVE_DETECT_MANUAL.getCode().equals(parts[1])
                || ProcessTypeEnum.LIVE_DETECT_IDCARD.getCode().equals(parts[1])
                || ProcessTypeEnum.LIVE_DETECT_IDCARD_COLLECT.getCode().equals(parts[1]);
    }

    private synchronized void onTimeout() {
        if (listener != null && !localFinished) {
            listener.onDetectTimeOut();
        }
    }
}

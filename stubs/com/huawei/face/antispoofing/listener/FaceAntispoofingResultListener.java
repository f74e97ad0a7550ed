package com.huawei.face.antispoofing.listener;

import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): what a session tells its caller.
 */
public interface FaceAntispoofingResultListener {
    void onDetecting(int errorCode, String errorMsg);

    void onDetectChange(DetectTypeEnum detectTypeEnum);

    void onDetectTimeOut();

    void onDetectLocalFinish(DetectResult detectResult);

    void onDetectFinish(DetectResult detectResult);
}

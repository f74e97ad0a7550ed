package com.huawei.face.antispoofing.meta;

import java.io.Serializable;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): a detection's outcome: success with its data, or an error and message.
 */
public class DetectResult implements Serializable {
    private final boolean detected;
    private final String data;
    private final DetectErrorEnum error;
    private final String errorMsg;

    private DetectResult(boolean detected, String data, DetectErrorEnum error, String errorMsg) {
        this.detected = detected;
        this.data = data;
        this.error = error;
        this.errorMsg = errorMsg;
    }

    public static DetectResult success(String data) {
        return new DetectResult(true, data, null, null);
    }

    public static DetectResult failed(DetectErrorEnum error) {
        return failed(error, error.getDesc());
    }

    public static DetectResult failed(DetectErrorEnum error, String errorMsg) {
        return new DetectResult(false, null, error, errorMsg);
    }

    public boolean isDetected() {
        return detected;
    }

    public String getData() {
        return data;
    }

    public DetectErrorEnum getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

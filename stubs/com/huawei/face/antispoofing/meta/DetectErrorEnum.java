package com.huawei.face.antispoofing.meta;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): why a detection ended without success.
 */
public enum DetectErrorEnum {
    VerifyErrorCancel("用户取消"),
    VerifyErrorSDKInitError("SDK初始化失败"),
    VerifyErrorServerError("服务端校验失败"),
    VerifyErrorTimeout("检测超时");

    private final String desc;

    DetectErrorEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}

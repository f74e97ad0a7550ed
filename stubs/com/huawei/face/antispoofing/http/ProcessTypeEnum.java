package com.huawei.face.antispoofing.http;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): the verification plans: the code is the plan field of an sdk token (its second
 * ':'-separated part), the desc is the name a caller passes as processType.
 */
public enum ProcessTypeEnum {
    LIVE_DETECT_ONLY("1", "live_detect_only"),
    LIVE_COMPARE("2", "live_compare"),
    LIVE_DETECT_MANUAL("3", "live_detect_manual"),
    LIVE_DETECT_IDCARD("4", "live_detect_idcard"),
    LIVE_DETECT_IDCARD_COLLECT("5", "live_detect_idcard_collect");

    private final String code;
    private final String desc;

    ProcessTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

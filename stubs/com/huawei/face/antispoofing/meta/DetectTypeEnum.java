package com.huawei.face.antispoofing.meta;

/**
 * Stand-in for the face liveness SDK (detection is a device and cloud service): the actions a session asks for, in order.
 */
public enum DetectTypeEnum {
    FACE("请正对屏幕"),
    BLINK("请眨眨眼"),
    MOUTH("请张张嘴");

    private final String desc;

    DetectTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}

package com.tencent.could.huiyansdk.entity;

/**
 * Stand-in for the face verification SDK's risk result cache.
 */
public class TuringResultCacheEntity {
    private boolean needFrameCheck;

    public boolean isNeedFrameCheck() {
        return needFrameCheck;
    }

    public void setNeedFrameCheck(boolean needFrameCheck) {
        this.needFrameCheck = needFrameCheck;
    }
}

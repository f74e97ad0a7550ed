package com.tencent.could.huiyansdk.turing;

import com.tencent.could.huiyansdk.entity.TuringResultCacheEntity;

/**
 * Stand-in for the face verification SDK's risk manager: the result cache and the extra parameters.
 */
public class TuringManager {
    public TuringResultCacheEntity turingResultCache = new TuringResultCacheEntity();
    private String extraParams;

    public static class Holder {
        public static final TuringManager INSTANCE = new TuringManager();
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }
}

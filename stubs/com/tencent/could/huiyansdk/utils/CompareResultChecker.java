package com.tencent.could.huiyansdk.utils;

import com.tencent.could.huiyansdk.entity.HPCCompareResult;

/**
 * Stand-in for the face verification SDK's compare result check: valid when present with error code 0.
 */
public class CompareResultChecker {

    public static boolean isResultValid(HPCCompareResult result) {
        return result != null && result.errorCode == 0;
    }
}

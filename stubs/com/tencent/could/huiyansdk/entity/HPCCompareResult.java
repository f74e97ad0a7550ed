package com.tencent.could.huiyansdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the face verification SDK's compare result, read from JSON: an error code, 0 when the compare ran.
 */
public class HPCCompareResult {
    @SerializedName("ErrorCode")
    public int errorCode = -1;

    @SerializedName("ErrorMsg")
    public String errorMsg;
}

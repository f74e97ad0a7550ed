package com.tencent.could.huiyansdk.entity;

import com.google.gson.a.c_2;

/**
 * Unlike BuriedPointAction, no field has a default: errorCode reads 0 and errorMsg null until set.
 */
public class BuriedPointInfoError {

    @c_2(a = "errorCode")
    public long errorCode;

    @c_2(a = "errorMsg")
    public String errorMsg;

    public long getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}

/*
 * Carries an error code and message under the JSON keys errorCode and errorMsg, with plain getters
 * and setters.
 */
package com.tencent.could.huiyansdk.entity;

import com.google.gson.annotations.SerializedName;

public class BuriedPointInfoError {

    @SerializedName("errorCode")
    public long errorCode;

    @SerializedName("errorMsg")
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

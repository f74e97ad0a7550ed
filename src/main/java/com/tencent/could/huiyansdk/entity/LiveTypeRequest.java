/*
 * Gathers the fields of a request that Gson maps to JSON: platform, selectData, deviceToken,
 * turingFaceData, enableSecretKey and timestamp. Each field has an initializer, so a fresh
 * instance yields platform 2, empty strings, false and 0 rather than nulls, and callers fill in
 * real values through the setters or the public fields.
 */
package com.tencent.could.huiyansdk.entity;

import com.google.gson.annotations.SerializedName;

public class LiveTypeRequest {

    /**
     * Starts at 2. This field, deviceToken and turingFaceData carry no SerializedName annotation, unlike the
     * other fields.
     */
    public int platform = 2;

    @SerializedName("select_data")
    public String selectData = "";

    /**
     * With Gson's default naming, this field and turingFaceData use their camel-case names as
     * keys, while the annotated fields use snake_case keys such as select_data.
     */
    public String deviceToken = "";

    public String turingFaceData = "";

    @SerializedName("enable_secret_key")
    public boolean enableSecretKey = false;

    @SerializedName("timestamp")
    public long timestamp  = 0L;

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getPlatform() {
        return platform;
    }

    public String getSelectData() {
        return selectData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTuringFaceData() {
        return turingFaceData;
    }

    public boolean isEnableSecretKey() {
        return enableSecretKey;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEnableSecretKey(boolean enableSecretKey) {
        this.enableSecretKey = enableSecretKey;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSelectData(String selectData) {
        this.selectData = selectData;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTuringFaceData(String turingFaceData) {
        this.turingFaceData = turingFaceData;
    }
}

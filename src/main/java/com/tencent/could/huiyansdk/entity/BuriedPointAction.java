/*
 * Holds one tracking event (stage, action, info and timestamp) as a plain bean that Gson maps to
 * and from the JSON keys Stage, Action, Info and Timestamp.
 */
package com.tencent.could.huiyansdk.entity;

import com.google.gson.annotations.SerializedName;

public class BuriedPointAction {
    @SerializedName("Stage")
    public String stage = "";
    @SerializedName("Action")
    public String action = "";
    @SerializedName("Info")
    public String info = "";
    @SerializedName("Timestamp")
    public long timestamp = -1;


    public String getAction() {
        return action;
    }

    public String getInfo() {
        return info;
    }

    public String getStage() {
        return stage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

package com.tencent.could.huiyansdk.entity;

import com.google.gson.a.c_2;

/**
 * Strings start empty rather than null, and -1 marks a timestamp never set. Setters accept null,
 * so getters may return null afterwards.
 */
public class BuriedPointAction {
    @c_2(a = "Stage")
    public String stage = "";
    @c_2(a = "Action")
    public String action = "";
    @c_2(a = "Info")
    public String info = "";
    @c_2(a = "Timestamp")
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

package com.tencent.could.huiyansdk.entity;

/**
 * Stand-in for the face verification SDK's customer config: the auth tips text and its colour.
 */
public class CustomerConfig {
    private String authTips;
    private int authTipsTextColor;

    public String getAuthTips() {
        return authTips;
    }

    public void setAuthTips(String authTips) {
        this.authTips = authTips;
    }

    public int getAuthTipsTextColor() {
        return authTipsTextColor;
    }

    public void setAuthTipsTextColor(int authTipsTextColor) {
        this.authTipsTextColor = authTipsTextColor;
    }
}

/*
 * Serializable parameters a page sends when asking to choose images: a name, a success callback
 * name, an upload token, a size threshold and a count.
 */
package com.privatia.freight.entity;

import java.io.Serializable;

/**
 * 页面选择图片的参数：回调函数名、上传 token、压缩阈值（MB）和数量
 */
public class ChooseImageBean implements Serializable {

    private String name;

    private String success;

    private String token;

    /**
     * maxSize is held as a string, so whoever reads it must parse it into a number before
     * comparing sizes.
     */
    private String maxSize;

    /**
     * count is an int and is 0 when it was never set.
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

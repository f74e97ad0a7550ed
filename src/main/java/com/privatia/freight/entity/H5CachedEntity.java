/*
 * Holds the token and phone number that a page sends after login; it is Serializable, and fastjson
 * fills it from JSON keys with the same names.
 */
package com.privatia.freight.entity;

import java.io.Serializable;

/**
 * 页面登录后缓存的登录信息
 */
public class H5CachedEntity implements Serializable {

    private String token;

    private String phone;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP client: the members the app calls, doing real HTTP through okhttp.
 * Requests follow stubhost.HostSetting.
 */
public class OkGo {

    static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}

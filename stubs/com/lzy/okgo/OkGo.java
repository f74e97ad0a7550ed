package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP client: the members the app calls, doing real HTTP through okhttp.
 * Requests follow stubhost.HostSetting. Its one okhttp client also serves the WebSocket and OCR
 * stand-ins.
 */
public class OkGo {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}

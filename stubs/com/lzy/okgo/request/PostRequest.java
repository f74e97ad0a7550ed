package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubhost.HostSetting;

/**
 * Stand-in for OkGo's POST request: headers, a JSON body or multipart files, sent through okhttp.
 * The asynchronous execute answers on the main thread, as OkGo does.
 */
public class PostRequest<T> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private boolean multipart;
    private String json;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> headers(String key, String value) {
        headers.add(key, value == null ? "" : value);
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        return this;
    }

    public PostRequest<T> isMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    private Request build() {
        RequestBody body;
        // Files or isMultipart take precedence over a JSON body here, whereas OkGo sends a body
        // set through upJson ahead of its parameters.
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                builder.addFormDataPart(fileKeys.get(i), file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")));
            }
            body = builder.build();
        } else {
            // With no JSON set, this sends an empty JSON-typed body, where OkGo would send an
            // empty form.
            body = RequestBody.create(json == null ? "" : json, JSON);
        }
        return new Request.Builder().url(HostSetting.rewrite(url)).headers(headers.build()).post(body).build();
    }

    /**
     * Synchronous form: the okhttp response, for callers on a worker thread.
     */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getClient().newCall(build()).execute();
    }

    /**
     * Only onSuccess or onError is called here, unlike OkGo, which also calls the callback's
     * onStart before the request and onFinish after it.
     */
    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = build();
        } catch (RuntimeException e) {
            main.post(() -> callback.onError(new Response<>(null, -1, e.getMessage(), e)));
            return;
        }
        OkGo.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<>(null, -1, e.getMessage(), e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body() == null ? null : response.body().string();
                int code = response.code();
                String message = response.message();
                response.close();
                if (code >= 200 && code < 300) {
                    main.post(() -> callback.onSuccess(new Response<>(body, code, message, null)));
                } else {
                    IOException e = new IOException("HTTP " + code + " " + message);
                    main.post(() -> callback.onError(new Response<>(body, code, message, e)));
                }
            }
        });
    }
}

/*
 * Declares an OkHttp-style call over okhttp3 types: one request run by execute or enqueue, which
 * can be cancelled, queried for its state, given a timeout and cloned.
 */
package com.tencent.cloud.ai.network.okhttp3;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/**
 * Cloneable only marks support for Object.clone and declares no method itself.
 */
public interface Call extends Cloneable {
    Request request();

    void enqueue(Callback callback);

    Response execute() throws IOException;

    void cancel();

    boolean isExecuted();

    boolean isCanceled();

    Timeout timeout();

    Call clone();
}

package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Stand-in for OkGo's string callback; called on the main thread.
 */
public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}

package com.tencent.could.component.common.ai.net;

/**
 * Stand-in for the face verification SDK's network JSON listener.
 */
public interface IJsonDataListener {
    void onFailed(String error);

    void onSuccess(String response);
}

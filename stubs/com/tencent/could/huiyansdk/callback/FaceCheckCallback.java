package com.tencent.could.huiyansdk.callback;

/**
 * Stand-in for the face verification SDK's face check callback.
 */
public interface FaceCheckCallback {
    void onFail(String error);

    void onSuccess();
}

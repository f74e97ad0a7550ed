/*
 * Handles the risk level reply after face data is sent. The caller's FaceCheckCallback is notified
 * first, and then a non-empty reply is parsed as JSON to update shared state. need_video becomes
 * the need-frame-check flag in the manager's result cache, and extra_params is handed to the
 * manager.
 */
package com.tencent.could.huiyansdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.huiyansdk.callback.FaceCheckCallback;
import com.tencent.could.huiyansdk.entity.TuringResultCacheEntity;
import com.tencent.could.huiyansdk.manager.LogHolder;
import com.tencent.could.huiyansdk.turing.TuringManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class RiskLevelListener implements IJsonDataListener  {
    /**
     * May be null, and both paths check for that before calling it.
     */
    public final FaceCheckCallback callback;

    public RiskLevelListener(FaceCheckCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onFailed(String error) {
        if (callback != null) {
            callback.onFail(error);
        }
        if (!TextUtils.isEmpty(error)) {
            LogHolder.Holder.INSTANCE.log(2,"HuiYanSenderHelper","sendOnTuringFaceDataSuccess error: " + error);
        }
    }

    @Override
    public void onSuccess(String response) {
        LogHolder.Holder.INSTANCE.log(2,"HuiYanSenderHelper","got risk level: " + response);
        if (callback != null) {
            // Fires before the reply is parsed, so it reports success even if the JSON below is
            // malformed or lacks a key.
            callback.onSuccess();
        }
        Log.d("HuiYanSenderHelper","onSuccess() called with: response = [" + response + "]");
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                TuringManager turingManager = TuringManager.Holder.INSTANCE;
                // getBoolean throws JSONException if need_video is missing or not a boolean, which
                // skips both the cache update and extra_params.
                boolean needVideo = jsonObject.getBoolean("need_video");
                TuringResultCacheEntity cacheEntity = turingManager.turingResultCache;
                // The cache may not exist yet. Then need_video is dropped, but extra_params is
                // still applied.
                if (cacheEntity != null) {
                    cacheEntity.setNeedFrameCheck(needVideo);
                }
                // getString also throws when extra_params is absent, but by then the cache flag
                // has already been set.
                TuringManager.Holder.INSTANCE.setExtraParams(jsonObject.getString("extra_params"));
            } catch (JSONException e) {
                LogHolder.Holder.INSTANCE.log(2,"HuiYanSenderHelper","sendOnTuringFaceDataSuccess error: " + e.getLocalizedMessage());
            }
        }
    }
}

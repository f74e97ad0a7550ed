package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

/**
 * Stand-in for the location SDK's result listener.
 */
public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String code, String message);
}

package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

/**
 * Stand-in for the location SDK's send listener; its failure carries the notes too.
 */
public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String code, String message, List<ShippingNoteInfo> list);
}

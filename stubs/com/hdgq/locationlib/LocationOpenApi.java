package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the freight location-monitoring SDK, whose platform can't be had here. It checks
 * its input, remembers the started shipping notes, and answers the listener at once with those
 * notes, or with a failure code and message (e.g. a send or stop for a note never started).
 */
public class LocationOpenApi {
    public static final String CODE_PARAM_ERROR = "100001";
    public static final String CODE_NOT_AUTHED = "100002";
    public static final String CODE_NOT_STARTED = "100003";

    private static boolean authed;
    private static final Map<String, ShippingNoteInfo> started = new LinkedHashMap<>();

    /**
     * The environment argument goes unused here, whereas the SDK uses it to pick which monitoring
     * platform to connect to.
     */
    public static synchronized void auth(Context context, String appId, String appSecurity,
                                         String enterpriseSenderCode, String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)) {
            listener.onFailure(CODE_PARAM_ERROR, "appId、appSecurity、enterpriseSenderCode不能为空");
            return;
        }
        authed = true;
        listener.onSuccess(new ArrayList<>(started.values()));
    }

    /**
     * No location tracking begins here and driverName and remark are dropped, whereas the SDK
     * starts collecting positions for the notes.
     */
    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] shippingNotes, OnResultListener listener) {
        String error = check(vehicleNumber, shippingNotes, false);
        if (error != null) {
            listener.onFailure(error, message(error));
            return;
        }
        for (ShippingNoteInfo note : shippingNotes) {
            started.put(note.getShippingNoteNumber(), note);
        }
        listener.onSuccess(Arrays.asList(shippingNotes));
    }

    /**
     * Nothing is uploaded here, while the SDK reports the current position for the notes to the
     * platform.
     */
    public static synchronized void send(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] shippingNotes, OnSendResultListener listener) {
        String error = check(vehicleNumber, shippingNotes, true);
        List<ShippingNoteInfo> notes = shippingNotes == null ? new ArrayList<>() : Arrays.asList(shippingNotes);
        if (error != null) {
            listener.onFailure(error, message(error), notes);
            return;
        }
        listener.onSuccess(startedOf(shippingNotes));
    }

    /**
     * Pause and restart change no state here and only answer with the started notes, unlike the
     * SDK, which halts and resumes location reporting.
     */
    public static synchronized void pause(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] shippingNotes, OnResultListener listener) {
        answerStarted(vehicleNumber, shippingNotes, listener);
    }

    public static synchronized void restart(Context context, String vehicleNumber, String driverName, String remark,
                                            ShippingNoteInfo[] shippingNotes, OnResultListener listener) {
        answerStarted(vehicleNumber, shippingNotes, listener);
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] shippingNotes, OnResultListener listener) {
        String error = check(vehicleNumber, shippingNotes, true);
        if (error != null) {
            listener.onFailure(error, message(error));
            return;
        }
        List<ShippingNoteInfo> notes = startedOf(shippingNotes);
        for (ShippingNoteInfo note : shippingNotes) {
            started.remove(note.getShippingNoteNumber());
        }
        listener.onSuccess(notes);
    }

    private static void answerStarted(String vehicleNumber, ShippingNoteInfo[] shippingNotes, OnResultListener listener) {
        String error = check(vehicleNumber, shippingNotes, true);
        if (error != null) {
            listener.onFailure(error, message(error));
            return;
        }
        listener.onSuccess(startedOf(shippingNotes));
    }

    private static List<ShippingNoteInfo> startedOf(ShippingNoteInfo[] shippingNotes) {
        List<ShippingNoteInfo> notes = new ArrayList<>();
        for (ShippingNoteInfo note : shippingNotes) {
            notes.add(started.get(note.getShippingNoteNumber()));
        }
        return notes;
    }

    private static String check(String vehicleNumber, ShippingNoteInfo[] shippingNotes, boolean mustBeStarted) {
        if (!authed) {
            return CODE_NOT_AUTHED;
        }
        if (TextUtils.isEmpty(vehicleNumber) || shippingNotes == null || shippingNotes.length == 0) {
            return CODE_PARAM_ERROR;
        }
        for (ShippingNoteInfo note : shippingNotes) {
            if (note == null || TextUtils.isEmpty(note.getShippingNoteNumber())) {
                return CODE_PARAM_ERROR;
            }
            if (mustBeStarted && !started.containsKey(note.getShippingNoteNumber())) {
                return CODE_NOT_STARTED;
            }
        }
        return null;
    }

    private static String message(String code) {
        switch (code) {
            case CODE_NOT_AUTHED:
                return "SDK未初始化";
            case CODE_NOT_STARTED:
                return "运单未开始";
            default:
                return "参数错误";
        }
    }
}

package com.tencent.could.huiyansdk.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face verification SDK's report helper: builds an error report and keeps the traced stage/action/info entries.
 */
public class ReportUtils {

    public static String buildReport(long code, String message) {
        try {
            return new JSONObject().put("errorCode", code).put("errorMsg", message).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static class TraceCollector {
        public static final TraceCollector INSTANCE = new TraceCollector();

        public final List<String> traces = new ArrayList<>();

        public synchronized void trace(String stage, String action, String info) {
            traces.add(stage + "|" + action + "|" + info);
        }
    }
}

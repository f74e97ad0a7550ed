package com.tencent.could.huiyansdk.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face verification SDK's operation collector: keeps what is recorded.
 */
public class OperateHolder {

    public static class OperateCollector {
        public static final OperateCollector INSTANCE = new OperateCollector();

        public CloudOperateBody operateBody;
        public final List<String> records = new ArrayList<>();

        public synchronized void recordUseTime(String name, int type, boolean failed, String info) {
            records.add(name + "|" + type + "|" + failed + "|" + info);
        }

        public synchronized void record(String name, int state, long count, String info) {
            records.add(name + "|" + state + "|" + count + "|" + info);
        }
    }
}

package com.tencent.could.huiyansdk.operate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the face verification SDK's operation record: name to "state,count,time".
 */
public class CloudOperateBody {
    public final Map<String, String> infos = new LinkedHashMap<>();

    public synchronized void updateInfo(String name, int state, long count, long time) {
        infos.put(name, state + "," + count + "," + time);
    }
}

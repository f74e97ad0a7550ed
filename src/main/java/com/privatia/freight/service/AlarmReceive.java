/*
 * Receives the alarm broadcast that AlarmService schedules and starts AlarmService again, but only
 * while the shared reporting interval in minutes is positive, so a zero interval ends the cycle.
 */
package com.privatia.freight.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privatia.freight.AppAplication;

public class AlarmReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // 上报间隔（分钟）大于0时，启动定位上报服务
            if (AppAplication.intervalMinutes > 0d) {
                Intent i = new Intent(context, AlarmService.class);
                context.startService(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}

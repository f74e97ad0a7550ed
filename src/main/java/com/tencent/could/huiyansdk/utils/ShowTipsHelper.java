/*
 * Keeps a TextView showing tips. showTips writes text directly and skips a repeat of the current
 * tip, while showNextTip takes the head of a FIFO queue and posts it to the view.
 * sendWaitTipsEvent schedules message 1 on the handler one second later. Each of these returns
 * early or relies on tipsView and handler having been assigned from outside.
 */
package com.tencent.could.huiyansdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.TextView;

import com.tencent.could.huiyansdk.manager.LogHolder;

import java.util.LinkedList;
import java.util.Queue;

/**
 * show tips helper
 * used for manager tips event message.
 */
public class ShowTipsHelper {
    public  TextView tipsView;
    /**
     * Starts as an empty string and is updated only by showTips. Text set through showNextTip is
     * never compared against it.
     */
    public String currentTips = "";
    public HandlerThread handlerThread;
    public volatile Handler handler;
    public Queue<String> tipsQueue;
    public ShowTipsHelper() {
        tipsQueue = new LinkedList<String>();
        tipsQueue.clear();
    }

    public void showTips(String tips) {
        if(currentTips.equals(tips)) {
            return;
        }
        currentTips = tips;
        tipsView.setText(tips);
    }

    private void setTipsText(String tips) {
        tipsView.setText(tips);
    }

    public final void showNextTip() {
        if (tipsView == null)  {
            return;
        }
        if (tipsQueue.size() <= 0) {
            return;
        }
        String tips = tipsQueue.poll();
        // Posting runs setText on the view's own thread, so showNextTip itself does not have to
        // run there.
        tipsView.post(() -> {
            setTipsText(tips);
        });
    }


    public final void sendWaitTipsEvent() {
        if ( handler == null) {
            return;
        }
        try {
            Message fitMessage = handler.obtainMessage();
            fitMessage.what = 1;
            // The delay is 1000 ms. Any exception from obtaining or sending the message is logged
            // and dropped.
            handler.sendMessageDelayed(fitMessage, 1000L);
        } catch (Exception e) {
            LogHolder.Holder.INSTANCE.log(2,"ShowTipsHelper","failed to send wait extra tips event" + e.getLocalizedMessage());
        }
    }

}

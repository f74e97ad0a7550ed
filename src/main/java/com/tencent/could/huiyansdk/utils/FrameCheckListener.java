/*
 * Handles the reply to the frame stream check. Each outcome is logged, timed and traced, and then
 * the auth singleton is told that the risk step is done. setTuringRiskSuccess is called on both
 * failure and success, so the step is marked finished either way. Only the recorded metrics and
 * the trace event differ between the two paths.
 */
package com.tencent.could.huiyansdk.utils;

import android.text.TextUtils;

import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.huiyansdk.api.HuiYanAuthImp;
import com.tencent.could.huiyansdk.manager.LogHolder;
import com.tencent.could.huiyansdk.manager.ReportUtils;
import com.tencent.could.huiyansdk.operate.CloudOperateBody;
import com.tencent.could.huiyansdk.operate.OperateHolder;

public final class FrameCheckListener implements IJsonDataListener  {
    @Override
    public void onFailed(String error) {
        LogHolder.Holder.INSTANCE.log(2,"HuiYanSenderHelper","frame check network error: " + error);
        // The same report string built from the error goes to both the trace and the operate
        // record.
        final String data = ReportUtils.buildReport(0L, error);
        ReportUtils.TraceCollector.INSTANCE.trace("AuthCheckStage", "GetTuringFrameCheckError",  data);
        // Differs from the success call only in the boolean, which is true here, and in carrying
        // the error text.
        OperateHolder.OperateCollector.INSTANCE.
                recordUseTime("SendStreamCheckResultUseTime", 2, true, "onFail: " + error);
        OperateHolder.OperateCollector.INSTANCE.
                record("SendStreamCheckResult", 1, 0L, data);
        HuiYanAuthImp.getInstance().setTuringRiskSuccess();
    }

    @Override
    public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
            LogHolder.Holder.INSTANCE.log(2,"HuiYanSenderHelper","TuringImageResult: " + response);
        }
        OperateHolder.OperateCollector.INSTANCE.
                recordUseTime("SendStreamCheckResultUseTime", 2, false, "");
        // The operate body may be null. In that case the count is not updated, but the trace and
        // the completion call still run.
        CloudOperateBody body = OperateHolder.OperateCollector.INSTANCE.operateBody;
        if (body != null) {
            // On success the existing body is updated in place with the current time, instead of
            // calling record as the failure path does.
            body.updateInfo("SendStreamCheckResult", 1, 1L, System.currentTimeMillis());
        }
        ReportUtils.TraceCollector.INSTANCE.trace("AuthCheckStage", "GetTuringFrameCheckSuccess",  "");
        HuiYanAuthImp.getInstance().setTuringRiskSuccess();
    }


}

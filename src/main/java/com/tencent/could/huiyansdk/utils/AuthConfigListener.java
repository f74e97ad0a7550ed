/*
 * Receives the reply to the customer configuration request and always passes the CustomerConfig on
 * to the auth singleton, so the flow continues whether the request works or not. After a network
 * error, or when the parsed reply fails CompareResultChecker, the auth tips are blanked and their
 * colour is reset to white. The custom-text flag ends true after any reply and false after a
 * network error.
 */
package com.tencent.could.huiyansdk.utils;

import android.graphics.Color;

import com.google.gson.Gson;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.huiyansdk.api.HuiYanAuthImp;
import com.tencent.could.huiyansdk.entity.CustomerConfig;
import com.tencent.could.huiyansdk.entity.HPCCompareResult;
import com.tencent.could.huiyansdk.manager.LogHolder;

public final class AuthConfigListener implements IJsonDataListener {
    public final CustomerConfig config;
    public AuthConfigListener(CustomerConfig config) {
        super();
        this.config = config;
    }
    @Override
    public void onFailed(String error) {
        LogHolder.Holder.INSTANCE.log(2,"HuiYanSenderHelper","get config error for network error: " + error);
        // Blanking happens before the notice, so the notified config carries empty tips rather
        // than whatever was set before.
        config.setAuthTips("");
        config.setAuthTipsTextColor(Color.WHITE);
        HuiYanAuthImp.getInstance().doNoticeCustomConfigSuccess(config);
        HuiYanAuthImp.getInstance().setShouldShowCustomerTxt(false);
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = new Gson();
        HPCCompareResult compareResult = gson.fromJson(response, HPCCompareResult.class);
        if(!CompareResultChecker.isResultValid(compareResult)){
            config.setAuthTips("");
            config.setAuthTipsTextColor(Color.WHITE);
        }
        // Runs for valid and invalid replies alike, so each reply notifies once, with either the
        // original tips or the blanked ones.
        HuiYanAuthImp.getInstance().doNoticeCustomConfigSuccess(config);
        HuiYanAuthImp.getInstance().setShouldShowCustomerTxt(true);
    }
}

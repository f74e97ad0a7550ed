package com.tencent.could.huiyansdk.api;

import com.tencent.could.huiyansdk.entity.CustomerConfig;

/**
 * Stand-in for the face verification SDK's auth entry: keeps the noticed customer config and the two flags that the listeners set.
 */
public class HuiYanAuthImp {
    private static final HuiYanAuthImp INSTANCE = new HuiYanAuthImp();

    private CustomerConfig customerConfig;
    private boolean shouldShowCustomerTxt;
    private boolean turingRiskSuccess;

    public static HuiYanAuthImp getInstance() {
        return INSTANCE;
    }

    public void doNoticeCustomConfigSuccess(CustomerConfig config) {
        this.customerConfig = config;
    }

    public CustomerConfig getCustomerConfig() {
        return customerConfig;
    }

    public void setShouldShowCustomerTxt(boolean shouldShowCustomerTxt) {
        this.shouldShowCustomerTxt = shouldShowCustomerTxt;
    }

    public boolean isShouldShowCustomerTxt() {
        return shouldShowCustomerTxt;
    }

    public void setTuringRiskSuccess() {
        this.turingRiskSuccess = true;
    }

    public boolean isTuringRiskSuccess() {
        return turingRiskSuccess;
    }
}

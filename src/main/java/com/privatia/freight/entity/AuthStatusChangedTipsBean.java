/*
 * Carries, for both the user and the vehicle, a flag saying whether the authentication status
 * changed along with the status value. All four values are set independently through plain
 * accessors, and nothing ties a flag to its status.
 */
package com.privatia.freight.entity;

import java.io.Serializable;

public class AuthStatusChangedTipsBean
        implements Serializable {

    /**
     * 用户认证状态是否发生改变
     */
    private boolean userAuthStatusChanged;

    /**
     * 车辆认证状态是否发生改变
     */
    private boolean vehicleAuthStatusChanged;

    /**
     * 用户认证状态
     */
    private int userAuthStatus;

    /**
     * 车辆认证状态
     */
    private int vehicleAuthStatus;

    /**
     * False until set, so an instance that was never filled reports no change.
     */
    public boolean isUserAuthStatusChanged() {
        return userAuthStatusChanged;
    }

    public void setUserAuthStatusChanged(boolean userAuthStatusChanged) {
        this.userAuthStatusChanged = userAuthStatusChanged;
    }

    public boolean isVehicleAuthStatusChanged() {
        return vehicleAuthStatusChanged;
    }

    public void setVehicleAuthStatusChanged(boolean vehicleAuthStatusChanged) {
        this.vehicleAuthStatusChanged = vehicleAuthStatusChanged;
    }

    /**
     * The int defaults to 0 when never set. An unset status therefore reads the same as a status
     * of 0.
     */
    public int getUserAuthStatus() {
        return userAuthStatus;
    }

    public void setUserAuthStatus(int userAuthStatus) {
        this.userAuthStatus = userAuthStatus;
    }

    public int getVehicleAuthStatus() {
        return vehicleAuthStatus;
    }

    public void setVehicleAuthStatus(int vehicleAuthStatus) {
        this.vehicleAuthStatus = vehicleAuthStatus;
    }
}

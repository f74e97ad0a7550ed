/*
 * Holds the values for one login as plain string accessors: route, line flag, ticket and its uuid,
 * company, version code and refuel waybill number. The only accessor with logic is getToLine,
 * which substitutes a default.
 */
package com.privatia.freight.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class WesttxyLoginBean
        implements Serializable {
    private String routeId;

    private String toLine;

    private String ticket;

    private String ticket_uuid;

    private String company;

    private String versionCode;

    private String refuelWaybillNo;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so this never returns null or an empty
     * string. For example, "" gives "false" and "true" is returned unchanged. The field itself
     * still holds whatever was set.
     */
    public String getToLine() {
        return TextUtils.isEmpty(toLine) ? "false" : toLine;
    }

    public void setToLine(String toLine) {
        this.toLine = toLine;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * The underscore in the field name carries over into this getter and its setter.
     */
    public String getTicket_uuid() {
        return ticket_uuid;
    }

    public void setTicket_uuid(String ticket_uuid) {
        this.ticket_uuid = ticket_uuid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Stored as text rather than an int, so any comparison between versions is up to the caller.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getRefuelWaybillNo() {
        return refuelWaybillNo;
    }

    public void setRefuelWaybillNo(String refuelWaybillNo) {
        this.refuelWaybillNo = refuelWaybillNo;
    }
}

/*
 * Serializable holder for the front page of a driving license as read from a photo, with the
 * inherited image path. Every field, dates and sex included, is a raw string stored exactly as
 * set. There are no format checks, so callers must parse or validate as needed.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 驾驶证正页
 */
public class DrivingLicenseDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String licenseNo;

    private String licenseType;

    /**
     * beginDate and endDate bound the validity period. Both are unparsed strings in whatever form
     * the setter received.
     */
    private String beginDate;

    private String endDate;

    private String adress;

    private String name;

    private String nationality;

    /**
     * birth and sex are plain strings, so no enum or date type limits what they may hold.
     */
    private String birth;

    private String sex;

    private String firstDate;

    private String issuer;

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}

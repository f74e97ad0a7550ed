/*
 * Serializable holder for the license number read from a driver qualification certificate, with
 * the image path inherited from BaseBaiduDTO.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 从业资格证
 */
public class DriverQualificationCertificateDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String licenseNo;

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }
}

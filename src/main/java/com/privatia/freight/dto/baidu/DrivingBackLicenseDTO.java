/*
 * Serializable holder for text read from the back page of a driving license: name, record, license
 * number and file number, plus the inherited image path. Every value is stored exactly as set.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 驾驶证副页
 */
public class DrivingBackLicenseDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String name;

    private String record;

    private String licenseNo;

    private String fileNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * record is held as a single free-text string with no structure imposed.
     */
    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }
}

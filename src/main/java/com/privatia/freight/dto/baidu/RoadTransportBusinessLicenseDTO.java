/*
 * Serializable holder for a road transport business permit read from a photo: the license number
 * and its validity bounds, plus the inherited image path.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 道路运输经营许可证
 */
public class RoadTransportBusinessLicenseDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String licenseNo;

    /**
     * timeFrom and timeTo are kept as unparsed strings, and nothing checks that the range runs in
     * order.
     */
    private String timeFrom;

    private String timeTo;

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }
}

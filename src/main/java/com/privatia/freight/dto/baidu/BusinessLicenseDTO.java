/*
 * Serializable holder for fields read from a business license photo, plus the image path inherited
 * from BaseBaiduDTO. All values are plain strings with no parsing or checks.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 营业执照
 */
public class BusinessLicenseDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String companyName;

    private String legalPerson;

    private String adress;

    /**
     * The validity range is kept as one unparsed string rather than as two dates.
     */
    private String validRangeDate;

    private String businessLicenseNo;

    /**
     * The credit code and the license number are stored separately. Nothing here checks that they
     * agree or that either one is filled.
     */
    private String creditCode;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getValidRangeDate() {
        return validRangeDate;
    }

    public void setValidRangeDate(String validRangeDate) {
        this.validRangeDate = validRangeDate;
    }

    public String getBusinessLicenseNo() {
        return businessLicenseNo;
    }

    public void setBusinessLicenseNo(String businessLicenseNo) {
        this.businessLicenseNo = businessLicenseNo;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }
}

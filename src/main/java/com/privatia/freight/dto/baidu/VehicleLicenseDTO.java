/*
 * Serializable holder for the main page of a vehicle license read from a photo, with the image
 * path inherited from BaseBaiduDTO. All eleven fields are strings stored exactly as set. There is
 * no parsing, trimming or cross-checking, for example between vehicleNo and a LicensePlateDTO
 * number.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 行驶证主页
 */
public class VehicleLicenseDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String brandType;

    /**
     * beginDate and registerDate are two separate unparsed strings, and no order between them is
     * enforced.
     */
    private String beginDate;

    private String useType;

    private String engineNo;

    private String vehicleNo;

    /**
     * owner and adress hold the registered holder's text exactly as it was read.
     */
    private String owner;

    private String adress;

    private String registerDate;

    /**
     * vin and engineNo are kept as given, with no length or character checks.
     */
    private String vin;

    private String vehicleType;

    private String issuer;

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}

/*
 * Holds the fields of a vehicle licence back page, adding them to what BaseBaiduDTO carries. Every
 * field is a String with a plain getter and setter, so nothing is parsed, converted or checked
 * here. Numbers such as masses and sizes keep whatever text and units the source supplied. The
 * public no-argument constructor lets an empty instance be created and then filled through the
 * setters.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 行驶证副页
 */
public class VehicleLicenseBackDTO
        extends BaseBaiduDTO
        implements Serializable {

    /**
     * Kept as free text; no structure is imposed on it.
     */
    private String checkRecord;

    /**
     * Held as text rather than a number, so callers must parse it and handle units themselves.
     */
    private String loadCapacity;

    private String curbWeight;

    /**
     * A single string stored separately from vehicleLength, vehicleWide and vehicleHigh; the
     * setters never keep these in step.
     */
    private String outlineSize;

    private String vehicleLength;

    private String vehicleWide;

    private String vehicleHigh;

    private String passengersCapacity;

    private String totalMass;

    private String fuelType;

    private String tractionMass;

    private String remark;

    private String fileNo;

    private String carNo;

    /**
     * Leaves every field null until a setter is called.
     */
    public  VehicleLicenseBackDTO(){

    }

    public String getCheckRecord() {
        return checkRecord;
    }

    public void setCheckRecord(String checkRecord) {
        this.checkRecord = checkRecord;
    }

    public String getLoadCapacity() {
        return loadCapacity;
    }

    public void setLoadCapacity(String loadCapacity) {
        this.loadCapacity = loadCapacity;
    }

    public String getCurbWeight() {
        return curbWeight;
    }

    public void setCurbWeight(String curbWeight) {
        this.curbWeight = curbWeight;
    }

    public String getOutlineSize() {
        return outlineSize;
    }

    public void setOutlineSize(String outlineSize) {
        this.outlineSize = outlineSize;
    }

    public String getVehicleLength() {
        return vehicleLength;
    }

    public void setVehicleLength(String vehicleLength) {
        this.vehicleLength = vehicleLength;
    }

    public String getVehicleWide() {
        return vehicleWide;
    }

    public void setVehicleWide(String vehicleWide) {
        this.vehicleWide = vehicleWide;
    }

    public String getVehicleHigh() {
        return vehicleHigh;
    }

    public void setVehicleHigh(String vehicleHigh) {
        this.vehicleHigh = vehicleHigh;
    }

    public String getPassengersCapacity() {
        return passengersCapacity;
    }

    public void setPassengersCapacity(String passengersCapacity) {
        this.passengersCapacity = passengersCapacity;
    }

    public String getTotalMass() {
        return totalMass;
    }

    public void setTotalMass(String totalMass) {
        this.totalMass = totalMass;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getTractionMass() {
        return tractionMass;
    }

    public void setTractionMass(String tractionMass) {
        this.tractionMass = tractionMass;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    /**
     * Lists eleven of this class's fields; vehicleLength, vehicleWide and vehicleHigh are not
     * printed, nor are any fields from BaseBaiduDTO. Null fields print as null inside the quotes,
     * for example carNo='null'.
     */
    @Override
    public String toString() {
        return "VehicleLicenseBackDTO{" +
                "checkRecord='" + checkRecord + '\'' +
                ", loadCapacity='" + loadCapacity + '\'' +
                ", curbWeight='" + curbWeight + '\'' +
                ", outlineSize='" + outlineSize + '\'' +
                ", passengersCapacity='" + passengersCapacity + '\'' +
                ", totalMass='" + totalMass + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", tractionMass='" + tractionMass + '\'' +
                ", remark='" + remark + '\'' +
                ", fileNo='" + fileNo + '\'' +
                ", carNo='" + carNo + '\'' +
                '}';
    }
}

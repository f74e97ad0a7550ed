/*
 * Serializable holder for a license plate read from a photo: the plate number and its color as
 * plain strings, plus the inherited image path.
 */
package com.privatia.freight.dto.baidu;

import com.privatia.freight.dto.base.BaseBaiduDTO;

import java.io.Serializable;

/**
 * 车牌
 */
public class LicensePlateDTO
        extends BaseBaiduDTO
        implements Serializable {

    private String number;

    private String color;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

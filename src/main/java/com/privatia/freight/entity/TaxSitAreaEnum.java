/*
 * Lists three tax source areas, each pairing a short upper-case code with a Chinese display name.
 */
package com.privatia.freight.entity;

public enum TaxSitAreaEnum {

    TAX_FQ("TAXFQ","福清税源地"),
    TAX_TJ("TAXTJ","天津税源地"),

    TAX_XM("TAXXM","厦门税源地");

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private String code;
    private String name;

    /**
     * Both values are fixed per constant at class load, and no setters exist, so they cannot
     * change at run time.
     */
    TaxSitAreaEnum(String code,String name){
        this.code=code;
        this.name=name;
    }
}

/*
 * Pairs each outcome with a numeric code and a message: SUCCESS carries 200 and FAILED carries
 * 500, and both are fixed when the constants are built.
 */
package com.privatia.freight.result;

/**
 * 返回给页面的结果码
 */
public enum ResultCodeEnum {

    SUCCESS(200, "成功"),
    FAILED(500, "失败");

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    private int code;
    private String message;

    ResultCodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

package com.baidu.ocr.sdk.model;

/**
 * Stand-in for the OCR SDK's result: the service's JSON answer.
 */
public class OcrResponseResult {
    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }
}

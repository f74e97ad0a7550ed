package com.baidu.ocr.sdk.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the OCR SDK's request: the image file and extra form parameters.
 */
public class OcrRequestParams {
    private File imageFile;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}

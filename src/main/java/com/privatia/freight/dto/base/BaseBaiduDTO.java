/*
 * Common base for the recognized-document holders. It carries the path of the image each result
 * was read from, and it is Serializable so subclasses can travel in intents.
 */
package com.privatia.freight.dto.base;

import java.io.Serializable;

/**
 * 百度OCR识别结果的公共字段
 */
public class BaseBaiduDTO implements Serializable {

    /**
     * 识别的图片路径
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Describes one file as a uuid, an image hash string, and OSS addresses for the full file and its
 * thumbnail. All four are plain strings with simple accessors; nothing is computed or validated
 * here.
 */
package com.privatia.freight.entity;

import java.io.Serializable;

public class WebFileBean  implements Serializable {
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    private String uuid;

    public String getImageHashCode() {
        return imageHashCode;
    }

    public void setImageHashCode(String imageHashCode) {
        this.imageHashCode = imageHashCode;
    }

    /**
     * Stored as the given text; this class never computes or compares it.
     */
    private String imageHashCode;

    // 缩略图OSS地址
    private String thumbOssUrl;

    // OSS地址
    private String ossUrl;

    public String getThumbOssUrl() {
        return thumbOssUrl;
    }

    public void setThumbOssUrl(String thumbOssUrl) {
        this.thumbOssUrl = thumbOssUrl;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }
}

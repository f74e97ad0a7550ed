/*
 * Ways a page can pick a file: a video from the album, a photo from the camera or an image from
 * the album. Each constant has a code equal to its own name and a Chinese label.
 */
package com.privatia.freight.constans;

/**
 * 页面选择文件的方式
 */
public enum FileChooseTypeEnum {

    VIDEO_ALBUM("VIDEO_ALBUM", "视频相册"),
    IMAGE_CAMERA("IMAGE_CAMERA", "拍照"),
    IMAGE_ALBUM("IMAGE_ALBUM", "图片相册");

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private String code;
    private String name;

    FileChooseTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }
}

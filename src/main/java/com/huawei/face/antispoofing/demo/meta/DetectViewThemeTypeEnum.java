/*
 * Two theme choices, light and dark, for the detection screen's look.
 */
package com.huawei.face.antispoofing.demo.meta;

/**
 * 检测页面主题
 */
public enum DetectViewThemeTypeEnum {
    THEME_LIGHT,
    THEME_DARK
}

/*
 * A mutable holder that carries one text value as an event.
 */
package com.privatia.freight.model;

/**
 * 微信回调结果，通过 EventBus 发出
 */
public class StringHolder {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

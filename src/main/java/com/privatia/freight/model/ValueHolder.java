/*
 * A mutable holder that carries one untyped data object as an event.
 */
package com.privatia.freight.model;

/**
 * 微信回调结果，通过 EventBus 发出
 */
public class ValueHolder {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

/*
 * A mutable holder that carries one untyped payload object as an event.
 */
package com.privatia.freight.model;

/**
 * 微信回调结果，通过 EventBus 发出
 */
public class ObjectHolder {

    private Object payload;

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}

package com.privatia.freight.event;

/**
 * 通过 EventBus 发给 ForegroundService 的事件
 */
public class StopWebSocketEvent {
}

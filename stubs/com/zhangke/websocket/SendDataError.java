package com.zhangke.websocket;

/**
 * Stand-in for the WebSocket library's send error; getDescription() describes it.
 */
public class SendDataError {
    private final String description;

    public SendDataError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

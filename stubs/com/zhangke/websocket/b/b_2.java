package com.zhangke.websocket.b;

/**
 * Stand-in for the WebSocket library's send error; e() describes it.
 */
public class b_2 {
    private final String description;

    public b_2(String description) {
        this.description = description;
    }

    public String e() {
        return description;
    }
}

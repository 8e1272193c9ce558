/*
 * Holds one server message's timestamp, integer code and body text. These are set only in the
 * constructor and read through getters.
 */
package com.dordavia.sling.network;

public class ServerMessage {
    private long timestamp;
    private int code;
    private String body;

    public ServerMessage(long timestamp, int code, String body) {
        this.timestamp = timestamp;
        this.code = code;
        this.body = body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

}

/*
 * Answer to a session request, naming the session, the id of whoever accepted it and the start
 * time. All three are plain fields that default to 0 or null.
 */
package com.dordavia.sling.model;

public class SessionResponse {

    private long sessionId;
    private String sessionAcceptorId;
    private long startTimeStamp;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionAcceptorId() {
        return sessionAcceptorId;
    }

    public void setSessionAcceptorId(String sessionAcceptorId) {
        this.sessionAcceptorId = sessionAcceptorId;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }
}

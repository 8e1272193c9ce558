package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST_SESSION_ACK: a session id and the SessionStatus ordinal it is acknowledged with.
 */
public class SessionAcknowledgement {

    @SerializedName("sessionId")
    private long sessionId;

    /**
     * An ordinal, so reordering SessionStatus changes the value sent.
     */
    @SerializedName("sessionAckStatus")
    private int sessionAckStatus;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionAckStatus(int sessionAckStatus) {
        this.sessionAckStatus = sessionAckStatus;
    }
}

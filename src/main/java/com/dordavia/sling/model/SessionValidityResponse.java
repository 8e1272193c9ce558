/*
 * Reports whether a session is still valid, together with its id and a numeric status.
 */
package com.dordavia.sling.model;

public class SessionValidityResponse {

    /**
     * Equals the name of the sessionId field, so it can serve as the key for that value.
     */
    public static final String KEY_SESSION_ID = "sessionId";
    private long sessionId;
    private boolean validity;
    private int sessionStatus;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isValid() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }
}

package com.dordavia.sling.util;

/**
 * A session's outcome, sent to the server as its ordinal: keep the order.
 */
public enum SessionStatus {
    /**
     * New values go at the end: ACCEPTED is sent as 0, TUTOR_CHAT_REQ_ACK_TIMEOUT as 11.
     */
    ACCEPTED,
    REJECTED,
    UNANSWERED,
    EXPIRED,
    COMPLETED,
    CANCELLED_USER,
    CLIENT_TERMINATED,
    BUSY_IN_SESSION,
    BUSY_SWITCH,
    CHAT_REQ_TIMEOUT,
    LEARNER_CHAT_REQ_ACK_TIMEOUT,
    TUTOR_CHAT_REQ_ACK_TIMEOUT
}

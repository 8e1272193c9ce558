/*
 * Result of one session on a topic: when it happened, the session id and type, the right and wrong
 * counts, and a normalized right count. All of these are read by Gson from the annotated keys.
 */
package com.dordavia.sling.model.report;

import com.google.gson.annotations.SerializedName;

public class TopicReportsItem {

    @SerializedName("timeStamp")
    private long timeStamp;

    /**
     * Stored as a float so fractional values parsed from JSON are kept. The setter takes an int,
     * so a value set in code is always whole; for example, 3 becomes 3.0f.
     */
    @SerializedName("rightCountNormalized")
    private float rightCountNormalized;

    @SerializedName("sessionType")
    private int sessionType;

    @SerializedName("sessionId")
    private long sessionId;

    /**
     * Has no setter, so in this class it is filled only by deserialization.
     */
    @SerializedName("wrongCount")
    private int wrongCount;

    @SerializedName("rightCount")
    private int rightCount;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setRightCountNormalized(int rightCountNormalized) {
        this.rightCountNormalized = rightCountNormalized;
    }

    public float getRightCountNormalized() {
        return rightCountNormalized;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }
}

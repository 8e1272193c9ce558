/*
 * One topic inside a product report: its topic id, count, status and session id, plus the
 * per-session TopicReportsItem results beneath it. All values come from Gson or from the setters,
 * with no checks between them.
 */
package com.dordavia.sling.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicsItem {

    @SerializedName("sessionId")
    private long sessionId;

    @SerializedName("topicCount")
    private int topicCount;

    @SerializedName("status")
    private int status;

    /**
     * The JSON key is the singular "topicReport" while the field is plural, so a rename must keep
     * the annotation value or the list stays null.
     */
    @SerializedName("topicReport")
    private List<TopicReportsItem> topicReports;

    @SerializedName("topicId")
    private int topicId;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicReports(List<TopicReportsItem> topicReports) {
        this.topicReports = topicReports;
    }

    public List<TopicReportsItem> getTopicReports() {
        return topicReports;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Report record for one session of a topic, taking part in the Item hierarchy as an entry that is
 * never a category. It carries ids, a session type code, a report timestamp, right and wrong
 * answer counts, and a normalized right count. The caller supplies the normalized count as a ready
 * value, and the constructor does not derive it from the other two counts.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class UserReports implements Item {

    private String userName;
    @SerializedName("sessionId")
    private long sessionId;


    @SerializedName("topicName")
    private String topicName;


    /**
     * Public, unlike the other fields, so code can change it without going through the setter.
     */
    @SerializedName("sessionType")
    public int sessionType;


    /**
     * Written only through setReportsJson and has no getter here; the constructor leaves this and
     * topicName null.
     */
    @SerializedName("report")
    private String reportsJson;


    /**
     * The field name differs from its JSON key timeStamp, which Gson uses for both reading and
     * writing.
     */
    @SerializedName("timeStamp")
    private long reportTS;

    @SerializedName("topicId")
    private int topicId;

    private int rightCount;

    private int wrongCount;

    private float rightCountNormalized;

    /**
     * Argument order puts topicId before sessionId, and the float argument is stored unchanged as
     * rightCountNormalized.
     */
    public UserReports(String userName, int topicId, long sessionId, int sessionType, int rightCount, int wrongCount, float rightCountNomalized, long reportTS ) {
        this.userName = userName;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.reportTS = reportTS;
        this.topicId = topicId;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.rightCountNormalized = rightCountNomalized;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }


    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }


    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }



    public void setReportsJson(String reportsJson) {
        this.reportsJson=reportsJson;
    }


    public long getReportTS() {
        return reportTS;
    }

    public void setReportTS(long reportTS) {
        this.reportTS = reportTS;
    }

    /**
     * Always false, so code that branches on Item.isCategory handles this as a non-category entry.
     */
    @Override
    public boolean isCategory() {
        return false;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public float getRightCountNormalized() {
        return rightCountNormalized;
    }

    public void setRightCountNormalized(float rightCountNormalized) {
        this.rightCountNormalized = rightCountNormalized;
    }
}

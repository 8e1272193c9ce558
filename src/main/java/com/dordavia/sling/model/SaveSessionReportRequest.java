/*
 * Request body for saving a session report, serialized by Gson under keys that match the field
 * names. All ten values come from the constructor, and each field has a getter and setter, so a
 * caller can build the object once and adjust single fields before sending. It carries catalogue,
 * category, product and topic identifiers next to the report text and the user and topic names.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class SaveSessionReportRequest {
    @SerializedName("sessionId")
    private long sessionId;
    @SerializedName("catalogueId")
    private int catalogueId;
    @SerializedName("categoryId")
    private int categoryId;
    @SerializedName("productId")
    private int productId;
    @SerializedName("topicId")
    private int topicId;
    @SerializedName("timeStamp")
    private long timeStamp;
    @SerializedName("sessionType")
    private int sessionType;
    /**
     * Holds the report as one string. Gson writes it as a quoted, escaped JSON string value, so
     * any structured content stays nested inside that string.
     */
    @SerializedName("report")
    private String report;
    @SerializedName("userName")
    private String userName;
    @SerializedName("topicName")
    private String topicName;

    /**
     * Arguments run sessionId, then catalogueId, categoryId, productId and topicId, then
     * timeStamp, sessionType, and the three strings report, userName and topicName. The compiler
     * cannot catch two swapped ints or two swapped strings, so match each position to this order
     * when calling.
     */
    public SaveSessionReportRequest(long sessionId, int catalogueId, int categoryId, int productId, int topicId,
                                    long timeStamp, int sessionType, String report, String userName, String topicName) {
        this.sessionId = sessionId;
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.topicId = topicId;
        this.timeStamp = timeStamp;
        this.sessionType = sessionType;
        this.report = report;
        this.userName = userName;
        this.topicName = topicName;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}

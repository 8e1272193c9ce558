/*
 * Carries a request for a session: who asked and when, the intended name and duration, the
 * catalog, category, product and topic it concerns, and the list of those who turned it down.
 * There is no constructor, so the numbers start at 0 and the strings and the list start as null
 * until set.
 */
package com.dordavia.sling.model;

import java.util.ArrayList;

public class SessionRequest {

    private String sessionRequestor;
    private long requestTimeStamp;
    /**
     * Stored and returned by reference, so the caller's list and the one getSessionRejectorList
     * returns are the same object, and adding a rejector through either changes both. It is null
     * until set, so check it before iterating.
     */
    private ArrayList<String> sessionRejectorList;
    private int sessionDuration;
    private String sessionName;
    private long sessionRequestId;
    /**
     * Named catalogId here but catalogueId in SaveSessionReportRequest, so a value moved between
     * the two must be mapped by hand.
     */
    private int catalogId;
    private int categoryId;
    private int productId;
    private int topicId;

    public String getSessionRequestor() {
        return sessionRequestor;
    }

    public void setSessionRequestor(String sessionRequestor) {
        this.sessionRequestor = sessionRequestor;
    }

    public long getRequestTimeStamp() {
        return requestTimeStamp;
    }

    public void setRequestTimeStamp(long requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    public ArrayList<String> getSessionRejectorList() {
        return sessionRejectorList;
    }

    public void setSessionRejectorList(ArrayList<String> sessionRejectorList) {
        this.sessionRejectorList = sessionRejectorList;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public long getSessionRequestId() {
        return sessionRequestId;
    }

    public void setSessionRequestId(long sessionRequestId) {
        this.sessionRequestId = sessionRequestId;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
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
}

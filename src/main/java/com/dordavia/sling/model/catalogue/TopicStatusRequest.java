/*
 * Every value is set once by the constructor and read back by getters.
 * DeviceProgressTrackerResponse reads them back this way to copy a request into a stored row.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST_TOPIC_STATUS: a user's progress status on one topic (1 started, 3 completed).
 */
public class TopicStatusRequest {

    @SerializedName("userName")
    private String userName;

    @SerializedName("topicId")
    private int topicId;

    /**
     * The field is progressStatus in Java but goes out under the JSON key status.
     */
    @SerializedName("status")
    private int progressStatus;

    /**
     * long, unlike the int ids below, so a session id beyond int range is sent whole.
     */
    @SerializedName("sessionId")
    private long sessionId;

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("productId")
    private int productId;

    /**
     * sessionId is the fourth parameter here, before the three ids, while
     * DeviceProgressTrackerResponse takes it last. Mind the order when values move between the
     * two.
     */
    public TopicStatusRequest(String userName, int topicId, int progressStatus, long sessionId, int catalogueId, int categoryId, int productId) {
        this.userName = userName;
        this.topicId = topicId;
        this.progressStatus = progressStatus;
        this.sessionId = sessionId;
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
    }

    public String getUserName() {
        return userName;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getProductId() {
        return productId;
    }
}

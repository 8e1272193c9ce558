/*
 * Plain record with no Gson keys, filled only by its constructors. It takes either all eight
 * values or a copy of a TopicStatusRequest, so a stored row can mirror a sent status.
 */
package com.dordavia.sling.model.catalogue;

/**
 * A user's progress status on one topic of a product, as kept in device_progress_tracker_response.
 */
public class DeviceProgressTrackerResponse {

    private String userName;
    private int topicId;
    private int progressStatus;
    /**
     * Only the eight-argument constructor can set a real count; a copy from a request always has
     * 0.
     */
    private int topicCount;
    private int catalogueId;
    private int categoryId;
    private int productId;
    /**
     * long like the request's sessionId, while the other ids are int.
     */
    private long sessionId;

    public DeviceProgressTrackerResponse(String userName, int topicId, int progressStatus, int topicCount, int catalogueId, int categoryId, int productId, long sessionId) {
        this.userName = userName;
        this.topicId = topicId;
        this.progressStatus = progressStatus;
        this.topicCount = topicCount;
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.sessionId = sessionId;
    }

    /**
     * The request carries no topic count, so it stays 0.
     */
    public DeviceProgressTrackerResponse(TopicStatusRequest request) {
        // The order differs from TopicStatusRequest: its sessionId is fourth there but last here,
        // and topicCount 0 fills the fourth slot. Request (u, 5, 3, 42L, 1, 2, 7) becomes (u, 5,
        // 3, 0, 1, 2, 7, 42L).
        this(request.getUserName(), request.getTopicId(), request.getProgressStatus(), 0, request.getCatalogueId(),
                request.getCategoryId(), request.getProductId(), request.getSessionId());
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

    public int getTopicCount() {
        return topicCount;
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

    public long getSessionId() {
        return sessionId;
    }
}

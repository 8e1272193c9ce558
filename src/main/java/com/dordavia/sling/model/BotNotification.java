/*
 * Extends UtterNotificationData with a trend, given either as a full Trend object, as its trendId,
 * or as both together with a request id passed to the superclass. The first constructor leaves
 * trendId 0 and the second leaves trend null.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a BotNotification JSON Object
 */
public class BotNotification extends UtterNotificationData {

    /**
     * Static, so it is not part of the serialized notification.
     */
    public static final String EXTRA_BOT_NOTIFICATION = "EXTRA_BOT_NOTIFICATION";

    @SerializedName("trend")
    Trend trend;
    @SerializedName("trendId")
    int trendId;

    public BotNotification(int userId, int botId, int usefulnessStatus, Trend trend){
        super(userId, botId, usefulnessStatus);
        this.trend = trend;
    }

    public BotNotification(int userId, int botId, int usefulnessStatus, int trendId){
        super(userId, botId, usefulnessStatus);
        this.trendId = trendId;
    }

    public BotNotification(int userId, int botId, int usefulnessStatus, Trend trend, int trendId, String requestId) {
        super(userId, botId, usefulnessStatus, requestId);
        this.trend = trend;
        this.trendId = trendId;
    }

    public Trend getTrend() {
        return trend;
    }

    public int getTrendId() {
        return trendId;
    }

    public void setTrendId(int trendId) {
        this.trendId = trendId;
    }

}

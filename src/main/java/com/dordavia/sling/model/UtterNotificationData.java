package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class containing notification data
 *
 */
public class UtterNotificationData implements Serializable {

    @SerializedName("catalogueId")
    int catalogueId;

    @SerializedName("categoryId")
    int categoryId;

    @SerializedName("productId")
    int productId;

    /**
     * color has a getter but no setter and no constructor sets it, so only Gson deserialization
     * fills it.
     */
    @SerializedName("color")
    String color;

    /**
     * message has no setter. Only the five-argument constructor or Gson can set it.
     */
    @SerializedName("message")
    String message;

    @SerializedName("title")
    String title;

    @SerializedName("analyticTag")
    String analyticTag;

    @SerializedName("notificationAction")
    String notificationAction;

    /**
     * Constructor to be used when title, analytic tag and notification action are available
     * @param title notification title string
     * @param analyticTag analytic tag string
     * @param pushActionName notification action
     */
    public UtterNotificationData(String title, String analyticTag, String pushActionName) {
        this.title = title;
        this.analyticTag = analyticTag;
        this.notificationAction = pushActionName;
    }

    /**
     * Constructor to be used when only product id information is available
     * @param catalogueId catalogue id
     * @param categoryId category id
     * @param productId product id
     */
    public UtterNotificationData(int catalogueId, int categoryId, int productId) {
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
    }

    /**
     * Constructor to be used when only product id and title are available
     * @param catalogueId catalogue id
     * @param categoryId category id
     * @param productId product id
     * @param title notification title string
     */
    public UtterNotificationData(int catalogueId, int categoryId, int productId, String title) {
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.title = title;
    }

    /**
     * Constructor to be used when only product id and title and message are available
     * @param catalogueId catalogue id
     * @param categoryId category id
     * @param productId product id
     * @param title notification title string
     * @param message notification message string
     */
    public UtterNotificationData(int catalogueId, int categoryId, int productId, String title, String message) {
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.title = title;
        this.message = message;
    }

    public String getAnalyticTag() {
        return analyticTag;
    }

    public void setAnalyticTag(String analyticTag) {
        this.analyticTag = analyticTag;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getColor() {
        return color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotificationAction() {
        return notificationAction;
    }

    public void setNotificationAction(String notificationAction) {
        this.notificationAction = notificationAction;
    }
}

/*
 * Request body reporting a user's live session count for one catalogue, product and plan. Each
 * field is serialized under its own name.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class UpdateUserLiveSessionCountRequest {

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("productId")
    private int productId;

    @SerializedName("liveSessionCount")
    private int liveSessionCount;

    @SerializedName("planId")
    private int planId;

    @SerializedName("userName")
    private String userName;

    /**
     * Sets all five fields at once, and the setters can change single values afterwards. No value
     * is validated; for example, a negative count is kept as given.
     */
    public UpdateUserLiveSessionCountRequest(int catalogueId, int productId, int liveSessionCount, int planId, String userName) {
        this.catalogueId = catalogueId;
        this.productId = productId;
        this.liveSessionCount = liveSessionCount;
        this.planId = planId;
        this.userName = userName;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setLiveSessionCount(int liveSessionCount) {
        this.liveSessionCount = liveSessionCount;
    }

    public int getLiveSessionCount() {
        return liveSessionCount;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}

/*
 * Gson model of a purchasable plan: identity and text, validity, regular and promotional amounts,
 * type, live and bot session counts, store SKU, creation timestamp and active flag. Every accessor
 * only reads or writes its field, with no checks or conversion. A key missing from the JSON leaves
 * its number at 0 and its string at null.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class CouponPlan {
    @SerializedName("planId")
    private int planId;

    @SerializedName("planName")
    private String planName;

    @SerializedName("planDescription")
    private String planDescription;

    /**
     * Plain int with no unit fixed by this class. Consumers decide how to read it.
     */
    @SerializedName("planValidity")
    private int planValidity;

    /**
     * Whole-number amount. The class keeps it separate from promotionalPlanAmount and never
     * chooses between the two.
     */
    @SerializedName("planAmount")
    private int planAmount;

    @SerializedName("planTypeId")
    private int planTypeId;

    /**
     * Counts of live and bot sessions included in the plan, kept apart. A 0 from a missing key
     * looks the same as a real zero.
     */
    @SerializedName("noOfLiveSessions")
    private int noOfLiveSessions;

    /**
     * Store product id as a string, null when the JSON omits it.
     */
    @SerializedName("skuId")
    private String skuId;

    /**
     * Long, so a millisecond timestamp fits without overflow.
     */
    @SerializedName("creationTs")
    private long creationTs;

    @SerializedName("noOfBotSessions")
    private int noOfBotSessions;

    /**
     * Absent from the JSON means 0, so callers cannot tell "no promotion" from a missing key.
     */
    @SerializedName("promotionalPlanAmount")
    private int promotionalPlanAmount;

    /**
     * Raw int flag. No getter converts it to a boolean here, so callers compare the value
     * themselves.
     */
    @SerializedName("isActive")
    private int isActive;

    public int getPromotionalPlanAmount() {
        return promotionalPlanAmount;
    }

    public void setPromotionalPlanAmount(int promotionalPlanAmount) {
        this.promotionalPlanAmount = promotionalPlanAmount;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public int getPlanValidity() {
        return planValidity;
    }

    public void setPlanValidity(int planValidity) {
        this.planValidity = planValidity;
    }

    public int getPlanAmount() {
        return planAmount;
    }

    public void setPlanAmount(int planAmount) {
        this.planAmount = planAmount;
    }

    public int getPlanTypeId() {
        return planTypeId;
    }

    public void setPlanTypeId(int planTypeId) {
        this.planTypeId = planTypeId;
    }

    public int getNoOfLiveSessions() {
        return noOfLiveSessions;
    }

    public void setNoOfLiveSessions(int noOfLiveSessions) {
        this.noOfLiveSessions = noOfLiveSessions;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public long getCreationTs() {
        return creationTs;
    }

    public void setCreationTs(long creationTs) {
        this.creationTs = creationTs;
    }

    public int getNoOfBotSessions() {
        return noOfBotSessions;
    }

    public void setNoOfBotSessions(int noOfBotSessions) {
        this.noOfBotSessions = noOfBotSessions;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}

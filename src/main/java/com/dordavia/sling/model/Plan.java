/*
 * Plan record built from constructor arguments. It has no Gson annotations, so when serialized its
 * keys are the Java field names. Its payment configuration is not passed in; the constructor looks
 * it up by id from the FortumoConfigStore singleton. Every other field has a getter and a setter,
 * but fortumoConfig has only a getter.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.database.FortumoConfigStore;
import com.dordavia.sling.model.payment.FortumoConfig;

public class Plan {
    private int planId;
    private String planName;
    private String planDescription;
    private int planValidity;
    private double planAmount;
    private int noOfLiveSessions; // (Session)
    private int planTypeId;
    private String skuId;
    private double promotionalPlanAmount;
    private int noOfBotSessions; // (Session)
    private FortumoConfig fortumoConfig;
    private String offer;
    private String summary;
    private int sortKey;

    /**
     * Fourteen arguments matched by position, with several adjacent ints and doubles that the
     * compiler cannot tell apart by meaning. fortumoConfigId is used only for the lookup and is
     * not stored, so the id cannot be read back from a Plan.
     */
    public Plan(int planId, String planName, String planDescription, int planValidity, double planAmount, int
            noOfLiveSessions, int planTypeId, String skuId, double promotionalPlanAmount, int noOfBotSessions, int
            fortumoConfigId, String offer, String summary, int sortKey) {
        this.planId = planId;
        this.planName = planName;
        this.planDescription = planDescription;
        this.planValidity = planValidity;
        this.planAmount = planAmount;
        this.noOfLiveSessions = noOfLiveSessions;
        this.planTypeId = planTypeId;
        this.skuId = skuId;
        this.promotionalPlanAmount = promotionalPlanAmount;
        this.noOfBotSessions = noOfBotSessions;
        // The store is read once, here. A config added to or changed in the store later does not
        // reach this Plan, and whatever the store returns for the id is kept as is.
        this.fortumoConfig = FortumoConfigStore.getInstance().getFortumoConfig(fortumoConfigId);
        this.offer = offer;
        this.summary = summary;
        this.sortKey = sortKey;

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

    public double getPlanAmount() {
        return planAmount;
    }

    /**
     * Takes an int that is widened to the double field, so fractional amounts can be set through
     * the constructor but not through this setter.
     */
    public void setPlanAmount(int planAmount) {
        this.planAmount = planAmount;
    }

    public int getNoOfLiveSessions() {
        return noOfLiveSessions;
    }

    public void setNoOfLiveSessions(int noOfLiveSessions) {
        this.noOfLiveSessions = noOfLiveSessions;
    }

    public int getPlanTypeId() {
        return planTypeId;
    }

    public void setPlanTypeId(int planTypeId) {
        this.planTypeId = planTypeId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public double getPromotionalPlanAmount() {
        return promotionalPlanAmount;
    }

    /**
     * Same int-to-double widening as setPlanAmount: the constructor accepts a fractional
     * promotional amount, but this setter does not.
     */
    public void setPromotionalPlanAmount(int promotionalPlanAmount) {
        this.promotionalPlanAmount = promotionalPlanAmount;
    }

    public int getNoOfBotSessions() {
        return noOfBotSessions;
    }

    public void setNoOfBotSessions(int noOfBotSessions) {
        this.noOfBotSessions = noOfBotSessions;
    }

    public FortumoConfig getFortumoConfig() {
        return fortumoConfig;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * sortKey is only stored here. This class does no ordering itself.
     */
    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}

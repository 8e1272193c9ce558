/*
 * Subscription plan record read by Gson. It covers price, SKU, session limits and counts,
 * validity, subscription start and end times, the products it applies to and the payment methods
 * it allows. It can nest, because subscribedProducts holds further objects of this same type.
 * Several fields have names that differ from their JSON keys, so renaming a field is safe only
 * while its @SerializedName value stays unchanged. The class also defines four int plan codes and
 * a status enum, and no field here is typed by either.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.model.payment.FortumoConfig;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlanSubscription {

    @SerializedName("categoryId")
    private String categoryId;

    @SerializedName("availbleForProducts")
    private ArrayList<Integer> availbleForProducts;

    /**
     * Held alongside the single productId string. The two are set and read independently, and
     * nothing here keeps them consistent.
     */
    @SerializedName("productIds")
    private ArrayList<Integer> productIds;

    @SerializedName("productId")
    private String productId;

    /**
     * Has a getter but no setter, so its value comes from deserializing the "fortumoConfiguration"
     * key.
     */
    @SerializedName("fortumoConfiguration")
    private FortumoConfig fortumoConfig;

    @SerializedName("paymentMethodIdList")
    private ArrayList<Integer> paymentMethodIdList;

    /**
     * Read as planState but sent and received as "subscriptionStatus". It is a raw int, not the
     * UserPlanSubscriptionStatus enum declared below.
     */
    @SerializedName("subscriptionStatus")
    private int planState;

    @SerializedName("planTitle")
    private String planTitle;

    @SerializedName("planDescription")
    private String planDescription;

    /**
     * A double, while setAmount takes an int that is widened. An amount such as 9.5 can therefore
     * arrive from JSON but cannot be set through the setter.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("contactNo")
    private String contactNo;

    /**
     * Exposed as the raw int, unlike the 0/1 flags in LoginResponse, which are turned into
     * booleans.
     */
    @SerializedName("isCouponAvailable")
    private int isCouponAvailable;

    @SerializedName("skuId")
    private String skuId;

    /**
     * An int here, whereas Plan keeps its promotional amount as a double, so a fractional value
     * from the JSON does not fit this field.
     */
    @SerializedName("promotionalPlanAmount")
    private int promotionalPlanAmount;

    /**
     * The JSON key ends in "Count" while the field name drops it; completedBotSessions follows the
     * same pattern.
     */
    @SerializedName("completedLiveSessionCount")
    private int completedLiveSessions;

    @SerializedName("maxLiveSessions")
    private int maxLiveSessions;

    @SerializedName("completedBotSessionCount")
    private int completedBotSessions;

    @SerializedName("maxBotSessions")
    private int maxBotSessions;

    /**
     * Both timestamps are longs kept exactly as sent. This class does no conversion or comparison
     * on them.
     */
    @SerializedName("subscriptionStartTS")
    private long subscriptionStartTS;

    @SerializedName("subscriptionEndTS")
    private long subscriptionEndTS;

    /**
     * planId is a String here, while Plan stores its id as an int.
     */
    @SerializedName("planId")
    private String planId;

    @SerializedName("planType")
    private int planType;

    @SerializedName("planValidity")
    private int planValidity;

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("offer")
    private String offer;

    /**
     * A JSON boolean, unlike isCouponAvailable, which is an int.
     */
    @SerializedName("isRenewal")
    private boolean isRenewal;

    @SerializedName("planSummary")
    private String planSummary;

    /**
     * Recursive list of the same type. It is null when the key is absent because the field has no
     * initializer, so code walking it must check each level for null.
     */
    @SerializedName("subscribedProducts")
    private ArrayList<PlanSubscription> subscribedProducts;

    @SerializedName("sortKey")
    private int sortKey;

    /**
     * Four int plan codes, 1 to 4. This class never compares them with planType or planState
     * itself.
     */
    public static final int FREE = 1;

    public static final int PAID = 2;

    public static final int PAID_ONLY_LIVE_CHAT = 3;

    public static final int PAID_ONLY_BOT_CHAT = 4;


    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getPlanValidity() {
        return planValidity;
    }

    public void setPlanValidity(int planValidity) {
        this.planValidity = planValidity;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * The int argument is widened into the double amount field.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public int getMaxLiveSessions() {
        return maxLiveSessions;
    }

    public void setMaxLiveSessions(int maxLiveSessions) {
        this.maxLiveSessions = maxLiveSessions;
    }

    public int getCompletedLiveSessions() {
        return completedLiveSessions;
    }

    public void setCompletedLiveSessions(int completedLiveSessions) {
        this.completedLiveSessions = completedLiveSessions;
    }

    public int getPlanState() {
        return planState;
    }

    public void setPlanState(int planState) {
        this.planState = planState;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public long getSubscriptionStartTS() {
        return subscriptionStartTS;
    }

    public void setSubscriptionStartTS(long subscriptionStartTS) {
        this.subscriptionStartTS = subscriptionStartTS;
    }

    public long getSubscriptionEndTS() {
        return subscriptionEndTS;
    }

    public void setSubscriptionEndTS(long subscriptionEndTS) {
        this.subscriptionEndTS = subscriptionEndTS;
    }

    public int getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public void setIsCouponAvailable(int isCouponAvailable) {
        this.isCouponAvailable = isCouponAvailable;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getPromotionalPlanAmount() {
        return promotionalPlanAmount;
    }

    public void setPromotionalPlanAmount(int promotionalPlanAmount) {
        this.promotionalPlanAmount = promotionalPlanAmount;
    }

    public int getCompletedBotSessions() {
        return completedBotSessions;
    }

    public void setCompletedBotSessions(int completedBotSessions) {
        this.completedBotSessions = completedBotSessions;
    }

    public int getMaxBotSessions() {
        return maxBotSessions;
    }

    public void setMaxBotSessions(int maxBotSessions) {
        this.maxBotSessions = maxBotSessions;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ArrayList<Integer> getPaymentMethodIdList() {
        return paymentMethodIdList;
    }

    public void setPaymentMethodIdList(ArrayList<Integer> paymentMethodIdList) {
        this.paymentMethodIdList = paymentMethodIdList;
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

    public boolean isRenewal() {
        return isRenewal;
    }

    public void setIsRenewal(boolean isRenewal) {
        this.isRenewal = isRenewal;
    }

    public String getPlanSummary() {
        return planSummary;
    }

    public void setPlanSummary(String planSummary) {
        this.planSummary = planSummary;
    }

    public ArrayList<PlanSubscription> getSubscribedProducts() {
        return subscribedProducts;
    }

    public void setSubscribedProducts(ArrayList<PlanSubscription> subscribedProducts) {
        this.subscribedProducts = subscribedProducts;
    }

    public ArrayList<Integer> getAvailbleForProducts() {
        return availbleForProducts;
    }

    public void setAvailbleForProducts(ArrayList<Integer> availbleForProducts) {
        this.availbleForProducts = availbleForProducts;
    }

    public ArrayList<Integer> getProductIds() {
        return productIds;
    }

    public void setProductIds(ArrayList<Integer> productIds) {
        this.productIds = productIds;
    }

    /**
     * Names three subscription states. Nothing in this class converts planState to or from these
     * values.
     */
    public enum  UserPlanSubscriptionStatus {
        ACTIVATED,
        DEACTIVATED,
        EXPIRED
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}

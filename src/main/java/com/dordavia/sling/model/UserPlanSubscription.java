/*
 * Holds one user's subscription to a plan: its start and expiry times, counts of completed live
 * and bot sessions, a status code, a renewal flag and the catalogue, category, product and plan
 * type ids. Two methods link this record to shared state. Each looks up the plan for planId in the
 * PlanStore singleton and compares that plan's live session limit with the completed count. One
 * decides whether live sessions are locked, and the other picks a button caption from the
 * catalogue configuration held by SubscriptionController. Both return false or an empty string
 * when the plan is missing or its limit is 9999.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.util.StringUtils;

public class UserPlanSubscription {
    private String userName;
    private int planId;
    private long subscriptionStartTs;
    private long subscriptionExipryTs;
    /**
     * May hold -1, which the getter reports as 0, so read it through getCompletedLiveSessionCount
     * rather than the field.
     */
    private int completedLiveSessionCount;
    private int completedBotSessionCount;
    private int userPlanSubscriptionStatus;
    private int catalogueId;
    private int categoryId;
    private int productId;
    private int planTypeId;
    private boolean isRenewal;

    /**
     * Parameter order differs from field order, with isRenewal before planTypeId, so positional
     * callers must follow this signature; isRenewal is stored through its setter.
     */
    public UserPlanSubscription(String userName, int planId, long subscriptionStartTs,
                                long subscriptionExipryTs, int completedLiveSessionCount, int completedBotSessionCount,
                                int userPlanSubscriptionStatus, int catalogueId, int categoryId,
                                int productId, boolean isRenewal, int planTypeId) {
        this.userName = userName;
        this.planId = planId;
        this.subscriptionStartTs = subscriptionStartTs;
        this.subscriptionExipryTs = subscriptionExipryTs;
        this.completedLiveSessionCount = completedLiveSessionCount;
        this.completedBotSessionCount = completedBotSessionCount;
        this.userPlanSubscriptionStatus = userPlanSubscriptionStatus;
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
        this.planTypeId = planTypeId;
        setIsRenewal(isRenewal);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public long getSubscriptionStartTs() {
        return subscriptionStartTs;
    }

    public void setSubscriptionStartTs(long subscriptionStartTs) {
        this.subscriptionStartTs = subscriptionStartTs;
    }

    public long getSubscriptionExipryTs() {
        return subscriptionExipryTs;
    }

    public void setSubscriptionExipryTs(long subscriptionExipryTs) {
        this.subscriptionExipryTs = subscriptionExipryTs;
    }

    /**
     * Maps the stored value -1 to 0 and passes any other value unchanged, so the lock and caption
     * checks below compare 0, not -1, against the plan limit.
     */
    public int getCompletedLiveSessionCount() {
        return completedLiveSessionCount == -1 ? 0 : completedLiveSessionCount;
    }

    public void setCompletedLiveSessionCount(int completedLiveSessionCount) {
        this.completedLiveSessionCount = completedLiveSessionCount;
    }

    public int getCompletedBotSessionCount() {
        return completedBotSessionCount;
    }

    public void setCompletedBotSessionCount(int completedBotSessionCount) {
        this.completedBotSessionCount = completedBotSessionCount;
    }

    public int getUserPlanSubscriptionStatus() {
        return userPlanSubscriptionStatus;
    }

    public void setUserPlanSubscriptionStatus(int userPlanSubscriptionStatus) {
        this.userPlanSubscriptionStatus = userPlanSubscriptionStatus;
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

    public boolean isRenewal() {
        return isRenewal;
    }

    public void setIsRenewal(boolean isRenewal) {
        this.isRenewal = isRenewal;
    }

    public int getPlanTypeId() {
        return planTypeId;
    }

    public void setPlanTypeId(int planTypeId) {
        this.planTypeId = planTypeId;
    }

    /**
     * Returns true only when the plan for planId exists, its limit is not 9999, and the limit is
     * reached, meaning the completed count is at or above it or the limit is 0; with checkAllPlans
     * true, PlanStore must also hold at least one plan. Example: limit 3, completed 3,
     * checkAllPlans true and an empty plan list gives false, while the same case with one stored
     * plan gives true.
     */
    public boolean isLiveSessionLocked(boolean checkAllPlans) {

        boolean isLokced = false;

        Plan currentPlan = PlanStore.getInstance().getPlan(getPlanId());
        if (currentPlan != null) {
            if (currentPlan.getNoOfLiveSessions() == 9999) { //9999 : No Live Session Restriction, so not locked
                return false;
            }

            boolean isLimitReached = getCompletedLiveSessionCount() >= currentPlan.getNoOfLiveSessions() || //Limit Reached: LiveSessions Completed reach Plan Limit
                    currentPlan.getNoOfLiveSessions() == 0;

            isLokced = isLimitReached && (!checkAllPlans || !PlanStore.getInstance().getAllPlans().isEmpty());
        }

        return isLokced;
    }

    /**
     * Chooses the caption under the expert practice button and returns an empty string when the
     * plan is missing or unlimited. A missing catalogue configuration or a blank label leaves that
     * label as an empty string, so the caller can get an empty result even when a case is chosen.
     */
    public String getPracticeWithExpertButtonSubText(boolean checkAllPlans) {

        String practiceWithExpertButtonSubText = "";
        Plan currentPlan = PlanStore.getInstance().getPlan(getPlanId());
        if (currentPlan != null) {

            if (currentPlan.getNoOfLiveSessions() == 9999) { //9999 : No Live Session Restriction
                return "";
            }

            String topupSessionText = "";
            String trialSessionText = "";
            String paidSessionText = "";

            CatalogueConfiguration catalogueConfig = SubscriptionController.getInstance().
                    getCatalogueConfiguration();
            if (catalogueConfig != null) {

                if (StringUtils.isNotBlank(catalogueConfig.getTopupSessionLabel())) {
                    topupSessionText = catalogueConfig.getTopupSessionLabel();
                }

                if (StringUtils.isNotBlank(catalogueConfig.getTrialSessionLabel())) {
                    trialSessionText = catalogueConfig.getTrialSessionLabel();
                }

                if (StringUtils.isNotBlank(catalogueConfig.getPaidSessionLabel())) {
                    paidSessionText = catalogueConfig.getPaidSessionLabel();
                }
            }

            boolean isSessionCountReached = getCompletedLiveSessionCount() >= currentPlan.getNoOfLiveSessions(); //LiveSessions Completed reach Plan Limit
            boolean isLimitReached = isSessionCountReached || currentPlan.getNoOfLiveSessions() == 0;

            // With checkAllPlans, the topup label depends only on the count test, and nothing is
            // chosen while PlanStore holds no plans; otherwise the paid label uses the wider test
            // that also treats a zero limit as reached. Example: limit 5, completed 2,
            // checkAllPlans false gives the trial label, and completed 5 gives the paid label.
            if (checkAllPlans) {
                if (!PlanStore.getInstance().getAllPlans().isEmpty())
                    practiceWithExpertButtonSubText = isSessionCountReached ? topupSessionText : trialSessionText;
            } else {
                practiceWithExpertButtonSubText = isLimitReached ? paidSessionText : trialSessionText;
            }
        }
        return practiceWithExpertButtonSubText;
    }
}

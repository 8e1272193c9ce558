/*
 * Trend list entry for topics and bot lessons, deserialized by Gson or built directly through its
 * constructors. Its lock state comes from isTopicLocked, which combines a subscription's plan type
 * with whether the entry is a bot (test or learn flag equal to 1) and its own isLockedTrend flag.
 * For plan types 3 and 4 it also checks stored subscriptions in UserPlanSubscriptionStore. The two
 * isTrendLocked overloads only choose which subscription to pass in: the current one, or one
 * looked up by catalogue, product and plan type.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.UserPlanSubscriptionStore;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Trend implements Item, Serializable {

    public static final int TYPE_BOT_TEST = 0;
    public static final int TYPE_BOT_LEARN = 1;
    public static final int TYPE_LIVE = 2;
    public static final int TYPE_BOT_SEPERATOR = 3;
    private static final String TAG = Trend.class.getSimpleName();
    /**
     * Read as locked only when it is exactly 1, as isLocked shows.
     */
    @SerializedName("isLockedTrend")
    int isLockedTrend;
    @SerializedName("topic")
    private String trendTopic;
    @SerializedName("isLearnBot")
    private int isLearnBot;
    @SerializedName("isTestBot")
    private int isTestBot;
    @SerializedName("isSeparator")
    private int isSeparator;
    @SerializedName("count")
    private int topicCount;
    @SerializedName("botFileName")
    private String botFileName;
    @SerializedName("trendId")
    private int trendId;
    private long chapterId;
    @SerializedName("sortKey")
    private int sortKey;
    @SerializedName("isExpertEnabled")
    private boolean isExpertEnabled;

    /**
     * Leaves isLearnBot, isSeparator, chapterId and isExpertEnabled at 0 or false, so an entry
     * built here counts as a bot only through isTestBot.
     */
    public Trend(int trendId, String topic, int count, int isTestBot, String botFileName, int isLockedTrend, int sortKey) {
        this.trendTopic = topic;
        this.topicCount = count;
        this.botFileName = botFileName;
        this.isTestBot = isTestBot;
        this.isLockedTrend = isLockedTrend;
        this.trendId = trendId;
        this.sortKey = sortKey;
    }

    public Trend(int trendId, String topic, int isLockedTrend, int isLearnBot, int isTestBot, int isSeparator, String botFileName, long chapterId, int sortKey, boolean isExpertEnabled) {
        this.isLockedTrend = isLockedTrend;
        this.trendTopic = topic;
        this.isLearnBot = isLearnBot;
        this.isTestBot = isTestBot;
        this.isSeparator = isSeparator;
        this.botFileName = botFileName;
        this.trendId = trendId;
        this.chapterId = chapterId;
        this.sortKey = sortKey;
        this.isExpertEnabled = isExpertEnabled;
    }

    /**
     * Checks against the current subscription; a null or expired one falls through to the
     * no-subscription branch.
     */
    public boolean isTrendLocked() {
        UserPlanSubscription currentUserSubscription = SubscriptionController.getInstance().getCurrentUserSubscription();
        return isTopicLocked(SubscriptionController.getInstance().isSubscriptionExpired() ? null : currentUserSubscription);
    }

    /**
     * If findUserSubscription yields null, the no-subscription rules in isTopicLocked apply: bot
     * entries follow their own flag and all others stay locked.
     */
    public boolean isTrendLocked(int catalogueId, int productId, int planTypeId) {
        UserPlanSubscription planSubscription = SubscriptionController.getInstance().findUserSubscription(catalogueId, productId, planTypeId);
        return isTopicLocked(planSubscription);
    }

    public boolean isTopicLocked(UserPlanSubscription planSubscription) {
        // Starts as locked, so any path that never clears it returns true, such as an inactive
        // subscription or a missing stored subscription.
        boolean isLocked = true;

        if (planSubscription != null) {
            // access depends on the plan type of the given subscription; unknown plan types stay locked
            int planId = planSubscription.getPlanTypeId();
            // Plan type 1 defers entirely to the entry's own isLockedTrend flag, whether or not it
            // is a bot.
            if (planId == 1) {
                isLocked = this.isLocked();
            } else if (planId == 4) {
                if (isBotTrend()) {
                    isLocked = false;
                } else {
                    UserPlanSubscription storedSubscription = UserPlanSubscriptionStore.getInstance().findByPlanType(3);
                    // unlocked if a subscription of plan type 3 is stored
                    if (storedSubscription != null) {
                        isLocked = false;
                    }
                }
            } else if (planId == 2) {
                isLocked = false;
            } else if (planId == 3) {
                if (isBotTrend()) {
                    boolean isActiveSubscription = SubscriptionController.getInstance().hasActiveSubscription();
                    if (isActiveSubscription) {
                        UserPlanSubscription storedSubscription = UserPlanSubscriptionStore.getInstance().findByPlanType(4);
                        // unlocked if a subscription of plan type 4 is stored
                        if (storedSubscription != null) {
                            isLocked = false;
                        }
                    }
                } else {
                    isLocked = false;
                }
            }
        } else {
            // the user has no subscription, decide based on bot test or learn trend, all other are locked
            if (isBotTrend()) {
                isLocked = this.isLocked();
            }
        }
        return isLocked;
    }

    public long getChapterId() {
        return chapterId;
    }

    /**
     * Takes an int that widens into the long field, so only chapter ids within int range can be
     * set here.
     */
    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getBotFileName() {
        return botFileName;
    }

    public void setBotFileName(String botFileName) {
        this.botFileName = botFileName;
    }

    /**
     * Only the value 1 counts; for example, isTestBot 2 with isLearnBot 0 is not a bot entry.
     */
    public boolean isBotTrend() {
        return (isTestBot == 1) || (isLearnBot == 1);
    }

    public int getIsTestBot() {
        return isTestBot;
    }

    public void setIsTestBot(int isTestBot) {
        this.isTestBot = isTestBot;
    }

    public int getIsLearnBot() {
        return isLearnBot;
    }

    public void setIsLearnBot(int isLearnBot) {
        this.isLearnBot = isLearnBot;
    }

    public int getIsSeparator() {
        return isSeparator;
    }

    public void setIsSeparator(int isSeparator) {
        this.isSeparator = isSeparator;
    }

    public String getTrendTopic() {
        return trendTopic;
    }

    public void setTrendTopic(String trendTopic) {
        this.trendTopic = trendTopic;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    /**
     * Trend entries are never categories for the Item interface.
     */
    @Override
    public boolean isCategory() {
        return false;
    }

    /**
     * Any value other than 1, including the default 0, reads as unlocked.
     */
    public boolean isLocked() {
        return isLockedTrend == 1;
    }

    public void setLocked(int isLocked) {
        this.isLockedTrend = isLocked;
    }

    public void setTrendId(int trendId) {
        this.trendId = trendId;
    }

    public int getTrendId() {
        return trendId;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isExpertEnabled() {
        return isExpertEnabled;
    }

    public void setIsExpertEnabled(boolean isExpertEnabled) {
        this.isExpertEnabled = isExpertEnabled;
    }

    /**
     * A trendId of -1 marks the walkthrough bot, so setTrendId(-1) turns any entry into one.
     */
    public boolean isWalkthroughBot() {
        return getTrendId() == -1;
    }
}

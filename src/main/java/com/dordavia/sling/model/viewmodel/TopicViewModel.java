/*
 * Wraps one Trend as the state that a topic list row needs. The constructor copies the trend's id,
 * name and flags, turns a null progress status into -1, and computes tappability once. The getters
 * then turn that state into drawable, colour and visibility resources. Tappability, the icon and
 * the score text also read the global UtterApp.isDefaultUserType flag and the
 * SubscriptionController singleton, so both must be ready before a model is built or read.
 */
package com.dordavia.sling.model.viewmodel;

import android.view.View;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.UserReports;
import com.dordavia.utter.mm.R;

public class TopicViewModel {

    private int topicId;
    private String name;
    /**
     * isLive starts as the inverse of isBotTopic, but setBotTopic and setLive can later change
     * each of them on its own.
     */
    private boolean isLocked, isBotTopic, isLive, isTestBot, isLearnBot;
    /**
     * -1 means no known progress, which getCompletionStatusRes turns into no badge.
     */
    private Integer progressStatus = -1;
    private boolean isTappable = true;
    private int liveTutorsCount;
    private UserReports userTopicScore;

    public TopicViewModel(Trend trend, int liveTutorsCount, Integer progressStatus, UserReports userTopicScore) {
        topicId = trend.getTrendId();
        name = trend.getTrendTopic();
        isLocked = trend.isTrendLocked();
        isBotTopic = trend.isBotTrend();
        isLive = !trend.isBotTrend();
        // Trend gives these flags as ints, and only exactly 1 counts as true, so 0 and 2 both give
        // false.
        isTestBot = trend.getIsTestBot() == 1;
        isLearnBot = trend.getIsLearnBot() == 1;
        this.liveTutorsCount = liveTutorsCount;
        // Turning null into -1 keeps the switch in getCompletionStatusRes from unboxing a null
        // Integer.
        this.progressStatus = (progressStatus == null) ? -1 : progressStatus;
        this.userTopicScore = userTopicScore;
        // This runs last because setIfTappable reads isLocked. The result is stored, so a later
        // setLocked call does not change it.
        isTappable = setIfTappable();
    }

    /**
     * A subscriber who is the default user type can tap any topic, locked or not. Anyone else also
     * needs the topic unlocked. For example, no subscription, default user type and a locked topic
     * give false.
     */
    private boolean setIfTappable(){
        boolean toRet = false;
        if(SubscriptionController.getInstance().hasActiveSubscription()){
            toRet = UtterApp.isDefaultUserType;
        }else{
            toRet = UtterApp.isDefaultUserType && !isLocked();
        }
        return toRet;
    }
    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isBotTopic() {
        return isBotTopic;
    }

    public void setBotTopic(boolean isBotTopic) {
        this.isBotTopic = isBotTopic;
    }

    public boolean isLiveTopic() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isTestBot() {
        return isTestBot;
    }

    public void setTestBot(boolean isTestBot) {
        this.isTestBot = isTestBot;
    }

    public boolean isLearnBot() {
        return isLearnBot;
    }

    public void setLearnBot(boolean isLearnBot) {
        this.isLearnBot = isLearnBot;
    }

    public Integer getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Integer progressStatus) {
        this.progressStatus = progressStatus;
    }

    public int getLiveTutorsCount() {
        return liveTutorsCount;
    }

    public void setLiveTutorsCount(int liveTutorsCount) {
        this.liveTutorsCount = liveTutorsCount;
    }

    public UserReports getTopicScore() {
        return userTopicScore;
    }

    /**
     * The unlocked bot icon is the starting value. It stays for bot topics that are neither test
     * nor learn bots, and for learn bots that are unlocked and seen by a default user. A test bot
     * gets its unlocked icon only when it is unlocked and the user is the default type. A live
     * topic's icon depends only on the locked flag. For example, a locked learn bot gets
     * topic_bot_locked_selector.
     */
    public int getTopicIconRes() {
        int topicIconRes = R.drawable.topic_bot_unlocked_selector;
        if (isBotTopic()) {
            if (isTestBot()) {
                topicIconRes = (!isLocked() && UtterApp.isDefaultUserType) ? R.drawable.topic_test_bot_unlocked_selector : R.drawable.topic_test_bot_locked_selector;
            } else if (isLearnBot()) {
                if (isLocked() || !UtterApp.isDefaultUserType) {
                    topicIconRes = R.drawable.topic_bot_locked_selector;
                }
            }
        } else if (isLiveTopic()) {
            topicIconRes = (isLocked()) ? R.drawable.topic_live_locked_selector : R.drawable.topic_live_unlocked_selector;
        }
        return topicIconRes;
    }

    public int getLockIconVisibility() {
        return (isLocked()) ? View.VISIBLE : View.GONE;
    }

    public int getCompletionStatusRes() {
        // -1 means no badge. Every locked topic gets it, and so does any unlocked topic whose
        // status is neither 1 nor 3, including the -1 default.
        int completionStatusRes = -1;
        if (!isLocked()) {
            switch (getProgressStatus()) {
                case 1:
                    completionStatusRes = R.drawable.topic_inprogress_selector;
                    break;
                case 3:
                    completionStatusRes = R.drawable.topic_complete_selector;
                    break;
            }
        }

        return completionStatusRes;
    }

    public int getTopicNameColorRes() {
        return (isLocked()) ? R.color.grey_3 : R.color.trend_list_item_text_selector;
    }

    public int getAvailableTutorsRes() {
        int availableTutorsRes = -1;

        return availableTutorsRes;
    }

    public String getTestScore() {
        String score = null;
        // Non-null only for a bot topic, a default user type, a current subscription and score
        // data. Each of these checks must pass, otherwise callers get null.
        if (isBotTopic() && UtterApp.isDefaultUserType && SubscriptionController.getInstance().getCurrentUserSubscription() != null && userTopicScore != null) {
            // Produces the formatted normalized right count followed by " /10".
            score = String.format("%s /10", UiUtils.formatFloat(userTopicScore.getRightCountNormalized()));
        }
        return score;
    }

    public boolean isTappable() {
        return isTappable;
    }
}

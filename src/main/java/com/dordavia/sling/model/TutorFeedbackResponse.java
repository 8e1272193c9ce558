/*
 * Gson-mapped tutor summary: completed session count, group name and the feedback entries read
 * from the "feedbackResponse" key. Gson fills each TutorFeedback's fields directly without calling
 * its constructor, so the JSON feedBack value is stored as sent and getFeedBack decodes it as
 * Base64.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response holding the feedback list of a tutor
 */
public class TutorFeedbackResponse {

    @SerializedName("completedSessionCount")
    private int completedSessionCount;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("feedbackResponse")
    private
    ArrayList<TutorFeedback> feedbackList;

    public ArrayList<TutorFeedback> getFeedbackList() {
        return feedbackList;
    }

    public void setFeedbackList(ArrayList<TutorFeedback> feedbackList) {
        this.feedbackList = feedbackList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCompletedSessionCount() {
        return completedSessionCount;
    }

    public void setCompletedSessionCount(int completedSessionCount) {
        this.completedSessionCount = completedSessionCount;
    }
}

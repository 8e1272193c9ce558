/*
 * Plain holder for a student name and a feedback count, set through the constructor or setters.
 */
package com.dordavia.sling.model;

public class GetFeedbackRequest {

    private String studentName;
    /**
     * Not validated. Zero, negative or very large counts are kept exactly as given.
     */
    private int feedbackCnt;

    public GetFeedbackRequest(String studentName, int feedbackCnt){
        this.studentName = studentName;
        this.feedbackCnt = feedbackCnt;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getFeedbackCnt() {
        return feedbackCnt;
    }

    public void setFeedbackCnt(int feedbackCnt) {
        this.feedbackCnt = feedbackCnt;
    }
}

/*
 * The constructor Base64-encodes the feedback text using the platform default charset, and
 * getFeedBack decodes it the same way. A null feedback stays null in both directions.
 */
package com.dordavia.sling.model;

import android.util.Base64;

/**
 * Feedback of a tutoring session; the feedback text is kept Base64 encoded
 */
public class TutorFeedback {

    private long sessionId;

    private String tutorName, studentName, feedBack;
    private long timeStamp;

    public TutorFeedback(long sessionId, String tutorName, String studentName, long timeStamp, String feedBack) {
        this.sessionId = sessionId;
        this.tutorName = tutorName;
        this.studentName = studentName;
        this.timeStamp = timeStamp;
        // For example, "ok" is stored as "b2s=" followed by the line break that Base64.DEFAULT
        // appends.
        this.feedBack = feedBack != null ? Base64.encodeToString(feedBack.getBytes(), Base64.DEFAULT) : null;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Stores the value as given with no encoding, so it must already be Base64 or Base64.decode in
     * getFeedBack throws IllegalArgumentException.
     */
    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getTutorName() {
        return tutorName;
    }

    public String getStudentName() {
        return studentName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getFeedBack() {
        return feedBack != null ? new String(Base64.decode(feedBack, Base64.DEFAULT)) : null;
    }
}

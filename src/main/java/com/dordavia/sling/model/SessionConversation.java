/*
 * Groups one session's chat conversations with its name, start time and participant ids. The
 * no-argument constructor leaves every field null or zero for a caller or deserializer to fill.
 * The full constructor stores each argument as given.
 */
package com.dordavia.sling.model;

import java.util.ArrayList;

public class SessionConversation {

    private long sessionId;
    private ArrayList<ChatConversation> chatConversations;
    private String sessionName;
    /**
     * One field backs two accessor pairs. getSessionStartTimeStamp and getTimestamp both read it,
     * and either setter changes what both getters return.
     */
    private long timestamp;
    private String studentId;
    private String tutorId;

    public SessionConversation() {
        // intentional empty constructor.
    }

    public SessionConversation(long sessionId, ArrayList<ChatConversation> chatConversations, String sessionName, long timestamp, String studentId, String tutorId) {
        this.sessionId = sessionId;
        // The list is kept by reference, so later changes the caller makes to it show up here and
        // through getChatConversations.
        this.chatConversations = chatConversations;
        this.sessionName = sessionName;
        this.timestamp = timestamp;
        this.studentId = studentId;
        this.tutorId = tutorId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public ArrayList<ChatConversation> getChatConversations() {
        return chatConversations;
    }

    public void setChatConversations(ArrayList<ChatConversation> chatConversations) {
        this.chatConversations = chatConversations;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public long getSessionStartTimeStamp() {
        return timestamp;
    }

    public void setSessionStartTimeStamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getTutorId() {
        return tutorId;
    }

    public void setTutorId(String tutorId) {
        this.tutorId = tutorId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

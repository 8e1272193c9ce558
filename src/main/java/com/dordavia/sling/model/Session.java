/*
 * Models one session between a tutor and a student, with its times, ratings, trend and active
 * flag. Two mappings exist side by side. toJson and fromJson write and read fixed keys through
 * org.json, while the Gson annotations rename only the session id and tutor id, so Gson uses the
 * raw m-prefixed field names for the rest. copy overwrites this object from another in place.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    /**
     * Separate from mSessionId. toJson, fromJson and copy never touch it, so it is set only
     * through the constructor or setId.
     */
    private long mId;
    @SerializedName("sessionId")
    private long mSessionId;
    private String mName;
    /**
     * Integer rating with its own accessors. None of the JSON methods or copy read or write it.
     */
    private int mRating;
    private float mRatingForSession;
    private int mRatingByTutor;
    private int mRatingByStudent;
    private long mSessionStartTime;
    private long mSessionEndTime;
    @SerializedName("tutorId")
    private String mTutorId;
    private String mStudentId;
    private String mTutorName;
    private String mStudentName;
    private String mTrendName;
    private boolean mIsActive;
    private int mTrendId;

    /**
     * Not part of the JSON form, and null until setChatConversations is called.
     */
    private ArrayList<ChatConversation> chatConversations;

    /**
     * The int id widens to the long mId. mRating and chatConversations keep their defaults of 0
     * and null.
     */
    public Session(int id, long sessionId, String name, float ratingForSession,
                   int ratingByTutor, int ratingByStudent, long sessionStartTime, long sessionEndTime,
                   String tutorId, String studentId, String trendName, String tutorName, String studentName, boolean isActive, int trendId) {

        mId = id;
        mSessionId = sessionId;
        mName = name;
        mRatingForSession = ratingForSession;
        mRatingByTutor = ratingByTutor;
        mRatingByStudent = ratingByStudent;
        mSessionStartTime = sessionStartTime;
        mSessionEndTime = sessionEndTime;
        mTutorId = tutorId;
        mStudentId = studentId;
        mTutorName = tutorName;
        mStudentName = studentName;
        mTrendName = trendName;
        mIsActive = isActive;
        mTrendId = trendId;
    }

    /**
     * Writes fourteen keys and leaves out mId, mRating and the conversations. Floats are widened
     * to double, so a rating of 0.1f is written as 0.10000000149011612. org.json throws a
     * JSONException for a NaN or infinite number; the method prints it and returns null, so
     * callers must check the result. A null obj throws NullPointerException on the first getter
     * call.
     */
    public static String toJson(Session obj) {
        String json = null;
        JSONObject jobj = new JSONObject();
        try {
            // The keys here are session_id and tutor_id, not the sessionId and tutorId named in
            // the Gson annotations. As a result, Gson does not fill those two fields when it
            // parses text produced by this method.
            jobj.put("session_id", obj.getSessionId());
            jobj.put("name", obj.getName());
            jobj.put("ratingForSession", obj.getRatingForSession());
            jobj.put("ratingByStudent", obj.getRatingByStudent());
            jobj.put("ratingByTutor", obj.getRatingByTutor());
            jobj.put("sessionStartTime", obj.getSessionStartTime());
            jobj.put("sessionEndTime", obj.getSessionEndTime());
            jobj.put("tutor_id", obj.getTutorId());
            jobj.put("student_id", obj.getStudentId());
            jobj.put("isActive", obj.isActive());
            jobj.put("tutorName", obj.getTutorName());
            jobj.put("studentName", obj.getStudentName());
            jobj.put("trendName", obj.getTrendName());
            jobj.put("trendId", obj.getTrendId());
            json = jobj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Missing keys do not fail, because the opt methods yield 0, false or an empty string, so an
     * absent name comes back as "" rather than null. Only text that is not a valid JSON object
     * throws; in that case the stack trace is printed and null is returned.
     */
    public static Session fromJson(String json) {

        Session obj = new Session();
        try {
            JSONObject jobj = new JSONObject(json);
            obj.mSessionId = jobj.optLong("session_id");
            obj.mName = jobj.optString("name");
            String ratingForSession = jobj.optString("ratingForSession");
            // The rating is read as a string and then parsed, so "4.5" and 4.5 both give 4.5f. A
            // null or non-numeric value gives 0.
            obj.mRatingForSession = parseRating(ratingForSession);
            // optInt truncates a decimal, so a ratingByStudent of 4.5 is read as 4, unlike
            // ratingForSession.
            obj.mRatingByStudent = jobj.optInt("ratingByStudent");
            obj.mRatingByTutor = jobj.optInt("ratingByTutor");
            obj.mSessionStartTime = jobj.optLong("sessionStartTime");
            obj.mSessionEndTime = jobj.optLong("sessionEndTime");
            obj.mTutorId = jobj.optString("tutor_id");
            obj.mStudentId = jobj.optString("student_id");
            obj.mIsActive = jobj.optBoolean("isActive");
            obj.mTutorName = jobj.optString("tutorName");
            obj.mStudentName = jobj.optString("studentName");
            obj.mTrendName = jobj.optString("trendName");
            obj.mTrendId = jobj.optInt("trendId");

        } catch (JSONException e) {

            obj = null;

            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The early return for empty text matters because Float.parseFloat throws on "". parseFloat
     * trims whitespace, so " 3.5 " gives 3.5f, and it also accepts "NaN" and "Infinity", which are
     * returned unchanged.
     */
    private static float parseRating(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Leaves every field at its default. fromJson starts from this and fills in what the JSON
     * holds.
     */
    public Session() {
        super();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    public long getSessionStartTime() {
        return mSessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        mSessionStartTime = sessionStartTime;
    }

    public long getSessionEndTime() {
        return mSessionEndTime;
    }

    public void setSessionEndTime(long sessionEndTime) {
        mSessionEndTime = sessionEndTime;
    }

    public String getTutorId() {
        return mTutorId;
    }

    public void setTutorId(String tutorId) {
        mTutorId = tutorId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    public String getTutorName() {
        return mTutorName;
    }

    public void setTutorName(String tutorName) {
        this.mTutorName = tutorName;
    }

    public String getStudentName() {
        return mStudentName;
    }

    public void setStudentName(String studentName) {
        this.mStudentName = studentName;
    }

    public String getTrendName() {
        return mTrendName;
    }

    public void setTrendName(String trendName) {
        mTrendName = trendName;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }

    public float getRatingForSession() {
        return mRatingForSession;
    }

    public void setRatingFoSession(float ratingForSession) {
        this.mRatingForSession = ratingForSession;
    }

    public int getRatingByTutor() {
        return mRatingByTutor;
    }

    public void setRatingByTutor(int ratingByTutor) {
        this.mRatingByTutor = ratingByTutor;
    }

    public int getRatingByStudent() {
        return mRatingByStudent;
    }

    public void setRatingByStudent(int ratingByStudent) {
        this.mRatingByStudent = ratingByStudent;
    }

    public ArrayList<ChatConversation> getChatConversations() {
        return chatConversations;
    }

    public void setChatConversations(ArrayList<ChatConversation> chatConversations) {
        this.chatConversations = chatConversations;
    }

    public int getTrendId() {
        return mTrendId;
    }

    public void setTrendId(int trendId) {
        mTrendId = trendId;
    }

    /**
     * Overwrites thirteen fields with the other session's values and leaves mId, mRating, mTrendId
     * and chatConversations as they were. A null argument throws NullPointerException on the first
     * read.
     */
    public void copy(Session session) {

        mSessionId = session.mSessionId;
        mName = session.mName;
        mRatingForSession = session.mRatingForSession;
        mRatingByTutor = session.mRatingByTutor;
        mRatingByStudent = session.mRatingByStudent;
        mSessionStartTime = session.mSessionStartTime;
        mSessionEndTime = session.mSessionEndTime;
        mTutorId = session.mTutorId;
        mStudentId = session.mStudentId;
        mTutorName = session.mTutorName;
        mStudentName = session.mStudentName;
        mTrendName = session.mTrendName;
        mIsActive = session.mIsActive;
    }

}

/*
 * Holds the ratings a student and a tutor gave one session, together with both of their names.
 * Instances can only come from the nested RatingBuilder, because the constructor is private. The
 * builder fixes the session id and name up front and collects each side's rating through chained
 * calls; build then copies that state into a new Rating. After that, the plain setters let callers
 * change any field in place.
 */
package com.dordavia.sling.model;

public class Rating {
    private long sessionId;
    private String sessionName;
    /**
     * Stays 0f when the builder never received the student's rating, so a skipped rating and a
     * real zero rating look the same.
     */
    private float ratingFromStudent;
    private float ratingFromTutor;
    private String studentName;
    private String tutorName;

    private Rating(long sessionId, String sessionName, float ratingFromStudent, float ratingFromTutor,
                   String studentName, String tutorName) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.ratingFromStudent = ratingFromStudent;
        this.ratingFromTutor = ratingFromTutor;
        this.studentName = studentName;
        this.tutorName = tutorName;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public float getRatingFromStudent() {
        return ratingFromStudent;
    }

    public void setRatingFromStudent(float ratingFromStudent) {
        this.ratingFromStudent = ratingFromStudent;
    }

    public float getRatingFromTutor() {
        return ratingFromTutor;
    }

    public void setRatingFromTutor(float ratingFromTutor) {
        this.ratingFromTutor = ratingFromTutor;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    /**
     * Either rating setter may be skipped or called more than once, and the last call wins. A
     * skipped side yields a rating of 0f and a null name.
     */
    public static class RatingBuilder {
        private float ratingByStudent;
        private float ratingByTutor;
        private String studentName;
        private String tutorName;

        private final long sessionId;
        private final String sessionName;

        public RatingBuilder(long sessionId, String sessionName) {
            this.sessionId = sessionId;
            this.sessionName = sessionName;
        }

        public RatingBuilder setRatingByStudent(float rating, String name) {
            ratingByStudent = rating;
            studentName = name;
            return this;
        }

        public RatingBuilder setRatingByTutor(float rating, String name) {
            ratingByTutor = rating;
            tutorName = name;
            return this;
        }

        /**
         * Each call makes a new Rating from the builder's current state, so one builder can
         * produce several instances.
         */
        public Rating build() {
            return new Rating(sessionId, sessionName, ratingByStudent, ratingByTutor, studentName, tutorName);
        }
    }

}

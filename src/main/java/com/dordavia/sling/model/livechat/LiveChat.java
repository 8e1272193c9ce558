/*
 * A record of one live chat session that Firestore maps to and from a stored document. It holds
 * three String-to-Boolean maps (learners, tutors, typingTutors) alongside status, title, premium
 * and several short-named last-message fields. Most fields are public and also have getters and
 * setters. The document id is kept out of the stored data and is filled separately through setId.
 * getLearnerID derives a single learner id from the learners map.
 */
package com.dordavia.sling.model.livechat;

import com.google.firebase.firestore.Exclude;

import java.io.Serializable;
import java.util.HashMap;

public class LiveChat implements Serializable {

    /**
     * Excluded from Firestore mapping, so it is neither written to the document nor filled from
     * it; callers must set it with setId after reading.
     */
    @Exclude
    String id;
    public String cf;
    public Long cts;
    public HashMap<String, Boolean> learners;
    public int lmf;
    public String lmt;
    public String lmfu;
    public long lmts;
    public boolean premium;
    public long sk;
    public int status;
    public String title;
    public HashMap<String, Boolean> typingTutors;
    HashMap<String, Boolean> tutors;

    /**
     * Returns the first key of the learners map, or null when the map is null or empty. HashMap
     * key order is unspecified, so with two or more learners the key returned is arbitrary; with
     * exactly one learner it is always that key. Excluded so Firestore does not treat it as a
     * stored property.
     */
    @Exclude
    public String getLearnerID() {
        if (learners == null || learners.isEmpty())
            return null;
        return (String) learners.keySet().toArray()[0];
    }

    @Exclude
    public String getId() {
        return id;
    }

    @Exclude
    public void setId(String id) {
        this.id = id;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public Long getCts() {
        return cts;
    }

    public void setCts(Long cts) {
        this.cts = cts;
    }

    public HashMap<String, Boolean> getLearners() {
        return learners;
    }

    public void setLearners(HashMap<String, Boolean> learners) {
        this.learners = learners;
    }

    public int getLmf() {
        return lmf;
    }

    public void setLmf(int lmf) {
        this.lmf = lmf;
    }

    public String getLmt() {
        return lmt;
    }

    public String getLmfu() {
        return lmfu;
    }

    public void setLmt(String lmt) {
        this.lmt = lmt;
    }

    public void setLmfu(String lmfu) {
        this.lmfu = lmfu;
    }

    public long getLmts() {
        return lmts;
    }

    public void setLmts(long lmts) {
        this.lmts = lmts;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public long getSk() {
        return sk;
    }

    public void setSk(long sk) {
        this.sk = sk;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, Boolean> getTutors() {
        return tutors;
    }

    public HashMap<String, Boolean> getTypingTutors() {
        return typingTutors;
    }
}

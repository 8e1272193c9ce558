/*
 * Plain holder of a user's subscription status, built in one call from a name, three int flags and
 * a plan response string, with a getter and setter for each field and no logic. The flags stay
 * ints, so their meaning comes from the values callers pass in, and nothing here checks or
 * converts them.
 */
package com.dordavia.sling.model;

public class UserSubscriptionStatus {
    private String name;
    private int isFreeSessionsInfoSeen;
    private int isTriedForFirstSession;
    private int isPlanExpired;
    /**
     * Stored as raw text, and nothing here parses it, so any structure it has is handled by the
     * code that reads it.
     */
    private String planResponseString;

    public UserSubscriptionStatus(String name, int isFreeSessionsInfoSeen, int isTriedForFirstSession,
                                  int isPlanExpired, String planResponseString) {
        this.name = name;
        this.isFreeSessionsInfoSeen = isFreeSessionsInfoSeen;
        this.isTriedForFirstSession = isTriedForFirstSession;
        this.isPlanExpired = isPlanExpired;
        this.planResponseString = planResponseString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsFreeSessionsInfoSeen() {
        return isFreeSessionsInfoSeen;
    }

    public void setIsFreeSessionsInfoSeen(int isFreeSessionsInfoSeen) {
        this.isFreeSessionsInfoSeen = isFreeSessionsInfoSeen;
    }

    public int getIsTriedForFirstSession() {
        return isTriedForFirstSession;
    }

    public void setIsTriedForFirstSession(int isTriedForFirstSession) {
        this.isTriedForFirstSession = isTriedForFirstSession;
    }

    public int getIsPlanExpired() {
        return isPlanExpired;
    }

    public void setIsPlanExpired(int isPlanExpired) {
        this.isPlanExpired = isPlanExpired;
    }

    public String getPlanResponseString() {
        return planResponseString;
    }

    public void setPlanResponseString(String planResponseString) {
        this.planResponseString = planResponseString;
    }
}

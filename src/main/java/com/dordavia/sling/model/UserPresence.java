package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's presence: the AvailabilityStatus ordinal, sent to and answered by
 * POST_UPDATE_PRESENCE_STATUS.
 */
public class UserPresence {

    @SerializedName("userName")
    private String userName;

    /**
     * An ordinal, so reordering AvailabilityStatus changes the value sent.
     */
    @SerializedName("presenceStatus")
    private int presenceStatus;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }
}

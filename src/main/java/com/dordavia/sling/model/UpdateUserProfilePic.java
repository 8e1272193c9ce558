/*
 * Request body naming a user and a profile picture action. PROFILE_PIC_REMOVE (0) and
 * PROFILE_PIC_UPDATE (1) are the defined action codes.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class UpdateUserProfilePic {

    public static final int PROFILE_PIC_REMOVE = 0;
    public static final int PROFILE_PIC_UPDATE = 1;

    @SerializedName("userName")
    private String userName;

    @SerializedName("profilePicAction")
    private int profilePicAction;

    public int getProfilePicAction() {
        return profilePicAction;
    }

    public void setProfilePicAction(int profilePicAction) {
        this.profilePicAction = profilePicAction;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stores the action unchecked, so any int, not only 0 or 1, is kept.
     */
    public UpdateUserProfilePic(String userName, int profilePicAction) {
        this.userName = userName;
        this.profilePicAction = profilePicAction;
    }
}

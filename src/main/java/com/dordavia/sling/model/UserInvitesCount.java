/*
 * Gson-mapped holder for "invitesAvailable", exposed through the getUserInvitesCount and
 * setUserInvitesCount names.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class UserInvitesCount {

    @SerializedName("invitesAvailable")
    private int invitesAvailable;

    public int getUserInvitesCount() {
        return invitesAvailable;
    }

    public void setUserInvitesCount(int invitesAvailable) {
        this.invitesAvailable = invitesAvailable;
    }
}

/*
 * Gson wrapper whose only content is the "groups" list of GroupDetails. The list is null when the
 * key is missing.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceTutorGroupResponse {

    @SerializedName("groups")
    ArrayList<GroupDetails> groups;

    public ArrayList<GroupDetails> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GroupDetails> groups) {
        this.groups = groups;
    }
}

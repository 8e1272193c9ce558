/*
 * Gson fills groupId from the reply; with no setter, the app only reads it.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tutor group of DeviceTutorGroupResponse.
 */
public class GroupDetails {

    @SerializedName("groupId")
    private int groupId;

    public int getGroupId() {
        return groupId;
    }
}

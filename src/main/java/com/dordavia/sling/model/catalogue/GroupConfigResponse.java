package com.dordavia.sling.model.catalogue;

import com.google.gson.a.c;

/**
 * Group configuration flags.
 */
public class GroupConfigResponse {

    @c(a = "isExpertChatEnabled")
    private int isExpertChatEnabled;

    @c(a = "isProfileMandatory")
    private int isProfileMandatory;

    public int getIsExpertChatEnabled() {
        return isExpertChatEnabled;
    }

    /**
     * Converts the int flag and returns true only for 1. isExpertChatEnabled is returned as a raw
     * int.
     */
    public boolean getIsProfileMandatory() {
        return isProfileMandatory == 1;
    }
}

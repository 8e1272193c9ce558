/*
 * Holds two group settings read by Gson. The profile flag is turned into a boolean, while the
 * expert-chat flag is returned as a raw int.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

public class GroupConfigResponse {

    @SerializedName("isExpertChatEnabled")
    private int isExpertChatEnabled;

    @SerializedName("isProfileMandatory")
    private int isProfileMandatory;

    public int getIsExpertChatEnabled() {
        return isExpertChatEnabled;
    }

    /**
     * True only when the stored value is exactly 1, and false when the key was absent, since the
     * field then stays 0.
     */
    public boolean getIsProfileMandatory() {
        return isProfileMandatory == 1;
    }
}

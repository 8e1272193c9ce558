/*
 * Carries the catalogue list together with a timestamp and a set of feature switches, all filled
 * by Gson from the annotated keys. isExpertChatEnabled arrives as an int and is handed out raw,
 * while the three other switches are plain booleans. Every field can be replaced through a setter.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceCatalogueResponse {

    @SerializedName("catalogues")
    private ArrayList<Catalogue> mCatalogues;

    @SerializedName("timeStamp")
    private long mTimeStamp;

    @SerializedName("isExpertChatEnabled")
    private int isExpertChatEnabled;

    @SerializedName("isUtterLiveChatEnabled")
    private boolean isUtterLiveChatEnabled;

    @SerializedName("isUtterNotificationsEnabled")
    private boolean isUtterNotificationsEnabled;

    @SerializedName("isShareDialogEnabled")
    private boolean isShareDialogEnabled;

    public ArrayList<Catalogue> getCatalogues() {
        return mCatalogues;
    }

    public void setCatalogues(ArrayList<Catalogue> catalogues) {
        mCatalogues = catalogues;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Returns the int unchanged, unlike the boolean getters below, so callers must interpret its
     * value themselves.
     */
    public int getIsExpertChatEnabled() {
        return isExpertChatEnabled;
    }

    public void setIsExpertChatEnabled(int isExpertChatEnabled) {
        this.isExpertChatEnabled = isExpertChatEnabled;
    }
    
    public boolean isUtterLiveChatEnabled() {
        return isUtterLiveChatEnabled;
    }

    public void setUtterLiveChatEnabled(boolean utterLiveChatEnabled) {
        isUtterLiveChatEnabled = utterLiveChatEnabled;
    }

    public boolean isUtterNotificationsEnabled() {
        return isUtterNotificationsEnabled;
    }

    public void setUtterNotificationsEnabled(boolean utterNotificationsEnabled) {
        isUtterNotificationsEnabled = utterNotificationsEnabled;
    }

    public boolean isShareDialogEnabled() {
        return isShareDialogEnabled;
    }

    public void setShareDialogEnabled(boolean shareDialogEnabled) {
        isShareDialogEnabled = shareDialogEnabled;
    }
}

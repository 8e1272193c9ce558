/*
 * Holds two LiveChatServerConfiguration entries that Gson maps from the "live" and "archive" keys
 * of one JSON object; either field stays null when its key is absent.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LiveChatServerConfigurations {
    @SerializedName("live")
    private LiveChatServerConfiguration live;
    @SerializedName("archive")
    private LiveChatServerConfiguration archive;

    public LiveChatServerConfiguration getLive() {
        return live;
    }

    public void setLive(LiveChatServerConfiguration live) {
        this.live = live;
    }

    public LiveChatServerConfiguration getArchive() {
        return archive;
    }

    public void setArchive(LiveChatServerConfiguration archive) {
        this.archive = archive;
    }
}

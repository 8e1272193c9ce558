/*
 * Wraps the bot file name so that it is sent as a botFileName key inside the request's metaData
 * object.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class NewLiveChatRequestMetaData {

    @SerializedName("botFileName")
    String botFileName;

    public NewLiveChatRequestMetaData(String botFileName) {
        this.botFileName = botFileName;
    }
}

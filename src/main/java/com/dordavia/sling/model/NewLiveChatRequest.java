/*
 * Builds the JSON body that opens a new live chat. The body holds the learner id, a first message,
 * a premium flag, a source value, tags, a title and a nested metaData object that carries the bot
 * file name.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewLiveChatRequest {

    /**
     * Sent under the "learnerId" key, though the field is named userName.
     */
    @SerializedName("learnerId")
    String userName;

    @SerializedName("initialMessage")
    LiveChatConversation initialMessage;

    @SerializedName("premium")
    boolean isPremium;

    /**
     * The short key "cf" carries the comingFrom argument exactly as given.
     */
    @SerializedName("cf")
    String comingFrom;

    @SerializedName("tags")
    String[] tags;

    @SerializedName("title")
    String title;

    @SerializedName("metaData")
    NewLiveChatRequestMetaData newLiveChatRequestMetaData;

    public NewLiveChatRequest(String userName, LiveChatConversation initialMessage, boolean isPremium, String
            comingFrom, ArrayList<String> tags, String title, String botFileName) {
        this.userName = userName;
        this.initialMessage = initialMessage;
        this.isPremium = isPremium;
        this.comingFrom = comingFrom;
        // The tags argument is copied; a one-element array holding null is sent when no tags
        // are passed.
        this.tags = tags != null && !tags.isEmpty() ? tags.toArray(new String[0]) : new String[1];
        this.title = title;
        // The metadata object is always created, so "metaData" is present even when botFileName is
        // null; in that case Gson's default output is an empty object.
        newLiveChatRequestMetaData = new NewLiveChatRequestMetaData(botFileName);

    }

}

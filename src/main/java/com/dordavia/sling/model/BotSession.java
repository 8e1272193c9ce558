/*
 * Gson payload pairing a bot session conversation with an optional rating, under the keys
 * botSession and ratingRequest.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BotSession implements Serializable {
    @SerializedName("botSession")
    BotSessionConversation botSessionConversation;
    @SerializedName("ratingRequest")
    Rating rating;
    public BotSession(BotSessionConversation botSessionConversation, Rating rating){
        this.botSessionConversation=botSessionConversation;
        this.rating=rating;
    }
    /**
     * Leaves rating null, so Gson omits ratingRequest unless null serialization is enabled.
     */
    public BotSession(BotSessionConversation botSessionConversation){
        this.botSessionConversation=botSessionConversation;
    }
}

/*
 * Immutable carrier for one batch of conversations with a token, a completion flag and a status;
 * status is a Boolean and so may be null, unlike complete.
 */
package com.helpshift.model;

import com.helpshift.chat.domain.Conversation;

import java.util.List;

public class MessageBatch {
    public final String token;
    public final List<Conversation> messages;
    public final boolean complete;
    public final Boolean status;

    public MessageBatch(String token, List<Conversation> messages, boolean complete, Boolean status) {
        this.token = token;
        this.messages = messages;
        this.complete = complete;
        this.status = status;
    }
}

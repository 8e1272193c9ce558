/*
 * Immutable result of one remote page fetch: the conversations plus hasMore, which
 * ConversationSync saves to record whether further pages remain.
 */
package com.helpshift.model;

import com.helpshift.chat.domain.Conversation;

import java.util.List;

public class MessagePage {

    public final List<Conversation> messages;
    public final boolean hasMore;

    public MessagePage(List<Conversation> messages, boolean hasMore) {
        this.messages = messages;
        this.hasMore = hasMore;
    }
}

/*
 * Local fetcher for one conversation by id: it returns that conversation with its newest messages
 * from before the from cursor, up to count, or an empty list when the id is not stored.
 */
package com.helpshift.sync;

import com.helpshift.chat.dao.ConversationDAO;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.chat.domain.message.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetch a single conversation from the local store.
 */
public class SingleFetcher extends MessageFetcher {

    private Long messageId;

    public SingleFetcher(ConversationDAO store, Long messageId) {
        super(store);
        this.messageId = messageId;
    }

    @Override
    public List<Conversation> fetch(String to, String from, long count) {
        Conversation message = store.readConversation(messageId);
        if (message == null) {
            return new ArrayList<Conversation>();
        }
        // The to cursor is not used here; only from limits which messages are taken.
        List<ChatMessage> replies = filterMessages(from, count, store.readMessages(messageId));
        message.setMessages(replies);
        message.sortMessages();

        // singletonList is immutable, so callers cannot add to the returned list.
        return Collections.singletonList(message);
    }
}

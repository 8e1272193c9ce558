// Stands in for the support SDK's conversation store (the SDK is not served): an in-memory store of the
// user's conversations and their messages. Reads hand out copies, so callers may change them.
package com.helpshift.chat.dao;

import com.helpshift.chat.domain.Conversation;
import com.helpshift.chat.domain.message.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationDAO {
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private final List<ChatMessage> messages = new ArrayList<>();

    public synchronized void saveConversation(Conversation conversation) {
        conversations.put(conversation.localId, new Conversation(conversation));
        messages.removeAll(readMessages(conversation.localId));
        messages.addAll(conversation.messages);
    }

    public synchronized List<Conversation> readConversations(Long userLocalId) {
        List<Conversation> result = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.userLocalId.equals(userLocalId)) {
                result.add(new Conversation(c));
            }
        }
        return result;
    }

    public synchronized Conversation readConversation(Long localId) {
        Conversation c = conversations.get(localId);
        return c == null ? null : new Conversation(c);
    }

    public synchronized List<ChatMessage> readMessages(Long conversationLocalId) {
        List<ChatMessage> result = new ArrayList<>();
        for (ChatMessage m : messages) {
            if (m.conversationLocalId.equals(conversationLocalId)) {
                result.add(m);
            }
        }
        return result;
    }

    public synchronized List<ChatMessage> readMessagesForConversations(List<Long> conversationLocalIds) {
        List<ChatMessage> result = new ArrayList<>();
        for (ChatMessage m : messages) {
            if (conversationLocalIds.contains(m.conversationLocalId)) {
                result.add(m);
            }
        }
        return result;
    }

    public synchronized Map<Long, Integer> getMessageCounts(List<Long> conversationLocalIds) {
        Map<Long, Integer> result = new HashMap<>();
        for (Long id : conversationLocalIds) {
            result.put(id, readMessages(id).size());
        }
        return result;
    }

    /** The creation time of the user's oldest stored conversation, from which older pages are asked for. */
    public synchronized String readPageToken(Long userLocalId) {
        String token = null;
        long oldest = Long.MAX_VALUE;
        for (Conversation c : conversations.values()) {
            if (c.userLocalId.equals(userLocalId) && c.getEpochCreatedTime() < oldest) {
                oldest = c.getEpochCreatedTime();
                token = c.getCreatedAt();
            }
        }
        return token;
    }
}

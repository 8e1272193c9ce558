// Stands in for the support SDK's conversation helpers (the SDK is not served).
package com.helpshift.chat;

import com.helpshift.chat.dao.ConversationDAO;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.chat.domain.message.ChatMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ConversationUtil {
    public static void sortConversations(List<Conversation> conversations) {
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation c1, Conversation c2) {
                long t1 = c1.getEpochCreatedTime();
                long t2 = c2.getEpochCreatedTime();
                return t1 < t2 ? -1 : t1 == t2 ? 0 : 1;
            }
        });
    }

    public static void sortMessages(List<ChatMessage> messages) {
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage m1, ChatMessage m2) {
                long t1 = m1.getEpochCreatedTime();
                long t2 = m2.getEpochCreatedTime();
                return t1 < t2 ? -1 : t1 == t2 ? 0 : 1;
            }
        });
    }

    public static Map<Long, Integer> getReplyCounts(ConversationDAO dao, List<Long> conversationIds) {
        return dao.getMessageCounts(conversationIds);
    }
}

/*
 * Singleton that passes chat conversation actions, with both arguments as given, to one
 * ChatConversationActionDao and returns its insert result unchanged.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.ChatConversationAction;

public class ChatConversationActionManager {
    private static final ChatConversationActionManager INSTANCE = new ChatConversationActionManager();

    private ChatConversationActionDao chatConversationActionDao = new ChatConversationActionDao();

    public static ChatConversationActionManager getInstance() {
        return INSTANCE;
    }

    private ChatConversationActionManager() {

    }

    public long insertChatConversationAction(ChatConversationAction chatConversationAction, boolean isCrashAction) {
       return chatConversationActionDao.insertChatConversationAction(chatConversationAction,isCrashAction);
    }
}

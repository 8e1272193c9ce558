/*
 * Process-wide singleton that passes bot chat conversation saves, deletes and reads through to one
 * ChatConversationDao.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.UserBotScript;

import java.util.ArrayList;

public class BotChatConversationStore {

    private static final BotChatConversationStore instance = new BotChatConversationStore();

    private ChatConversationDao dao = new ChatConversationDao();

    private BotChatConversationStore() {
    }

    public static BotChatConversationStore getInstance() {
        return instance;
    }

    public void saveConversations(ArrayList<BotChatConversation> chatConversations, UserBotScript botScript) {
        dao.saveConversations(chatConversations, botScript);
    }

    public void deleteConversations(UserBotScript botScript) {
        dao.deleteConversations(botScript);
    }

    public ArrayList<BotChatConversation> getConversations(UserBotScript userBotScript) {
        // Reads are keyed by a session id rather than by the script object: the script is first
        // resolved to that id through BotScriptStore, and the DAO query uses only the id.
        long scriptId = BotScriptStore.getInstance().getSessionId(userBotScript);
        return dao.getConversations(scriptId);
    }

}

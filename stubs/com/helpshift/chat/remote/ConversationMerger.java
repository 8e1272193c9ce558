// Stands in for the support SDK's merge of fetched conversations (the SDK is not served): they are stored
// as the user's in the session's conversation store.
package com.helpshift.chat.remote;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.common.context.SessionContext;
import com.helpshift.common.platform.Platform;

import java.util.List;

public class ConversationMerger {
    private final SessionContext context;
    private final UserAccount account;

    public ConversationMerger(SessionContext context, Platform platform, UserAccount account) {
        this.context = context;
        this.account = account;
    }

    public void merge(List<Conversation> conversations) {
        for (Conversation c : conversations) {
            c.userLocalId = account.getLocalId();
            context.getConversationDAO().saveConversation(c);
        }
    }
}

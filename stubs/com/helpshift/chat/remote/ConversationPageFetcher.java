// Stands in for the support SDK's history page request (the SDK is not served). The in-memory support
// server keeps no history beyond what the app already holds, so every page is empty and the last one.
package com.helpshift.chat.remote;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.common.context.SessionContext;
import com.helpshift.common.platform.Platform;
import com.helpshift.model.MessagePage;

import java.util.ArrayList;

public class ConversationPageFetcher {

    public ConversationPageFetcher(SessionContext context, Platform platform, UserAccount account) {
    }

    public MessagePage fetchPage(String pageToken) {
        return new MessagePage(new ArrayList<Conversation>(), false);
    }
}

/*
 * Sync task over all of a user's conversations, reading locally through ConversationFetcher and
 * falling back to ConversationSync; it can continue while local reads stay enabled or the meta
 * store reports more remote data.
 */
package com.helpshift.sync;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.common.context.SessionContext;

public class CombinedSync extends SyncTask {

    public CombinedSync(SessionContext context, UserAccount conversation, ConversationSync manager, long afterTime) {
        super(context,
                new ConversationFetcher(conversation, context.getConversationDAO()),
                manager,
                afterTime);
    }

    @Override
    public boolean canSync() {
        return fetcher.isEnabled() || manager.hasActiveConversation();
    }
}

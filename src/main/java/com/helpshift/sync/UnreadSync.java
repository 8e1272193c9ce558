/*
 * Sync task for one conversation through SingleFetcher; canSync keeps it going while local reads
 * stay enabled, then checks the stored conversations and switches off permanently when an earlier
 * one appears.
 */
package com.helpshift.sync;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.common.ListUtils;
import com.helpshift.common.context.SessionContext;

import java.util.List;

/**
 * Sync task for a single conversation. It stops syncing once another
 * conversation older than this one exists locally.
 */
public class UnreadSync extends SyncTask {
    private SessionContext context;
    private Long messageId;
    private UserAccount conversation;
    /**
     * Once true it stays true, and canSync then returns false without touching the store.
     */
    private boolean exhausted = false;

    public UnreadSync(SessionContext context,
                      UserAccount conversation,
                      Long messageId,
                      ConversationSync manager,
                      long afterTime) {
        super(context,
                new SingleFetcher(context.getConversationDAO(), messageId),
                manager,
                afterTime);
        this.context = context;
        this.conversation = conversation;
        this.messageId = messageId;
    }

    @Override
    public boolean canSync() {
        if (exhausted) {
            return false;
        }

        if (fetcher.isEnabled()) {
            return true;
        }

        // Stop once another conversation is older than this one
        List<Conversation> messages = context.getConversationDAO().readConversations(conversation.getLocalId());
        if (!ListUtils.isEmpty(messages)) {
            // Stays 0 if messageId is not found, so no conversation with a non-negative created
            // time counts as older and this check never marks the task exhausted.
            long time = 0;
            for (Conversation m : messages) {
                if (m.localId.equals(messageId)) {
                    time = m.getEpochCreatedTime();
                    break;
                }
            }
            for (Conversation m : messages) {
                // For example, a target created at 1000 and another conversation at 900 gives 1000
                // > 900, so the task is exhausted; an equal time of 1000 does not count.
                if (!m.localId.equals(messageId) && time > m.getEpochCreatedTime()) {
                    exhausted = true;
                    return false;
                }
            }
        }

        // With no older conversation, whether to continue depends on the remote hasMore flag.
        return manager.hasActiveConversation();
    }
}

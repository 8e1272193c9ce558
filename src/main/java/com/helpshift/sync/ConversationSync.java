/*
 * Per-account link to the server: it reads the stored page token, fetches the next remote page,
 * records whether more pages remain and hands the received conversations to ConversationMerger.
 * The hasMore flag kept in the meta store gates both syncRemote and the canSync checks of the sync
 * tasks.
 */
package com.helpshift.sync;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.chat.dao.ConversationDAO;
import com.helpshift.chat.dao.ConversationMetaDAO;
import com.helpshift.model.MessagePage;
import com.helpshift.chat.remote.ConversationMerger;
import com.helpshift.chat.remote.ConversationPageFetcher;
import com.helpshift.common.StringUtils;
import com.helpshift.common.context.SessionContext;
import com.helpshift.common.exception.ErrorCode;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;

public class ConversationSync {
    private SessionContext context;
    private ConversationMetaDAO metaStore;
    private ConversationDAO store;
    private ConversationPageFetcher remoteFetcher;
    private UserAccount conversation;
    private ConversationMerger readSender;
    private Platform platform;

    public ConversationSync(SessionContext context, Platform platform, UserAccount conversation) {
        this.context = context;
        this.platform = platform;
        this.conversation = conversation;

        store = context.getConversationDAO();
        metaStore = context.getConversationMetaDAO();

        remoteFetcher = new ConversationPageFetcher(context, platform, conversation);
        readSender = new ConversationMerger(context, platform, conversation);
    }

    /**
     * Reads the persisted hasMore flag of the last fetched page, not any live state of a
     * conversation.
     */
    public boolean hasActiveConversation() {
        return metaStore.readHasMore(conversation.getLocalId());
    }

    /**
     * Sync with remote. Return whether there is new messages
     */
    public synchronized boolean syncRemote() {
        // Synchronized on this instance, so concurrent callers cannot fetch with the same stored
        // page token at the same time.
        boolean newMessages = false;
        if (hasActiveConversation()) {
            String pageToken = store.readPageToken(conversation.getLocalId());
            // An empty token means there is no page to request, so nothing is fetched and false is
            // returned even when hasMore is set.
            if (!StringUtils.isEmpty(pageToken)) {
                MessagePage page;
                try {
                    page = remoteFetcher.fetchPage(pageToken);
                } catch (RootAPIException e) {
                    // Auth failures go to the platform's handler first; every RootAPIException is
                    // then rethrown so that the caller's error path still runs.
                    if (e.errorCode == ErrorCode.INVALID_AUTH_TOKEN ||
                            e.errorCode == ErrorCode.AUTH_TOKEN_NOT_PROVIDED){
                        platform.getAuthFailureHandler().onAuthFailure(conversation, e.errorCode);
                    }
                    throw e;
                }
                // hasMore is saved before merging, so it is already updated if merge throws; true
                // is returned for any fetched page, even an empty one.
                metaStore.saveHasMore(conversation.getLocalId(), page.hasMore);
                readSender.merge(page.messages);
                newMessages = true;
            }
        }
        return newMessages;
    }
}

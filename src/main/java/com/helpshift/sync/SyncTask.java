/*
 * Base of the sync tasks: it pages conversations from a local MessageFetcher, falls back to
 * ConversationSync when local data runs out, and reports through a Callback. Each fetch result
 * updates the fetcher's enabled flag, which decides whether the next sync reads locally first.
 * Subclasses supply canSync, which also becomes the moreAvailable flag passed to the callback.
 */
package com.helpshift.sync;

import com.helpshift.chat.domain.Conversation;
import com.helpshift.chat.domain.PageQuery;
import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.context.SessionContext;
import com.helpshift.common.exception.RootAPIException;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncTask {
    protected final MessageFetcher fetcher;
    protected final ConversationSync manager;

    // Maximum number of messages per fetch
    private final long since;

    public SyncTask(SessionContext context, MessageFetcher fetcher, ConversationSync manager, long afterTime) {
        this.fetcher = fetcher;
        this.manager = manager;
        // Passed as the count argument of every fetch call.
        this.since = afterTime;
    }

    abstract public boolean canSync();

    public interface Callback {
        void onMessages(List<Conversation> messages, boolean moreAvailable);
        void onStart();
        void onError();
    }

    /**
     * Fetches with both cursors null, which for ConversationFetcher means there is no since
     * anchor, then updates the enabled flag from the result.
     */
    public List<Conversation> fetchAll() {
        List<Conversation> messages = fetcher.fetch(null, null, since);
        updateFetcherState(messages);
        return messages;
    }

    public synchronized void sync(PageQuery query, Callback callback) {
        // If callback doesn't exist, we don't do anything.
        if (callback == null) {
            return;
        }

        if (query == null || !canSync()) {
            callback.onMessages(new ArrayList<Conversation>(), false);
            return;
        }

        // No sense to fetch if either cursor is null or empty
        if (StringUtils.isEmpty(query.conversationCursor) || StringUtils.isEmpty(query.messageCursor)) {
            return;
        }

        callback.onStart();
        if (fetcher.isEnabled()) {
            List<Conversation> messages = fetcher.fetch(query.conversationCursor, query.messageCursor, since);
            updateFetcherState(messages);

            // An empty local result falls through to the remote path; updateFetcherState has
            // already disabled the fetcher by then.
            if (!ListUtils.isEmpty(messages)) {
                callback.onMessages(messages, canSync());
                return;
            }
        }

        // Nothing more locally, go to the server.
        if (!manager.hasActiveConversation()) {
            callback.onMessages(new ArrayList<Conversation>(), false);
            return;
        }

        try {
            // onStart runs a second time here whenever the earlier onStart was already called.
            callback.onStart();
            if (manager.syncRemote()) {
                // Re-enabled because the empty local read disabled it, and new data may exist
                // locally after the merge.
                fetcher.setEnabled(true);
                List<Conversation> messages = fetcher.fetch(query.conversationCursor, query.messageCursor, since);
                updateFetcherState(messages);
                callback.onMessages(messages, canSync());
            } else {
                callback.onMessages(new ArrayList<Conversation>(), canSync());
            }
        } catch (RootAPIException e) {
            // Any RootAPIException, including auth failures already reported by ConversationSync,
            // ends in onError with no onMessages.
            callback.onError();
            return;
        }
    }

    private void updateFetcherState(List<Conversation> messages) {
        // Disables the fetcher when nothing came back or every returned conversation has zero
        // messages, for example two conversations with 0 messages each; a single message anywhere
        // keeps it enabled.
        if(ListUtils.isEmpty(messages)) {
            fetcher.setEnabled(false);
        }
        int replyCount = 0;
        for (Conversation m : messages) {
            replyCount += m.messages.size();
        }
        if (replyCount == 0) {
            fetcher.setEnabled(false);
        }
    }
}

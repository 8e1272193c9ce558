/*
 * Compares incoming server timestamps with those the conversation's controller holds and queues a
 * pending item when the local data is behind. User staleness is checked first and wins; the
 * conversation is checked only when the user is not stale, so each update queues at most one item.
 * An existing item for the same conversation is replaced rather than duplicated.
 */
package com.helpshift.pending;

import com.helpshift.common.platform.PlatformApi;
import com.helpshift.common.context.SessionContext;
import com.helpshift.conversation.controller.ConversationController;
import com.helpshift.sync.state.ConversationInfo;

public class PendingUpdater {

    private SessionContext store;
    private PlatformApi sdkProvider;

    public PendingUpdater(SessionContext store, PlatformApi sdkProvider) {
        this.store = store;
        this.sdkProvider = sdkProvider;
    }

    public void update(ConversationInfo conversationInfo, Long newUserServerTime, Long apiUpdatedAt) {

        ConversationController conversational = sdkProvider.getConversationRegistry().getController(conversationInfo);
        Long userServerTime = conversational.getUserTimestamp();

        // When staleness is detected, enqueue data that might need to be synced.
        if (isUserStale(newUserServerTime, userServerTime)) {
            enqueue(conversationInfo, PendingType.USER);
        } else if (isConversationStale(apiUpdatedAt, conversational.getConversationTimestamp())) {
            enqueue(conversationInfo, PendingType.CONVERSATION);
        }

        // Whenever apiUpdatedAt is present, the last sync timestamp is set to the user timestamp
        // read above, not to apiUpdatedAt.
        if (apiUpdatedAt != null) {
            conversational.setLastSyncTimestamp(userServerTime);
        }
    }

    private void enqueue(ConversationInfo task, PendingType type) {
        // The item is always built as PENDING, so replacing an existing IN_PROGRESS item puts it
        // back to PENDING.
        PendingItem e = new PendingItem(task.getId(), PendingStatus.PENDING, type);
        PendingStore pendingStore = store.getPendingStore();

        PendingItem queuedItem = pendingStore.get(task.getId());
        if (queuedItem == null) {
            // Enqueue new pending item.
            pendingStore.add(e);
        } else {
            // Replace existing pending item.
            pendingStore.replace(e);
        }
    }

    /**
     * Stale only when a local timestamp exists and the new one is missing or later; for example,
     * old 100 and new 150 gives true, old 100 and new 100 gives false, and old null always gives
     * false.
     */
    private boolean isUserStale(Long newTimestamp, Long oldTimestamp) {
        boolean staleInfo = false;

        if (oldTimestamp != null) {
            if (newTimestamp == null) {
                staleInfo = true;
            } else if (newTimestamp > oldTimestamp) {
                staleInfo = true;
            }
        }

        return staleInfo;
    }

    /**
     * Stale only when a new timestamp exists and the local one is missing or older; for example,
     * new 200 and old null gives true, while new null always gives false.
     */
    private boolean isConversationStale(Long newTimestamp, Long oldTimestamp) {
        boolean staleInfo = false;

        if (newTimestamp != null) {
            if (oldTimestamp == null) {
                staleInfo = true;
            } else if (oldTimestamp < newTimestamp) {
                staleInfo = true;
            }
        }

        return staleInfo;
    }
}

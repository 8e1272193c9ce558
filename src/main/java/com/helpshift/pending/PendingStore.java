/*
 * Keeps pending items keyed by conversation id; PendingUpdater adds or replaces items, and
 * PendingTask reads and updates them.
 */
package com.helpshift.pending;

public interface PendingStore {

    PendingItem get(long conversationId);

    void setStatus(long conversationId, PendingStatus status);

    void add(PendingItem item);

    void remove(long conversationId);

    void replace(PendingItem item);
}

/*
 * Holds the queued sync work for one conversation: its id, its status and which kind of stale data
 * it covers.
 */
package com.helpshift.pending;

public class PendingItem {

    public final long id;
    public final PendingStatus status;
    public final PendingType type;

    public PendingItem(long id, PendingStatus status, PendingType type) {
        this.id = id;
        this.status = status;
        this.type = type;
    }
}

/*
 * Lifecycle of a pending item; PendingTask deletes an item from the store instead of storing
 * COMPLETED.
 */
package com.helpshift.pending;

public enum PendingStatus {
    PENDING,
    IN_PROGRESS,
    COMPLETED
}

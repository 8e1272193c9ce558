/*
 * Sync states of a conversation; SyncTask starts work only from NOT_STARTED or FAILED.
 */
package com.helpshift.sync.state;

public enum TaskState {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}

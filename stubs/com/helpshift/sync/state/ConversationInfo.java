// Stands in for the support SDK's sync record of a conversation (the SDK is not served): its id and the
// state of its sync.
package com.helpshift.sync.state;

public class ConversationInfo {
    private final long id;
    private TaskState syncState = TaskState.NOT_STARTED;

    public ConversationInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public synchronized TaskState getSyncState() {
        return syncState;
    }

    public synchronized void setSyncState(TaskState syncState) {
        this.syncState = syncState;
    }
}

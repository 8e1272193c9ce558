// Stands in for the support SDK's sync retry listener (the SDK is not served). It is told each new sync
// state, which it stores on the ConversationInfo, and whether the sync may be retried.
package com.helpshift.sync.state;

public interface RetryListener {
    void onStateUpdated(ConversationInfo conversation, TaskState state);

    void setShouldRetry(ConversationInfo conversation, boolean shouldRetry);
}

// Stands in for the support SDK's send states of a user message (the SDK is not served).
package com.helpshift.conversation.domain.message;

public enum SendStatus {
    SENDING,
    SENT,
    UNSENT_NOT_RETRYABLE,
    UNSENT_RETRYABLE
}

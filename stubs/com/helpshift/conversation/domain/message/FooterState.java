// Stands in for the support SDK's conversation footer states (the SDK is not served).
package com.helpshift.conversation.domain.message;

public enum FooterState {
    NONE,
    START_NEW_CONVERSATION,
    ARCHIVAL_MESSAGE,
    AUTHOR_MISMATCH,
    REDACTED_STATE,
    CSAT_RATING,
    CONVERSATION_ENDED_MESSAGE,
    REJECTED_MESSAGE
}

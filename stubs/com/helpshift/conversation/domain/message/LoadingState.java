// Stands in for the support SDK's history-loading states (the SDK is not served).
package com.helpshift.conversation.domain.message;

public enum LoadingState {
    NONE,
    LOADING,
    ERROR
}

// Stands in for the support SDK's non-message row types (the SDK is not served); the keys do not meet
// the message row types'.
package com.helpshift.support.conversation.adapters;

public enum ViewType {
    HISTORY_LOADING_VIEW(100),
    CONVERSATION_FOOTER(101),
    AGENT_TYPING_FOOTER(102);

    public final int key;

    ViewType(int key) {
        this.key = key;
    }
}

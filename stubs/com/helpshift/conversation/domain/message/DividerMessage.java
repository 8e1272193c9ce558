// Stands in for the support SDK's divider between two conversations (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class DividerMessage extends SystemMessage {
    public final boolean isConversationClosed;

    public DividerMessage(String dateString, long epochTime, boolean isConversationClosed) {
        super(dateString, epochTime);
        this.isConversationClosed = isConversationClosed;
    }
}

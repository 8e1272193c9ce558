// Stands in for the support SDK's agent's request to reopen a conversation (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class ReopenRequestMessage extends ConversationItem {

    public ReopenRequestMessage(String body, long epochTime, String authorName) {
        super(body, epochTime);
        this.authorName = authorName;
        this.isAdminMessage = true;
    }
}

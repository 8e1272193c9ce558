// Stands in for the support SDK's agent's reply to a rejected resolution (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class ConfirmationRejectedMessage extends ConversationItem {

    public ConfirmationRejectedMessage(String body, long epochTime, String authorName) {
        super(body, epochTime);
        this.authorName = authorName;
        this.isAdminMessage = true;
    }
}

// Stands in for the support SDK's agent request for a screenshot (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class ScreenshotRequestMessage extends ConversationItem {
    public boolean isAnswered;

    public ScreenshotRequestMessage(String body, long epochTime, String authorName) {
        super(body, epochTime);
        this.authorName = authorName;
        this.isAdminMessage = true;
    }

    public boolean isAttachmentButtonClickable() {
        return !isAnswered;
    }
}

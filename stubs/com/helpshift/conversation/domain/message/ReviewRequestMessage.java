// Stands in for the support SDK's agent request for an app review (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class ReviewRequestMessage extends ConversationItem {
    public boolean isAnswered;
    public boolean isClickable = true;

    public ReviewRequestMessage(long epochTime, String authorName) {
        super(null, epochTime);
        this.authorName = authorName;
        this.isAdminMessage = true;
    }
}

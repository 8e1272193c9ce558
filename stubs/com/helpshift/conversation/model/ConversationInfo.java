// Stands in for the support SDK's conversation metadata (the SDK is not served): what the message list
// reads to order conversations and to put separators and publish-id headers between them.
package com.helpshift.conversation.model;

import com.helpshift.model.MessageStatus;

public class ConversationInfo {
    public final long id;
    public MessageStatus state = MessageStatus.UNKNOWN;
    public boolean hideSeparators;
    public boolean hidePublishId;
    public String publishId;
    public Integer sortOrder;

    public ConversationInfo(long id, Integer sortOrder) {
        this.id = id;
        this.sortOrder = sortOrder;
    }
}

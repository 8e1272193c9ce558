// Stands in for the support SDK's stored message (the SDK is not served): a message of a stored
// conversation, with its creation time in TimeUtils' format.
package com.helpshift.chat.domain.message;

import com.helpshift.common.time.TimeUtils;

public class ChatMessage {
    public Long conversationLocalId;
    public String createdAt;

    public ChatMessage(Long conversationLocalId, String createdAt) {
        this.conversationLocalId = conversationLocalId;
        this.createdAt = createdAt;
    }

    public long getEpochCreatedTime() {
        return TimeUtils.convertToEpochTime(createdAt);
    }
}

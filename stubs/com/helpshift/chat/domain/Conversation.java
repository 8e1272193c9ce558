// Stands in for the support SDK's stored conversation (the SDK is not served), with its creation time in
// TimeUtils' format.
package com.helpshift.chat.domain;

import com.helpshift.chat.ConversationUtil;
import com.helpshift.chat.domain.message.ChatMessage;
import com.helpshift.common.time.TimeUtils;
import com.helpshift.model.MessageStatus;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public Long localId;
    public Long userLocalId;
    public List<ChatMessage> messages = new ArrayList<>();
    public boolean hidden;
    public MessageStatus status = MessageStatus.UNKNOWN;
    public String issueType;
    private final String createdAt;

    public Conversation(Long localId, Long userLocalId, String createdAt) {
        this.localId = localId;
        this.userLocalId = userLocalId;
        this.createdAt = createdAt;
    }

    /** A copy without messages. */
    public Conversation(Conversation c) {
        this(c.localId, c.userLocalId, c.createdAt);
        hidden = c.hidden;
        status = c.status;
        issueType = c.issueType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getEpochCreatedTime() {
        return TimeUtils.convertToEpochTime(createdAt);
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = new ArrayList<>(messages);
    }

    public void sortMessages() {
        ConversationUtil.sortMessages(messages);
    }

    public boolean isPending() {
        return status == MessageStatus.PENDING;
    }
}

// Stands in for the support SDK's conversation message model (the SDK is not served): one item of a
// conversation's message list. The other message types extend it.
package com.helpshift.conversation.domain.message;

import com.helpshift.common.context.SessionContext;
import com.helpshift.common.platform.PlatformApi;

import java.text.DateFormat;
import java.util.Date;

public class ConversationItem {
    public String body;
    public Long conversationLocalId;
    public String serverId;
    public boolean isAdminMessage;
    public MessageType messageType;
    public boolean isDimmed;
    public String authorName;
    protected long epochTime;
    protected PlatformApi platform;
    protected SessionContext sessionContext;
    private final MessageOptions messageOptions = new MessageOptions(true, false);

    public ConversationItem(String body, long epochTime) {
        this.body = body;
        this.epochTime = epochTime;
    }

    public void setDependencies(PlatformApi platform, SessionContext sessionContext) {
        this.platform = platform;
        this.sessionContext = sessionContext;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public boolean isVisible() {
        return true;
    }

    public MessageOptions getMessageOptions() {
        return messageOptions;
    }

    public String getFormattedDate() {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(epochTime));
    }

    public String getVoiceOverText() {
        return (body == null ? "" : body + " ") + getFormattedDate();
    }
}

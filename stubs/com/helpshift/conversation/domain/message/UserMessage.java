// Stands in for the support SDK's user text message (the SDK is not served).
package com.helpshift.conversation.domain.message;

import java.text.DateFormat;
import java.util.Date;

public class UserMessage extends ConversationItem {
    public SendStatus sendStatus = SendStatus.SENDING;

    public UserMessage(String body, long epochTime, MessageType messageType) {
        super(body, epochTime);
        this.messageType = messageType;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public String getAccessibilityDate() {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date(epochTime));
    }
}

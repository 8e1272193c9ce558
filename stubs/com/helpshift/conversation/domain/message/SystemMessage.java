// Stands in for the support SDK's system item (the SDK is not served): an item the message list puts
// between messages, such as a date separator.
package com.helpshift.conversation.domain.message;

public class SystemMessage extends ConversationItem {

    public SystemMessage(String body, long epochTime) {
        super(body, epochTime);
    }
}

// Stands in for the support SDK's redacted message (the SDK is not served); the message list sets how
// many redacted messages in a row it stands for.
package com.helpshift.conversation.domain.message;

public class RedactedMessage extends ConversationItem {
    public int redactedCount = 1;

    public RedactedMessage(long epochTime) {
        super(null, epochTime);
    }
}

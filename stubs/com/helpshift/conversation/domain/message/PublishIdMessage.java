// Stands in for the support SDK's header with a conversation's publish id (the SDK is not served).
package com.helpshift.conversation.domain.message;

public class PublishIdMessage extends SystemMessage {
    public final boolean isFirstMessage;

    public PublishIdMessage(String publishId, String dateString, long epochTime, boolean isFirstMessage) {
        super(publishId, epochTime);
        this.isFirstMessage = isFirstMessage;
    }
}

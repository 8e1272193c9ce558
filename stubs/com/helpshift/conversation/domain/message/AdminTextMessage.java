// Stands in for the support SDK's agent text message (the SDK is not served). An agent message may ask
// for a typed answer through its input field.
package com.helpshift.conversation.domain.message;

import com.helpshift.conversation.model.chat.input.FieldItem;

public class AdminTextMessage extends ConversationItem {
    public FieldItem input;

    public AdminTextMessage(String body, long epochTime, String authorName) {
        super(body, epochTime);
        this.authorName = authorName;
        this.isAdminMessage = true;
    }
}

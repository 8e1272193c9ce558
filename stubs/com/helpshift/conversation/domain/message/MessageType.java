// Stands in for the support SDK's message types (the SDK is not served): the kinds of user message.
package com.helpshift.conversation.domain.message;

public enum MessageType {
    USER_TEXT,
    USER_RESP_FOR_TEXT_INPUT,
    USER_RESP_FOR_OPTION_INPUT,
    SCREENSHOT
}

// Stands in for the support SDK's history page query (the SDK is not served): the conversation and
// message times the next older page ends at.
package com.helpshift.chat.domain;

public class PageQuery {
    public final String conversationCursor;
    public final String messageCursor;

    public PageQuery(String conversationCursor, String messageCursor) {
        this.conversationCursor = conversationCursor;
        this.messageCursor = messageCursor;
    }
}

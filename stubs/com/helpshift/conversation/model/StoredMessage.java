// Stands in for the support SDK's record of the active conversation (the SDK is not served): its id once
// the conversation has been started, and the pre-issue id it came from, if any.
package com.helpshift.conversation.model;

public class StoredMessage {
    public String conversationId;
    public String preIssueId;
}

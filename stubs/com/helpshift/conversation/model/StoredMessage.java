// Stands in for the support SDK's record of the active conversation (the SDK is not served): its id once
// the conversation has been started, the pre-issue id it came from, if any, and the metadata its screen was
// last opened with.
package com.helpshift.conversation.model;

import java.util.HashMap;

public class StoredMessage {
    public String conversationId;
    public String preIssueId;
    public HashMap<String, Object> metadata;
}

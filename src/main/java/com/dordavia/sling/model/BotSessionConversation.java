/*
 * Bundles a bot chat session's id, trend id, timestamp, user name and script name with its
 * messages, each wrapped as a BotChatConversationPayload.
 */
package com.dordavia.sling.model;

import java.util.ArrayList;

public class BotSessionConversation {
    private long sessionId;
    private int trendId;
    private ArrayList<BotChatConversationPayload> chatConversations = new ArrayList<>();
    private long timestamp;
    private String userName;
    private String scriptName;

    public BotSessionConversation(long sessionId, int trendId, ArrayList<BotChatConversation> chatConversations, long timestamp, String userName, String scriptName) {
        this.sessionId = sessionId;
        this.trendId = trendId;
        // A null list leaves chatConversations empty rather than null; input order is kept.
        if (chatConversations != null) {
            for (BotChatConversation c : chatConversations) {
                this.chatConversations.add(new BotChatConversationPayload(c));
            }
        }
        this.timestamp = timestamp;
        this.userName = userName;
        this.scriptName = scriptName;

    }
}

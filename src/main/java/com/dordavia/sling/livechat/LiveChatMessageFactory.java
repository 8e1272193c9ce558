/*
 * Creates LiveChatConversation messages for sending: every message first gets the same default
 * sender code, status code and creation time, then text or media fields on top. When the caller
 * asks, the finished object is handed to the shared LiveChatController, either posted as a chat or
 * passed on as a media message, and the same object is returned either way. A single eagerly built
 * instance is reached through getInstance.
 */
package com.dordavia.sling.livechat;

import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.model.livechat.LiveChatConversation;

/**
 * Builds outgoing live chat messages and optionally hands them to the controller.
 */
public class LiveChatMessageFactory {
    private static final LiveChatMessageFactory instance = new LiveChatMessageFactory();

    private LiveChatMessageFactory() {
    }

    public static LiveChatMessageFactory getInstance() {
        return instance;
    }

    private void initDefaults(LiveChatConversation conversation) {
        conversation.setChatFrom(2);
        conversation.setCorrectIncorrectStatus(3);
        // Creation time is taken when the object is built, so it comes before any posting or
        // upload started afterwards.
        conversation.setCreationTS(System.currentTimeMillis());
    }

    public LiveChatConversation createTextMessage(String retryText, boolean sendChat) {
        LiveChatConversation conversation = new LiveChatConversation();
        initDefaults(conversation);
        conversation.setText(retryText);
        conversation.setType(1);

        if (sendChat) {
            LiveChatController.getInstance().postConversation(conversation);
        }
        return conversation;
    }

    public LiveChatConversation createMediaMessage(String filePath, long duration, String caption, int contentFormat, boolean startJobWithUpload) {
        LiveChatConversation messageObj = new LiveChatConversation();
        initDefaults(messageObj);
        messageObj.setText(caption);
        messageObj.setType(contentFormat);

        messageObj.setMediaPath(filePath);
        // A duration of -1 means none was given, and the field then keeps its default.
        if (duration != -1) {
            messageObj.setDuration(duration);
        }
        messageObj.setMediaStatus(2);

        if (startJobWithUpload) {
            LiveChatController.getInstance().sendMediaMessage(messageObj);
        }
        return messageObj;
    }

    public void setActionToken(LiveChatConversation messageObj, boolean s) {
        messageObj.setActnTkn(s);
    }
}

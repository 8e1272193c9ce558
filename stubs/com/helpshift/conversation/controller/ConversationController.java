// Stands in for the support SDK's conversation controller (the SDK is not served): a plain in-memory
// store of the user's conversations that also plays the support server. What the user sends is kept here
// and shown back in the conversation; agent messages come from a test's own call to addAgentMessage (or
// from a push handed on by Core.handlePush).
package com.helpshift.conversation.controller;

import com.helpshift.conversation.domain.message.AdminTextMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.ScreenshotStatusMessage;
import com.helpshift.conversation.domain.message.SendStatus;
import com.helpshift.conversation.domain.message.UserMessage;
import com.helpshift.conversation.model.ConversationInfo;
import com.helpshift.conversation.model.StoredMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationController {
    private static final ConversationController instance = new ConversationController();

    private final List<ConversationInfo> conversations = new ArrayList<>();
    private final List<ConversationItem> messages = new ArrayList<>();
    private final Map<Long, Integer> ratings = new HashMap<>();
    private final StoredMessage activeConversation = new StoredMessage();
    private final HistoryLoader historyLoader = new HistoryLoader();
    private Listener listener;
    private long nextServerId = 1;
    private Long syncTimestamp;

    public static ConversationController getInstance() {
        return instance;
    }

    /** Adds an agent text message to the active conversation, as the support server would. */
    public static void addAgentMessage(String text) {
        addAgentMessage(new AdminTextMessage(text, System.currentTimeMillis(), null));
    }

    /** Adds any agent message (image, file, request, options...) to the active conversation. */
    public static void addAgentMessage(ConversationItem message) {
        instance.add(message);
    }

    public static void setAgentTyping(boolean typing) {
        Listener l = instance.listener;
        if (l != null) {
            l.onAgentTyping(typing);
        }
    }

    /** The agent resolves the active conversation, which asks the user for a rating. */
    public static void resolveConversation() {
        Listener l = instance.listener;
        if (l != null) {
            l.onConversationResolved();
        }
    }

    public StoredMessage getActiveConversation() {
        return activeConversation;
    }

    public HistoryLoader getHistoryLoader() {
        return historyLoader;
    }

    public void resetSyncState() {
        syncTimestamp = null;
    }

    public Long getUserTimestamp() {
        return syncTimestamp;
    }

    public void setLastSyncTimestamp(Long timestamp) {
        syncTimestamp = timestamp;
    }

    public synchronized Long getConversationTimestamp() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getEpochTime();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized List<ConversationInfo> getConversations() {
        return new ArrayList<>(conversations);
    }

    /** All messages, or only those of the active conversation. */
    public synchronized List<ConversationItem> getMessages(boolean allConversations) {
        List<ConversationItem> result = new ArrayList<>();
        for (ConversationItem message : messages) {
            if (allConversations || message.conversationLocalId == activeId()) {
                result.add(message);
            }
        }
        return result;
    }

    public synchronized void startConversation() {
        long id = conversations.size() + 1;
        ConversationInfo info = new ConversationInfo(id, (int) id);
        info.publishId = String.valueOf(id);
        conversations.add(info);
        activeConversation.conversationId = info.publishId;
    }

    /** Keeps a user message; it is marked sent only when it reached the server. */
    public void send(ConversationItem message, boolean delivered) {
        synchronized (this) {
            if (delivered) {
                markSent(message);
            } else if (message instanceof UserMessage) {
                ((UserMessage) message).sendStatus = SendStatus.UNSENT_RETRYABLE;
            } else if (message instanceof ScreenshotStatusMessage) {
                ((ScreenshotStatusMessage) message).state = SendStatus.UNSENT_RETRYABLE;
            }
            keep(message);
        }
        notifyAdded(message);
    }

    public void resend(ConversationItem message) {
        synchronized (this) {
            markSent(message);
        }
        if (listener != null) {
            listener.onMessageUpdated(message);
        }
    }

    public void remove(ConversationItem message) {
        synchronized (this) {
            messages.remove(message);
        }
        if (listener != null) {
            listener.onMessageRemoved(message);
        }
    }

    public synchronized void rate(int rating, String feedback) {
        ratings.put(activeId(), rating);
    }

    private void add(ConversationItem message) {
        synchronized (this) {
            message.serverId = String.valueOf(nextServerId++);
            keep(message);
        }
        notifyAdded(message);
    }

    private void keep(ConversationItem message) {
        if (activeConversation.conversationId == null) {
            startConversation();
        }
        message.conversationLocalId = activeId();
        messages.add(message);
    }

    private void markSent(ConversationItem message) {
        message.serverId = String.valueOf(nextServerId++);
        if (message instanceof UserMessage) {
            ((UserMessage) message).sendStatus = SendStatus.SENT;
        } else if (message instanceof ScreenshotStatusMessage) {
            ((ScreenshotStatusMessage) message).state = SendStatus.SENT;
        }
    }

    private long activeId() {
        return activeConversation.conversationId == null ? 0 : Long.parseLong(activeConversation.conversationId);
    }

    private void notifyAdded(ConversationItem message) {
        if (listener != null) {
            listener.onMessageAdded(message);
        }
    }

    public class HistoryLoader {
        /** The whole history is in memory; the listener reloads it. */
        public void loadAll() {
            if (listener != null) {
                listener.onHistoryLoaded();
            }
        }
    }

    public interface Listener {
        void onMessageAdded(ConversationItem message);

        void onMessageUpdated(ConversationItem message);

        void onMessageRemoved(ConversationItem message);

        void onHistoryLoaded();

        void onAgentTyping(boolean typing);

        void onConversationResolved();
    }
}

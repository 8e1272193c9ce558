package com.helpshift.sync;

import com.helpshift.chat.ConversationUtil;
import com.helpshift.chat.dao.ConversationDAO;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.chat.domain.message.ChatMessage;
import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for fetchers that read conversations and their messages from the
 * local store.
 */
public abstract class MessageFetcher {
    protected ConversationDAO store;
    private boolean enabled = true;

    protected MessageFetcher(ConversationDAO store) {
        this.store = store;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get conversations with their messages from the local store.
     */
    public abstract List<Conversation> fetch(String since, String from, long count);

    /**
     * Returns 1, -1 or 0 and avoids subtraction, which could overflow for far-apart long values.
     */
    int compareTime(long time1, long time2) {
        return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
    }

    /**
     * Filter messages in memory and return only the last ones before toTime.
     * @param toTime only messages before toTime are included
     * @param count Number of messages to be included
     * @param messages Full list of message for the conversation
     * @return Filtered messages
     */
    List<ChatMessage> filterMessages(String toTime, long count, List<ChatMessage> messages) {
        // A count of zero or less always yields an empty list, never the whole list.
        if (ListUtils.isEmpty(messages) || count < 1) {
            return new ArrayList<ChatMessage>();
        }

        // Sorts the caller's list in place; the cut-off loop below relies on ascending creation
        // time.
        ConversationUtil.sortMessages(messages);
        if (!StringUtils.isEmpty(toTime)) {
            long toTimeDate = TimeUtils.convertToEpochTime(toTime);
            List<ChatMessage> before = new ArrayList<ChatMessage>();
            for (ChatMessage m : messages) {
                // Strictly before toTime; a message created exactly at toTime is excluded and ends
                // the scan.
                if (toTimeDate > m.getEpochCreatedTime()) {
                    before.add(m);
                } else {
                    break;
                }
            }
            if (ListUtils.isEmpty(before)) {
                return new ArrayList<ChatMessage>();
            }
            messages = before;
        }

        int numOfMessages = messages.size();
        // Keeps the newest count messages; e.g. 10 messages with count 3 gives start 7. The result
        // is a subList view backed by the list.
        int start = Math.max(0, (int) (numOfMessages - count));
        return messages.subList(start, numOfMessages);
    }
}

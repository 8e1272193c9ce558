/*
 * Builds a page of a user's conversations from the local store, capped by a total message count.
 * fetch sorts the conversations and can cut them at the since cursor, taking that anchor's
 * messages from before the from cursor. It then drops hidden conversations, rejected pre-issues
 * with no replies and pending conversations (without since, the last pending one is kept). It
 * keeps the newest conversations whose stored message counts reach the limit, loads their messages
 * in one query and trims the conversation where the total crosses the limit.
 */
package com.helpshift.sync;

import com.helpshift.account.domain.UserAccount;
import com.helpshift.chat.ConversationUtil;
import com.helpshift.chat.dao.ConversationDAO;
import com.helpshift.chat.domain.Conversation;
import com.helpshift.chat.domain.message.ChatMessage;
import com.helpshift.model.MessageStatus;
import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetch the conversations of a user from the local store.
 */
public class ConversationFetcher extends MessageFetcher {

    /**
     * Account whose local id selects which conversations are read; it is set once in the
     * constructor.
     */
    private UserAccount conversation;

    public ConversationFetcher(UserAccount conversation, ConversationDAO store) {
        super(store);
        this.conversation = conversation;
    }

    @Override
    public List<Conversation> fetch(String since, String from, long count) {
        // Every conversation of the account is read, so the cost grows with the account's history
        // regardless of count.
        List<Conversation> messages = store.readConversations(conversation.getLocalId());

        // If there is not any message, no point to continue to perform
        // further actions for fetching messages. Return empty list immediately.
        if (messages.isEmpty()) {
            return new ArrayList<Conversation>();
        }

        // Later steps treat the list as oldest first: filterAfterTime stops at the first later
        // conversation, and the last element is handled as the newest.
        ConversationUtil.sortConversations(messages);

        List<Conversation> newMessages = new ArrayList<>();
        boolean hasSince = !StringUtils.isEmpty(since);

        // If there is since, keep the conversations up to the "since"
        // conversation
        if (hasSince) {
            // For example, with creation times 100, 200 and 300 and since at 200, the list becomes
            // 100 and 200, and the one at 200 is then checked as the anchor.
            messages = filterAfterTime(since, messages);
            // Look for the anchor conversation and include its messages before "from"
            if (!ListUtils.isEmpty(messages)) {
                Conversation sinceMessage = messages.get(messages.size() - 1);
                // Compares the raw timestamp strings, so the anchor matches only when since is
                // written exactly as the stored createdAt value.
                if (sinceMessage.getCreatedAt().equals(since)) {
                    // The anchor contributes at most count messages from before the from cursor,
                    // and the number taken is charged against the remaining count.
                    List<ChatMessage> replies = filterMessages(from, count, store.readMessages(sinceMessage.localId));
                    if (!ListUtils.isEmpty(replies)) {
                        sinceMessage.setMessages(replies);
                        newMessages.add(sinceMessage);
                        count -= replies.size();
                    }
                    // Removed even when it has no earlier messages, so the anchor is never
                    // returned a second time through the later steps.
                    messages.remove(sinceMessage);
                }
            }
        }

        // The anchor used up the whole budget; for example, count 20 with 20 anchor messages
        // leaves 0, and only the anchor is returned.
        if (count < 1) {
            return newMessages;
        }

        List<Conversation> filtered;  // filtered messages, still need to cover replies

        if (hasSince) {
            filtered = removeHidden(messages);
        } else {
            // Remove hidden conversations, but keep the last one
            int size = messages.size();
            // Without since, the last (newest) conversation survives even if it is hidden; a
            // one-element list is passed through with no hidden check.
            if (size > 1) {
                Conversation welcome = messages.get(size - 1);
                // removeHidden copies the subList into a new ArrayList, so adding welcome next
                // does not write through to messages.
                filtered = removeHidden(messages.subList(0, size - 1));
                filtered.add(welcome);
            } else {
                filtered = messages;
            }
        }

        filtered = removeRejectedPreIssue(filtered);

        List<Conversation> pendingMessages = null;
        if (hasSince) {
            // keepPending returns the conversations that are not pending, so with since every
            // pending conversation is dropped.
            pendingMessages = keepPending(filtered);
        } else {
            // Found before the pending conversations are filtered out and appended after the rest,
            // so the last pending conversation in list order ends up at the end.
            Conversation pending = findLastPending(filtered);
            pendingMessages = keepPending(filtered);
            if (pending != null) {
                pendingMessages.add(pending);
            }
        }

        // Walks back from the newest end and keeps conversations until their stored message counts
        // reach count.
        List<Conversation> messagesWithinCount = trimToCount(count, pendingMessages);


        List<Long> ids = new ArrayList<>();
        Map<Long, Conversation> map = new HashMap<>();
        for (Conversation m : messagesWithinCount) {
            ids.add(m.localId);
            map.put(m.localId, m);
        }
        // A single store query covers all kept conversations; each message is attached by
        // conversationLocalId, and the map check skips any message outside the kept set.
        List<ChatMessage> replies = store.readMessagesForConversations(ids);
        for (ChatMessage r : replies) {
            if (map.containsKey(r.conversationLocalId)) {
                map.get(r.conversationLocalId).messages.add(r);
            }
        }

        int replyCount = 0;
        // Walks newest to oldest; the first conversation that would push the total past count
        // keeps only its newest count - replyCount messages. For example, count 10 with
        // newest-first sizes 4, 3 and 5 gives totals 4 and 7, then 5 + 7 = 12 > 10, so the oldest
        // keeps its last 3.
        for (int i = messagesWithinCount.size() - 1; i >= 0; --i) {
            Conversation message = messagesWithinCount.get(i);
            if (message.messages.size() + replyCount > count) {
                message.sortMessages();
                // Copied before clearing because subList is a view; taking it from the live list
                // and then clearing would empty it as well.
                List<ChatMessage> copy = new ArrayList<>(message.messages);
                message.messages.clear();
                List<ChatMessage> rest = copy.subList(copy.size() - (int)(count - replyCount), copy.size());
                message.messages.addAll(rest);
            } else {
                replyCount += message.messages.size();
            }
        }

        // Inserted at the front so that the older conversations come before the anchor that was
        // added earlier.
        newMessages.addAll(0, messagesWithinCount);

        // Needed because messages from the bulk query were appended in whatever order the store
        // returned them.
        for (Conversation m : newMessages) {
            m.sortMessages();
        }

        return newMessages;
    }

    /**
     * The messages are trimmed counting reply towards limit.
     */
    private List<Conversation> trimToCount(long count, List<Conversation> messages) {
        // Counts come from the store rather than from loaded messages, so no messages are read
        // here. For example, count 10 with newest-first counts 4, 3 and 5 gives sums 4 and 7, then
        // 7 + 5 >= 10 stops after adding the third, so all three are kept.
        List<Long> ids = new ArrayList<>();
        for (Conversation m : messages) {
            ids.add(m.localId);
        }
        Map<Long, Integer> replyCount = store.getMessageCounts(ids);
        List<Conversation> filtered = new ArrayList<>();
        int countSum = 0;
        for (int i = messages.size() - 1; i >= 0; --i) {
            Conversation m = messages.get(i);
            Integer replies = replyCount.get(m.localId);
            filtered.add(m);
            // The conversation that reaches the limit is added before the break, so the result can
            // hold more messages than count; fetch trims the excess afterwards.
            if (countSum + replies >= count) {
                break;
            }
            countSum += replies;
        }
        // Built newest first, then reversed back to oldest first to match the input order.
        Collections.reverse(filtered);
        return filtered;
    }

    /**
     * Return the leading conversations created at or before the given time.
     */
    private List<Conversation> filterAfterTime(String afterTime, List<Conversation> messages) {
        if (ListUtils.isEmpty(messages) || StringUtils.isEmpty(afterTime)) {
            return messages;
        }
        // Converted once, and each conversation's epoch time is then compared numerically, unlike
        // the string match used for the anchor.
        long afterTimeDate = TimeUtils.convertToEpochTime(afterTime);
        List<Conversation> result = new ArrayList<>();
        for (Conversation message : messages) {
            if (compareTime(message.getEpochCreatedTime(), afterTimeDate) > 0) {
                break;
            }
            result.add(message);
        }
        return result;
    }

    /**
     * Return the conversations that are not hidden
     */
    private List<Conversation> removeHidden(List<Conversation> messages) {
        List<Conversation> newMessages = new ArrayList<>();
        if (messages.isEmpty()) {
            return newMessages;
        }
        int numOfMessages = messages.size();
        for (int j = 0; j < numOfMessages; ++j) {
            Conversation m = messages.get(j);
            if (!m.hidden) {
                newMessages.add(m);
            }
        }
        return newMessages;
    }

    /**
     * Return the conversations without rejected pre-issues that have no replies
     */
    private List<Conversation> removeRejectedPreIssue(List<Conversation> messages) {
        List<Conversation> result = new ArrayList<>();
        if (messages.isEmpty()) {
            return result;
        }
        List<Long> rejectedPreissueIds = new ArrayList<>();
        for (Conversation m : messages) {
            // Only conversations that are both REJECTED and of issue type preissue are candidates,
            // and their reply counts are fetched in one call.
            if (m.status == MessageStatus.REJECTED && "preissue".equals(m.issueType)) {
                rejectedPreissueIds.add(m.localId);
            }
        }
        // With no candidates the store is not queried, and the result is still a fresh copy of the
        // input.
        if (rejectedPreissueIds.isEmpty()) {
            result.addAll(messages);
            return result;
        }
        Map<Long, Integer> replyCounts = ConversationUtil.getReplyCounts(store, rejectedPreissueIds);
        for (Conversation m : messages) {
            Integer count = replyCounts.get(m.localId);
            // A candidate is dropped only when its count is exactly 0; conversations absent from
            // the map (null) are kept.
            if (count == null || count != 0) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * Return the conversations that are not pending.
     */
    private List<Conversation> keepPending(List<Conversation> messages) {
        List<Conversation> newMessages = new ArrayList<>();
        if (messages.isEmpty()) {
            return newMessages;
        }
        for (int i = 0, size = messages.size(); i < size; ++i) {
            Conversation m = messages.get(i);
            if (!m.isPending()) {
                newMessages.add(m);
            }
        }
        return newMessages;
    }

    /**
     * Find the last message that's pending in given messages
     */
    private Conversation findLastPending(List<Conversation> messages) {
        Conversation last = null;
        if (!ListUtils.isEmpty(messages)) {
            for (Conversation message : messages) {
                // Later matches overwrite earlier ones, so the last pending one in list order
                // wins; null is returned when there is none.
                last = message.isPending() ? message : last;
            }
        }
        return last;
    }
}

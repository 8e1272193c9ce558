/*
 * Keeps conversation items in display order, mixing the real messages with generated date
 * separators, conversation dividers and publish-id summaries, and keeps each item's grouping flags
 * current. setItems builds the list once from a batch. Later batches are filtered to visible
 * items, sorted, and then appended, inserted by time or prepended, while upserts and removals
 * adjust single items. After each structural change, fixSeparatorAt repairs separators next to the
 * touched position and regroupRange recomputes the grouping flags around it. The per-conversation
 * metadata map drives sort order, divider flags and separator hiding, so it must be filled before
 * items are sorted.
 */
package com.helpshift.conversation.messages;

import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.platform.PlatformApi;
import com.helpshift.common.platform.PlatformTask;
import com.helpshift.common.context.SessionContext;
import com.helpshift.common.time.TimeUtils;
import com.helpshift.model.MessageStatus;
import com.helpshift.conversation.model.ConversationInfo;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.DateMessage;
import com.helpshift.conversation.domain.message.DividerMessage;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.conversation.domain.message.MessageType;
import com.helpshift.conversation.domain.message.PublishIdMessage;
import com.helpshift.conversation.domain.message.RedactedMessage;
import com.helpshift.conversation.domain.message.ScreenshotStatusMessage;
import com.helpshift.conversation.domain.message.SendStatus;
import com.helpshift.conversation.domain.message.SystemMessage;
import com.helpshift.conversation.domain.message.UserMessage;
import com.helpshift.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the displayed conversation items, with date separators, headers and grouping flags mixed
 * in among the real messages. Most changes run as tasks posted to the dispatcher, and each one
 * tells the listener which positions were inserted, changed or reset.
 */
public class MessageList {


    /**
     * Passed, with the dispatcher, to every date separator, divider and summary item created here.
     */
    protected final SessionContext settings;
    protected final PlatformApi dispatcher;
    /**
     * The live display list; null until setItems runs. Binary-search insertion relies on it
     * staying sorted by epoch time.
     */
    protected List<ConversationItem> messages;
    /**
     * Every notification below is skipped while this is null, for example before setItems or after
     * clearListener.
     */
    protected MessageListListener listener;
    /**
     * Conversation metadata keyed by conversation local id, read by the comparator, the dividers
     * and the separator logic.
     */
    private Map<Long, ConversationInfo> metaById = new ConcurrentHashMap<>();
    /**
     * Added to both timestamps before day and minute buckets are computed, so bucket boundaries
     * follow the device time zone offset.
     */
    private long timeOffset = 0;

    public MessageList(SessionContext settings, PlatformApi dispatcher) {
        this.settings = settings;
        this.dispatcher = dispatcher;
        timeOffset = settings.getDevice().getTimeZoneOffset();
    }

    /**
     * Rebuilds the whole list synchronously on the calling thread: visible items are sorted,
     * redacted runs are collapsed, headers and separators are inserted, and grouping flags are
     * computed for every position. When truncated is true, earlier items are taken to exist, so
     * the first item gets no leading summary or date separator. The listener is stored last, and
     * no callback fires here.
     */
    public void setItems(List<ConversationInfo> metaData, List<ConversationItem> changes, boolean truncated, MessageListListener listener) {
        setMetaData(metaData);
        messages = sortAndFilter(changes);
        messages = groupAdjacent(messages);
        messages = rebuildWithDates(messages, null, truncated);
        regroupRange(messages, 0, messages.size() - 1);
        this.listener = listener;
    }

    void refreshView() {
        if (listener != null) {
            listener.onListChanged();
        }
    }

    /**
     * Collapses each run of consecutive RedactedMessage items into the last item of that run. That
     * item's redactedCount is set to the length of the run. For example, [A, R1, R2, R3, B]
     * becomes [A, R3(count 3), B].
     */
    private synchronized List<ConversationItem> groupAdjacent(List<ConversationItem> messages) {
        List<ConversationItem> result = new ArrayList<>();
        if (!ListUtils.isEmpty(messages)) {
            RedactedMessage redactedMsg = null;
            int count = 0;
            for (ConversationItem msg : messages) {
                if (msg instanceof RedactedMessage) {
                    ++count;
                    redactedMsg = (RedactedMessage)msg;
                }
                else {
                    if (redactedMsg != null) {
                        redactedMsg.redactedCount = count;
                        result.add(redactedMsg);
                        count = 0;
                        redactedMsg = null;
                    }
                    result.add(msg);
                }
            }
            // A run at the very end has no following item to flush it, so it is added here.
            if (redactedMsg != null) {
                redactedMsg.redactedCount = count;
                result.add(redactedMsg);
            }
        }
        return result;
    }

    /**
     * Returns a new list, so callers can sort it without touching the given collection; null input
     * gives an empty list.
     */
    private synchronized List<ConversationItem> filterVisible(Collection<? extends ConversationItem> messages) {
        List<ConversationItem> result = new ArrayList<>();
        if (messages != null) {
            for (ConversationItem msg: messages) {
                if (msg.isVisible()) {
                    result.add(msg);
                }
            }
        }
        return result;
    }

    private boolean hasDifferentKey(ConversationItem msg1, ConversationItem msg2) {
        // False when either side is null, so the start of the list never counts as a conversation
        // change.
        return msg1 != null && msg2 != null && !msg1.conversationLocalId.equals(msg2.conversationLocalId);
    }

    /**
     * UNKNOWN when the item is null or its conversation has no metadata entry.
     */
    private MessageStatus getStatus(ConversationItem msg) {
        MessageStatus result;
        if (msg == null) {
            result = MessageStatus.UNKNOWN;
        }
        else {
            ConversationInfo meta = getMessageMeta(msg.conversationLocalId);
            if (meta == null) {
                result = MessageStatus.UNKNOWN;
            } else {
                result = meta.state;
            }
        }
        return result;
    }

    /**
     * Walks the items in order and puts in front of each one the headers and separators built
     * against its predecessor, starting from after, the item preceding the batch or null. Only the
     * first item can get the initial flag, and only when after is null and hasPrevious is false.
     * The config flag is read once per call.
     */
    private synchronized List<ConversationItem> rebuildWithDates(List<ConversationItem> messages, ConversationItem after, boolean hasPrevious) {
        List<ConversationItem> result = new ArrayList<>();
        boolean showConversationInfoScreen = dispatcher.getConfig().getBoolean("showConversationInfoScreen");
        boolean isFirst = !hasPrevious && after == null;
        for (ConversationItem message: messages) {
            result.addAll(buildItemsBetween(after, message, isFirst, showConversationInfoScreen));
            isFirst = false;
            result.add(message);
            after = message;
        }
        return result;
    }

    /**
     * Returns null unless both items exist and belong to different conversations; otherwise the
     * divider carries the new item's day and conversation id.
     */
    private DividerMessage createHeader(ConversationItem previous, ConversationItem message) {
        DividerMessage result;
        if (previous == null || message == null || !hasDifferentKey(previous, message)) {
            result = null;
        }
        else {
            ConversationInfo meta = getMessageMeta(previous.conversationLocalId);
            boolean loading = (meta != null && meta.hideSeparators);
            // The divider's flag ends up true only when the previous conversation's metadata does
            // not hide separators and its state is REJECTED; a missing entry gives UNKNOWN and so
            // false.
            boolean hide = loading || getStatus(previous) != MessageStatus.REJECTED;
            result = createDateHeader(getDate(message), !hide);
            result.conversationLocalId = message.conversationLocalId;
        }
        return result;
    }

    /**
     * Returns the generated items that go just before message. These are a divider on a
     * conversation change, then, unless the message's conversation hides separators, either a
     * publish-id summary plus a date separator at the start of a conversation or of the list, or a
     * plain date separator when the day changes. A null message yields an empty list.
     */
    private List<SystemMessage> buildItemsBetween(ConversationItem previous, ConversationItem message, boolean initial, boolean showConversationInfoScreen) {
        List<SystemMessage> result;
        if (message == null) {
            result = new ArrayList<>();
        }
        else {
            result = new ArrayList<>();
            DividerMessage header = createHeader(previous, message);
            if (header != null) {
                result.add(header);
            }
            boolean newKey = hasDifferentKey(previous, message);
            Date date = getDate(message);
            ConversationInfo meta = getMessageMeta(message.conversationLocalId);
            boolean loading = (meta != null && meta.hideSeparators);
            if (!loading) {
                if (newKey || initial) {
                    if (meta != null) {
                        // Shown only when the config flag is on, the metadata does not hide it and
                        // a publishId is present.
                        boolean shouldShowAuthor = showConversationInfoScreen && !meta.hidePublishId && !StringUtils.isEmpty(meta.publishId);
                        if (shouldShowAuthor) {
                            PublishIdMessage item = createSummaryItem(meta.publishId, date, initial, message.conversationLocalId);
                            item.conversationLocalId = message.conversationLocalId;
                            result.add(item);
                            // The summary takes the initial flag, so the date separator that
                            // follows is built with it cleared.
                            initial = false;
                        }
                    }
                    DateMessage separator = createDateSeparator(date, initial, message.conversationLocalId);
                    separator.conversationLocalId = message.conversationLocalId;
                    result.add(separator);
                }
                else if (isNewDayBetween(previous, message) && !isDateSeparator(message)) {
                    DateMessage separator = createDateSeparator(date, initial, message.conversationLocalId);
                    separator.conversationLocalId = message.conversationLocalId;
                    result.add(separator);
                }
            }
        }
        return result;
    }

    /**
     * Works on a copy so the item's own Date is not changed. Hours, minutes and seconds are zeroed
     * through the deprecated Date setters, which use the default time zone, while milliseconds
     * stay as they were. The stored epoch value is parsed back from the display string, so the
     * number is derived from that string.
     */
    private DateMessage createDateSeparator(Date date, boolean initial, Long messageId) {
        Date copy = new Date(date.getTime());
        copy.setHours(0);
        copy.setMinutes(0);
        copy.setSeconds(0);
        String dateString = TimeUtils.DISPLAY_DATE_FORMAT.format(copy);
        long dateLong = TimeUtils.convertToEpochTime(dateString);
        DateMessage result = new DateMessage(dateString, dateLong, initial);
        result.setDependencies(dispatcher, settings);
        result.conversationLocalId = messageId;
        return result;
    }

    /**
     * Uses the same day truncation as createDateSeparator but sets no conversation id;
     * createHeader assigns it.
     */
    private DividerMessage createDateHeader(Date date, boolean hideLoading) {
        Date copy = new Date(date.getTime());
        copy.setHours(0);
        copy.setMinutes(0);
        copy.setSeconds(0);
        String dateString = TimeUtils.DISPLAY_DATE_FORMAT.format(copy);
        long dateLong = TimeUtils.convertToEpochTime(dateString);
        DividerMessage result = new DividerMessage(dateString, dateLong, hideLoading);
        result.setDependencies(dispatcher, settings);
        return result;
    }

    /**
     * Uses the same day truncation as createDateSeparator and also carries the publish id passed
     * as author.
     */
    private PublishIdMessage createSummaryItem(String author, Date date, boolean hideLoading, Long messageId) {
        Date copy = new Date(date.getTime());
        copy.setHours(0);
        copy.setMinutes(0);
        copy.setSeconds(0);
        String dateString = TimeUtils.DISPLAY_DATE_FORMAT.format(copy);
        long dateLong = TimeUtils.convertToEpochTime(dateString);
        PublishIdMessage result = new PublishIdMessage(author, dateString, dateLong, hideLoading);
        result.setDependencies(dispatcher, settings);
        result.conversationLocalId = messageId;
        return result;
    }


    private Date getDate(ConversationItem message) {
        return message == null? null : new Date(message.getEpochTime());
    }

    private boolean isSystemItem(ConversationItem item) {
        return (item instanceof SystemMessage);
    }

    private boolean isDateSeparator(ConversationItem item) {
        return item instanceof DateMessage;
    }

    private boolean isNewDayBetween(ConversationItem msg1, ConversationItem msg2) {
        return msg1 != null && msg2 != null && isDifferentDay(msg1.getEpochTime(), msg2.getEpochTime());
    }

    /**
     * Compares whole-day buckets of 86,400,000 ms after the offset shift. With an offset of 0,
     * 86,399,999 and 86,400,000 fall in buckets 0 and 1 and count as different days although they
     * are 1 ms apart, while 0 and 86,399,999 share bucket 0.
     */
    private boolean isDifferentDay(long ts1, long ts2) {
        ts1 += timeOffset;
        ts2 += timeOffset;
        return ts1 / 86400000L != ts2 / 86400000L;
    }

    /**
     * Uses the same bucketing with 60,000 ms: with offset 0, 59,999 and 60,000 are different
     * minutes, so items seconds apart can still end up in separate groups.
     */
    private boolean isDifferentMinute(long ts1, long ts2) {
        ts1 += timeOffset;
        ts2 += timeOffset;
        return ts1 / 60000L != ts2 / 60000L;
    }

    /**
     * Orders by the conversations' sortOrder ascending, then by epoch time ascending. Example:
     * sortOrder 1 against 2 gives -1 whatever the times; equal sortOrder with times 100 and 200
     * gives -1, and equal times give 0. If either item's conversation has no metadata, the pair
     * compares as equal.
     */
    private Comparator<ConversationItem> createComparator() {
        return new Comparator<ConversationItem>() {
            @Override
            public int compare(ConversationItem i1, ConversationItem i2) {
                int result = -1;
                ConversationInfo meta1 = getMessageMeta(i1.conversationLocalId);
                ConversationInfo meta2 = getMessageMeta(i2.conversationLocalId);
                if (meta1 != null && meta2 != null) {
                    Integer order1 = meta1.sortOrder;
                    Integer order2 = meta2.sortOrder;
                    if (order1 >= order2) {
                        if (order1 > order2) {
                            result = 1;
                        }
                        else {
                            long ts1 = i1.getEpochTime();
                            long ts2 = i2.getEpochTime();
                            if (ts1 > ts2) {
                                result = 1;
                            }
                            else if (ts1 >= ts2) {
                                result = 0;
                            }
                        }
                    }
                }
                else {
                    result = 0;
                }
                return result;
            }
        };
    }

    /**
     * Returns a new list of only the visible items in comparator order; Collections.sort is
     * stable, so items that compare equal keep their incoming order.
     */
    protected List<ConversationItem> sortAndFilter(Collection<? extends ConversationItem> changes) {
        List<ConversationItem> result = filterVisible(changes);
        Collections.sort(result, createComparator());
        return result;
    }

    /**
     * Sorting happens on the caller's thread; the merge runs in a posted task. If the current last
     * item is later than the first item of the sorted batch, the batch is placed one item at a
     * time by time and the list is reset; otherwise it is appended with exact insert and change
     * ranges. On an empty list getMessageAt returns null, so the batch is appended. Both paths
     * then update the unread indicator and fire onListChanged. Nothing is posted for a batch with
     * no visible items.
     */
    public void addNewMessages(Collection<? extends ConversationItem> messages) {
        final List<ConversationItem> sorted = sortAndFilter(messages);
        if (sorted.size() > 0) {
            dispatcher.post(new PlatformTask() {
                @Override
                public void run() {
                    ConversationItem last = getMessageAt(MessageList.this.messages.size() - 1);
                    boolean insert = last != null && last.getEpochTime() > sorted.get(0).getEpochTime();
                    if (insert) {
                        insertNewMessages(sorted);
                    } else {
                        appendMessages(sorted);
                    }
                    notifyListChanged(sorted);

                    refreshView();
                }
            });
        }
    }

    /**
     * Shows the indicator if any item in the batch has isAdminMessage set, and hides it otherwise.
     */
    private void notifyListChanged(List<ConversationItem> messages) {
        boolean unread = containsUnread(messages);
        if (listener != null) {
            if (unread) {
                listener.showUnreadIndicator();
            }
            else {
                listener.hideUnreadIndicator();
            }
        }
    }

    /**
     * The batch is built against the current last item with hasPrevious true, so it gets
     * separators for day or conversation changes but never the initial summary. Regrouping starts
     * at the old last item because it may now join a group with the first new one, and
     * regroupRange also rechecks the item before that. Example: with 10 old items, new ones start
     * at 10 and regrouping begins at 9, so a changed range starting at 8 reports onItemsChanged(8,
     * 2).
     */
    private void appendMessages(List<ConversationItem> messages) {
        int first = this.messages.size();
        List<ConversationItem> groupedMessages = rebuildWithDates(messages, getMessageAt(first - 1), true);
        this.messages.addAll(groupedMessages);
        Pair<Integer, Integer> changedRange = regroupRange(this.messages, first - 1, this.messages.size() - 1);
        if (listener != null) {
            listener.onItemsInserted(first, groupedMessages.size());
            if (changedRange != null) {
                int changedFrom = changedRange.first;
                if (changedFrom < first) {
                    listener.onItemsChanged(changedFrom, (first - changedFrom));
                }
            }
        }
    }

    /**
     * Positions shift with every insertion, so a single reset is sent at the end instead of
     * per-item ranges.
     */
    private void insertNewMessages(List<ConversationItem> messages) {
        for (ConversationItem msg: messages) {
            insertMessage(msg);
        }
        notifyFullRefresh();
    }

    /**
     * Places the item at its binary-search position, repairs separators around it and regroups it
     * with its neighbours. It sends no listener callbacks, which is left to the callers.
     */
    void insertMessage(ConversationItem message) {
        int pos = findInsertPosition(message);
        messages.add(pos, message);
        fixSeparatorAt(pos);
        regroupRange(this.messages, pos - 1, pos + 1);
    }

    /**
     * Stops at the first admin message; an empty batch gives false.
     */
    private boolean containsUnread(List<ConversationItem> messages) {
        boolean result = false;
        for (ConversationItem message: messages) {
             if (isUnread(message)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Null or invisible items are ignored. If an equal item is already listed, removeMessage
     * checks whether it still fits in time order and either refreshes the flags around it or moves
     * it. Otherwise the item is inserted, the unread indicator is updated and the list is reset.
     */
    public void upsertMessage(final ConversationItem message) {
        if (message != null && message.isVisible()) {
            dispatcher.post(new PlatformTask() {
                @Override
                public void run() {
                    if (messages.contains(message)) {
                        removeMessage(message);
                    } else {
                        insertMessage(message);
                        notifyListChanged(new ArrayList<ConversationItem>(Collections.singletonList(message)));
                        notifyFullRefresh();
                    }
                    refreshView();
                }
            });
        }
    }

    /**
     * When the item still sits in time order, it stays in place and only the separators and
     * grouping around it are redone. When its time no longer fits its neighbours, it is taken out
     * and re-inserted at its sorted position.
     */
    void removeMessage(ConversationItem message) {
        int pos = messages.indexOf(message);
        if (pos != -1) {
            if (isOrderedAt(pos)) {
                boolean result = fixSeparatorAt(pos);
                Pair<Integer, Integer> changedRange = regroupRange(this.messages, pos - 1, pos + 1);
                // An added or removed separator shifts positions, so only a full reset is
                // accurate.
                if (result) {
                    notifyFullRefresh();
                } else {
                    // Reports one range covering the item and any neighbours whose flags changed;
                    // for example, an item at 5 with changed range (4, 6) reports
                    // onItemsChanged(4, 3).
                    int pos1 = pos;
                    int pos2 = pos1;
                    if (changedRange != null) {
                        pos1 = Math.min(pos1, changedRange.first);
                        pos2 = Math.max(pos2, changedRange.second);
                    }
                    if (listener != null) {
                        if (pos1 <= pos2 && pos2 < messages.size()) {
                            listener.onItemsChanged(pos1, pos2 - pos1 + 1);
                        }
                    }
                }
            } else {
                messages.remove(pos);
                // The item before the gap may now be a date separator with nothing of its day
                // after it, so it is checked before re-inserting.
                fixSeparatorAt(pos - 1);
                regroupRange(this.messages, pos - 1, pos + 1);
                insertMessage(message);
                notifyFullRefresh();
            }
        }
    }

    void notifyFullRefresh() {
        if (listener != null) {
            listener.onListReset();
        }
    }

    /**
     * Reports an inclusive range, so (3, 5) becomes onItemsChanged(3, 3). Nothing is sent for a
     * null range, a range starting at 0 or one reaching past the end of the list.
     */
    void notifyRangeChanged(Pair<Integer, Integer> changedRange) {
        if (changedRange != null) {
            int pos1 = changedRange.first;
            int pos2 = changedRange.second;
            int count = pos2 - pos1 + 1;
            if (listener != null) {
                if (pos1 > 0 && count > 0) {
                    if (pos2 < messages.size()) {
                        listener.onItemsChanged(pos1, count);
                    }
                }
            }
        }
    }

    /**
     * True when the item's time is not earlier than its predecessor's and not later than its
     * successor's, or when the position is out of range. Example: times [10, 30, 20] give false at
     * position 1, because 30 > 20.
     */
    boolean isOrderedAt(int pos) {
        boolean result = true;
        ConversationItem msg = getMessageAt(pos);
        if (msg != null) {
            ConversationItem msgPrev = getMessageAt(pos - 1);
            if (msgPrev != null && msg.getEpochTime() < msgPrev.getEpochTime()) {
                result = false; }
            else {
                ConversationItem msgNext = getMessageAt(pos + 1);
                if (msgNext != null && msg.getEpochTime() > msgNext.getEpochTime()) {
                    result = false;
                }
            }
        }
        return result;
    }

    private ConversationItem getMessageAt(int pos) {
        return pos < 0 || pos >= messages.size()? null : messages.get(pos);
    }

    /**
     * An empty list gives 0; otherwise the search result is clamped to [0, size].
     */
    private int findInsertPosition(ConversationItem item) {
        int result = 0;
        int size = messages.size();
        if (size != 0) {
            long pivot = item.getEpochTime();
            result = binarySearchPosition(pivot, 0, size - 1);
            if (result < 0) result = 0;
            else if (result > size) result = size;
        }
        return result;
    }

    /**
     * Returns the index at which an item with time pivot keeps the list ordered, after any items
     * with the same time. Each step keeps pos inside the next range, so the range shrinks until
     * high is at most low + 1, where the answer is low, high or high + 1. Example: for times [10,
     * 20, 30] and pivot 25, pos 1 holds 20 <= 25, so the search goes on over (1, 2) and returns 2;
     * pivot 30 gives 3 and pivot 5 gives 0.
     */
    private int binarySearchPosition(long pivot, int low, int high) {
        int result;
        int pos = low + (high - low)/2;
        if (low == pos) {
            long lowerTs = messages.get(low).getEpochTime();
            long higherTs = messages.get(high).getEpochTime();
            if (pivot >= lowerTs) {
                result = pivot >= higherTs? high + 1 : high;
            }
            else result = low;
        }
        else {
            //Messages are ordered.
            if (messages.get(pos).getEpochTime() <= pivot) {
                result = binarySearchPosition(pivot, pos, high);
            }
            else {
                result = binarySearchPosition(pivot, low, pos);
            }
        }
        return result;
    }

    /**
     * Any item that is neither an admin message nor a SystemMessage counts as a user message here.
     */
    private boolean isUserMessage(ConversationItem item) {
        return !isUnread(item) && !isSystemItem(item);
    }

    /**
     * Returns isAdminMessage, so the unread indicator and admin grouping both depend on that flag.
     */
    private boolean isUnread(ConversationItem item) {
        return item.isAdminMessage;
    }

    /**
     * Only the three user text types and SCREENSHOT can count as sent, and the casts expect those
     * types to be UserMessage and ScreenshotStatusMessage. Anything else, including null, gives
     * false.
     */
    private boolean isSentMessage(ConversationItem item) {
        boolean result = false;
        if (item != null) {
            if (item.messageType == MessageType.USER_TEXT ||item.messageType == MessageType.USER_RESP_FOR_TEXT_INPUT ||item.messageType == MessageType.USER_RESP_FOR_OPTION_INPUT) {
                UserMessage userMsg = (UserMessage)item;
                result = userMsg.getSendStatus() == SendStatus.SENT;
            } else if (item.messageType == MessageType.SCREENSHOT) {
                ScreenshotStatusMessage userMsg = (ScreenshotStatusMessage)item;
                result = userMsg.state == SendStatus.SENT;
            }
        }
        return result;
    }

    /**
     * Two items group only when the second has a serverId, both are user messages or both are
     * admin messages, and their times fall in the same offset-shifted minute. User messages also
     * need both to be sent, and admin messages need equal author names, where two nulls count as
     * equal. Example with offset 0: admin items by one author at 10,000 and 50,000 ms group, while
     * 50,000 and 65,000 ms do not.
     */
    private boolean isSameGroup(ConversationItem msg1, ConversationItem msg2) {
        boolean result = false;
        if (msg1 != null && msg2 != null && !StringUtils.isEmpty(msg2.serverId)) {
            if (isUserMessage(msg1) && isUserMessage(msg2) || isUnread(msg1) && isUnread(msg2)) {
                if (isDifferentMinute(msg1.getEpochTime(), msg2.getEpochTime())) {
                    result = false;
                }
                else {
                    if (isUserMessage(msg1)) {
                        result = isSentMessage(msg1) && isSentMessage(msg2);
                    }
                    else {
                        String auth1 = msg1.getAuthorName();
                        String auth2 = msg2.getAuthorName();
                        result = auth1 == null && auth2 == null || auth1 != null && auth1.equals(auth2);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Picks the two MessageOptions values from the item's place in its group: alone gives (true,
     * false), first of several gives (false, isUserMessage), last of several gives (true,
     * isUnread) and a middle item gives (false, true). New values are copied into the item's
     * existing options via update. Returns whether anything changed, not whether the item is last.
     */
    private boolean updateItemState(ConversationItem item, boolean isFirst, boolean isLast) {
        MessageOptions oldOptions = item.getMessageOptions();
        MessageOptions newOptions;
        boolean result = false;
        if (isFirst) {
            newOptions = isLast? new MessageOptions(true, false) : new MessageOptions(false, isUserMessage(item));
        }
        else {
            newOptions = isLast? new MessageOptions(true, isUnread(item)) : new MessageOptions(false, true);
        }
        if (!oldOptions.isEqual(newOptions)) {
            oldOptions.update(newOptions);
            result = true;
        }
        return result;
    }

    /**
     * Position 0 always starts a group and negative positions never do; other positions depend on
     * isSameGroup with the previous item. Reads this.messages, not a list passed to regroupRange.
     */
    boolean isFirstOfGroup(int pos) {
        boolean result = false;
        if (pos >= 0) {
            if (pos == 0) {
                result = true;
            } else {
                ConversationItem curr = messages.get(pos);
                ConversationItem prev = messages.get(pos - 1);
                result = !isSameGroup(prev, curr);
            }
        }
        return result;
    }

    /**
     * Recomputes grouping flags for positions pos1 to pos2, clamped to the list, plus the item
     * just before pos1, whose last-in-group state depends on pos1. Returns the lowest and highest
     * positions whose options changed, or null when none did or the range is empty.
     */
    synchronized Pair<Integer, Integer> regroupRange(List<ConversationItem> messages, int pos1, int pos2) {

        Pair<Integer, Integer> result = null;
        int size = messages.size();
        pos1 = Math.max(pos1, 0);
        pos2 = Math.min(pos2, size - 1);
        if (pos2 >= pos1) {
            int min = -1;
            int max = -1;
            ConversationItem prev;
            ConversationItem curr;

            // Whether the current item opens a new group; it stays true when the range starts at
            // 0.
            boolean groupStarted = true;

            boolean isFirstInGroup;
            if (pos1 > 0) {
                //left side. Update the look-behind element too
                prev = messages.get(pos1 - 1);
                isFirstInGroup = isFirstOfGroup(pos1 - 1);
                boolean isLastInGroup = !isSameGroup(prev, messages.get(pos1));

                if (updateItemState(prev, isFirstInGroup, isLastInGroup)) {
                    min = pos1 - 1;
                    max = pos1 - 1;
                }
                // pos1 starts a new group exactly when the look-behind item ends one.
                groupStarted = isLastInGroup;
            }

            int from = pos1;

            while (from <= pos2) {
                curr = messages.get(from);
                boolean isLastInGroup;
                // The list's final item always closes its group.
                if (from == size - 1) {
                    if (groupStarted)
                        isLastInGroup = updateItemState(curr, true, true);
                    else
                        isLastInGroup = updateItemState(curr, false, true);
                }
                else if (isSameGroup(curr, messages.get(from + 1))) {
                    // Same group as the next item, so this one is not last and the next one does
                    // not start a group.
                    isLastInGroup = updateItemState(curr, groupStarted, false);
                    groupStarted = false;
                }
                else {
                    isLastInGroup = updateItemState(curr, groupStarted, true);
                    groupStarted = true;
                }
                // Holds updateItemState's change flag, not a group position, and widens the
                // reported range.
                if (isLastInGroup) {
                    if (min == -1) min = from;
                    max = from;
                }
                from++;
            }

            if (min != -1) {
                result = new Pair<>(min, max);
            }
        }
        return result;
    }

    /**
     * Later callbacks are dropped until setItems stores a new listener.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Returns the live list, not a copy; copyMessages gives a snapshot.
     */
    public List<ConversationItem> getMessages() {
        return messages;
    }

    /**
     * Prepends a batch of earlier items. Filtering, sorting, collapsing and separators are done on
     * the caller's thread as a separate list, with truncated meaning still earlier items exist,
     * and the prepend runs in a posted task. An empty batch adds nothing, and if it is not
     * truncated the leading summary and separator are added to the current first item.
     */
    public void addMessages(List<ConversationItem> changes, boolean truncated) {
        if (ListUtils.isEmpty(changes)) {
            if (!truncated) addLeadingHeader();
            return;
        }
        changes = filterVisible(changes);
        Collections.sort(changes, createComparator());
        //Group messages
        changes = groupAdjacent(changes);
        changes = rebuildWithDates(changes, null, truncated);
        // Regroups the batch on its own; prependMessages then repairs the join with the existing
        // items.
        regroupRange(changes, 0, changes.size() - 1);
        prependMessages(changes);
    }

    /**
     * Skips an empty list and a list whose first item is already a SystemMessage, so repeated
     * calls do not stack headers; otherwise it builds the initial items for the first item and
     * reports them inserted at 0.
     */
    void addLeadingHeader() {
        dispatcher.post(new PlatformTask() {
            @Override
            public void run() {
                if (messages.size() == 0) return;
                ConversationItem first = messages.get(0);
                if (isSystemItem(first)) return;
                boolean showConversationInfoScreen = dispatcher.getConfig().getBoolean("showConversationInfoScreen");
                List<SystemMessage> headers = buildItemsBetween(null, first, true, showConversationInfoScreen);
                if (ListUtils.isEmpty(headers)) return;
                messages.addAll(0, headers);
                if (listener != null) listener.onItemsInserted(0, headers.size());
            }
        });
    }

    /**
     * Separators between the batch's last item and the current first item are added to the end of
     * the batch so they land at the join. After the insert is reported, the last prepended item is
     * checked by fixSeparatorAt and the items around the boundary are regrouped. Any separator
     * change forces a full reset, because the inserted count already sent no longer matches;
     * otherwise only the changed range is reported. The list passed in is modified.
     */
    void prependMessages(final List<ConversationItem> items) {
        if (ListUtils.isEmpty(items)) return;
        dispatcher.post(new PlatformTask() {
            @Override
            public void run() {
                ConversationItem last = items.get(items.size() - 1);
                ConversationItem first = ListUtils.isEmpty(messages)? null : messages.get(0);
                boolean showConversationInfoScreen = dispatcher.getConfig().getBoolean("showConversationInfoScreen");
                List<SystemMessage> separators = buildItemsBetween(last, first, false, showConversationInfoScreen);
                items.addAll(separators);
                int size = items.size();

                messages.addAll(0, items);
                if (listener != null) listener.onItemsInserted(0, size);

                boolean result = fixSeparatorAt(size - 1);
                Pair<Integer, Integer> changedRange = regroupRange(MessageList.this.messages, size - 1, size + 1);
                if (result) {
                    notifyFullRefresh();
                }
                else {
                    if (changedRange != null) {
                        notifyRangeChanged(changedRange);
                    }
                }
            }
        });

    }

    /**
     * Keyed by conversation local id; null when no metadata was set for it.
     */
    public synchronized ConversationInfo getMessageMeta(long messageId) {
        return metaById.get(messageId);
    }

    /**
     * A null or empty list keeps the current entries. Otherwise all entries are replaced, and for
     * duplicate ids the later entry wins.
     */
    public synchronized void setMetaData(List<ConversationInfo> metaData) {
        if (!ListUtils.isEmpty(metaData)) {
            metaById.clear();
            for (ConversationInfo meta: metaData) {
                metaById.put(meta.id, meta);
            }
        }
    }

    /**
     * Empty before setItems has run.
     */
    public List<ConversationItem> copyMessages() {
        return (messages != null)? new ArrayList<>(messages) : new ArrayList<ConversationItem>();
    }

    /**
     * Null on an empty list.
     */
    public ConversationItem getLastMessage() {
        ConversationItem result = null;
        int size = messages.size();
        if (size > 0) {
            result = messages.get(size - 1);
        }
        return result;
    }

    /**
     * Only visible items are looked up. Positions are looked up again for each item, so earlier
     * removals are taken into account. One reset and refresh follow only if at least one item was
     * found.
     */
    public void removeMessages(List<ConversationItem> changes) {
        changes = filterVisible(changes);
        if (ListUtils.isEmpty(changes)) return;
        final List<ConversationItem> removable = changes;
        dispatcher.post(new PlatformTask() {
            @Override
            public void run() {
                boolean changed = false;
                for (ConversationItem msg: removable) {
                    int pos = messages.indexOf(msg);
                    if (pos != -1) {
                        messages.remove(pos);
                        changed = true;
                        // The item before the gap may now be a date separator followed by nothing
                        // or by another separator.
                        fixSeparatorAt(pos - 1);
                        regroupRange(messages, pos - 1, pos + 1);
                    }
                }
                if (changed) {
                    notifyFullRefresh();
                    refreshView();
                }
            }
        });
    }

    /**
     * Removes a dangling date separator at the given position and adds one where a new day starts.
     * @param pos changed range top position
     * @return true if a separator was removed or added
     */
    boolean fixSeparatorAt(int pos) {
        boolean result = false;
        ConversationItem curr = getMessageAt(pos);
        ConversationItem next;
        next = getMessageAt(pos + 1);
        if (isDateSeparator(curr) && (next == null || isDateSeparator(next))) {
            messages.remove(pos);
            result = true;
            // After a removal, the second check looks at the item that preceded the removed
            // separator.
            pos--;
        }
        curr = getMessageAt(pos);
        ConversationItem prev = getMessageAt(pos - 1);
        if (prev != null && curr != null && !isDateSeparator(curr)) {
            if (isNewDayBetween(prev, curr)) {
                DateMessage separator = createDateSeparator(new Date(curr.getEpochTime()), curr.getEpochTime() == -1, curr.conversationLocalId);
                // Inserted in front of curr, which moves curr to pos + 1.
                messages.add(pos, separator);
                result = true;
            }
        }

        return result;
    }
}

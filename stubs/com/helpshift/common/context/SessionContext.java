// Stands in for the support SDK's session context (the SDK is not served): the user's in-memory pending
// queue and conversation stores, and the device.
package com.helpshift.common.context;

import com.helpshift.chat.dao.ConversationDAO;
import com.helpshift.chat.dao.ConversationMetaDAO;
import com.helpshift.pending.PendingItem;
import com.helpshift.pending.PendingStatus;
import com.helpshift.pending.PendingStore;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SessionContext {
    private final ConversationDAO conversationDAO = new ConversationDAO();
    private final ConversationMetaDAO conversationMetaDAO = new ConversationMetaDAO();
    private final Device device = new Device();
    private final PendingStore pendingStore = new PendingStore() {
        private final Map<Long, PendingItem> items = new HashMap<>();

        @Override
        public synchronized PendingItem get(long conversationId) {
            return items.get(conversationId);
        }

        @Override
        public synchronized void setStatus(long conversationId, PendingStatus status) {
            PendingItem item = items.get(conversationId);
            if (item != null) {
                items.put(conversationId, new PendingItem(conversationId, status, item.type));
            }
        }

        @Override
        public synchronized void add(PendingItem item) {
            items.put(item.id, item);
        }

        @Override
        public synchronized void remove(long conversationId) {
            items.remove(conversationId);
        }

        @Override
        public synchronized void replace(PendingItem item) {
            items.put(item.id, item);
        }
    };

    public PendingStore getPendingStore() {
        return pendingStore;
    }

    public ConversationDAO getConversationDAO() {
        return conversationDAO;
    }

    public ConversationMetaDAO getConversationMetaDAO() {
        return conversationMetaDAO;
    }

    public Device getDevice() {
        return device;
    }

    public static class Device {
        public long getTimeZoneOffset() {
            return TimeZone.getDefault().getOffset(System.currentTimeMillis());
        }
    }
}

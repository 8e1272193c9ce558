// Stands in for the support SDK's conversation meta store (the SDK is not served): per user, whether the
// server has older pages; unknown counts as none.
package com.helpshift.chat.dao;

import java.util.HashMap;
import java.util.Map;

public class ConversationMetaDAO {
    private final Map<Long, Boolean> hasMore = new HashMap<>();

    public synchronized boolean readHasMore(Long userLocalId) {
        return Boolean.TRUE.equals(hasMore.get(userLocalId));
    }

    public synchronized void saveHasMore(Long userLocalId, boolean more) {
        hasMore.put(userLocalId, more);
    }
}

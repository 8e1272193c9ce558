package com.dordavia.sling.database;

import android.database.Cursor;

import com.dordavia.sling.model.ChatConversation;

import java.util.ArrayList;

/**
 * Process-wide singleton delegating every conversation query for a session to one
 * ChatConversationDao2; it holds no state of its own beyond that DAO.
 */
public class ChatConversationManager {
    private static final ChatConversationManager INSTANCE = new ChatConversationManager();

    /**
     * Assigned once in the private constructor and never replaced.
     */
    private ChatConversationDao2 chatConversationDao = null;

    public static ChatConversationManager getInstance() {
        return INSTANCE;
    }

    private ChatConversationManager() {
        chatConversationDao = new ChatConversationDao2();
    }

    /**
     * Each count method passes the session id through unchanged; the result meaning comes from
     * ChatConversationDao2.
     */
    public int countConversations(long sessionId) {
        return chatConversationDao.countConversations(sessionId);
    }

    public int countUnreadConversations(long sessionId) {
        return chatConversationDao.countUnreadConversations(sessionId);
    }

    public int countStarredConversations(long sessionId) {
        return chatConversationDao.countStarredConversations(sessionId);
    }

    public int countPendingConversations(long sessionId) {
        return chatConversationDao.countPendingConversations(sessionId);
    }

    public int countSentConversations(long sessionId) {
        return chatConversationDao.countSentConversations(sessionId);
    }

    public int countReceivedConversations(long sessionId) {
        return chatConversationDao.countReceivedConversations(sessionId);
    }

    public int countFailedConversations(long sessionId) {
        return chatConversationDao.countFailedConversations(sessionId);
    }

    public int countDraftConversations(long sessionId) {
        return chatConversationDao.countDraftConversations(sessionId);
    }

    public int countReadConversations(long sessionId) {
        return chatConversationDao.countReadConversations(sessionId);
    }

    public int countDeletedConversations(long sessionId) {
        return chatConversationDao.countDeletedConversations(sessionId);
    }

    public int countSyncedConversations(long sessionId) {
        return chatConversationDao.countSyncedConversations(sessionId);
    }

    public ArrayList<String> getConversationIds(long sessionId) {
        return chatConversationDao.getConversationIds(sessionId);
    }

    /**
     * index and count select a slice of the session's conversations and are handed over as given.
     */
    public ArrayList<ChatConversation> getConversations(long sessionId, int index, int count) {
        return chatConversationDao.getConversations(sessionId, index, count);
    }

    /**
     * Page size and page numbering are decided by ChatConversationDao2, not here.
     */
    public ArrayList<ChatConversation> getConversationsPage(long sessionId, int pageNumber) {
        return chatConversationDao.getConversationsPage(sessionId, pageNumber);
    }

    public int countFinishedConversations(long sessionId) {
        return chatConversationDao.countFinishedConversations(sessionId);
    }

    public int countActiveConversations(long sessionId) {
        return chatConversationDao.countActiveConversations(sessionId);
    }

    /**
     * Passes the cursor straight to the DAO; the caller keeps ownership of the cursor.
     */
    public int readCount(Cursor cursor) {
        return chatConversationDao.readCount(cursor);
    }

    public boolean hasConversations(long sessionId) {
        return chatConversationDao.hasConversations(sessionId);
    }
}

/*
 * Singleton facade over one ChatConversationDao2, created in the private constructor and kept for
 * the life of the process. Each public method forwards its arguments to one DAO method and returns
 * the result unchanged, with no checks or caching here. The manager names differ from the DAO
 * names they call, so read the DAO method, not the manager name, to learn what a count or list
 * holds. For example, countReadConversations returns countCorrectedWords, and getConversationIds
 * returns getChatTexts.
 */
package com.dordavia.sling.database;

import android.database.Cursor;

import com.dordavia.sling.model.ChatConversation;

import java.util.ArrayList;

public class ChatConversationManager {
    private static final ChatConversationManager INSTANCE = new ChatConversationManager();

    /**
     * Assigned once in the constructor; every method dereferences it without a null check.
     */
    private ChatConversationDao2 chatConversationDao = null;

    public static ChatConversationManager getInstance() {
        return INSTANCE;
    }

    private ChatConversationManager() {
        chatConversationDao = new ChatConversationDao2();
    }

    public int countConversations(long sessionId) {
        return chatConversationDao.countMessages(sessionId);
    }

    public int countUnreadConversations(long sessionId) {
        return chatConversationDao.countType1(sessionId);
    }

    public int countStarredConversations(long sessionId) {
        return chatConversationDao.countType3(sessionId);
    }

    public int countPendingConversations(long sessionId) {
        return chatConversationDao.countType4(sessionId);
    }

    public int countSentConversations(long sessionId) {
        return chatConversationDao.countType2(sessionId);
    }

    public int countReceivedConversations(long sessionId) {
        return chatConversationDao.countCorrectionStatusOneOrFour(sessionId);
    }

    public int countFailedConversations(long sessionId) {
        return chatConversationDao.countCorrectionStatusTwo(sessionId);
    }

    public int countDraftConversations(long sessionId) {
        return chatConversationDao.countCorrectionStatusAny(sessionId);
    }

    public int countReadConversations(long sessionId) {
        return chatConversationDao.countCorrectedWords(sessionId);
    }

    public int countDeletedConversations(long sessionId) {
        return chatConversationDao.countCorrectionStatusFour(sessionId);
    }

    public int countSyncedConversations(long sessionId) {
        return chatConversationDao.countTranslatedWords(sessionId);
    }

    public ArrayList<String> getConversationIds(long sessionId) {
        return chatConversationDao.getChatTexts(sessionId);
    }

    /**
     * The caller passes a status and a chatFrom value, which select the session's conversations.
     */
    public ArrayList<ChatConversation> getConversations(long sessionId, int index, int count) {
        // index and count are passed to getConversationsByStatus untouched, and the manager does
        // no range checks on them.
        return chatConversationDao.getConversationsByStatus(sessionId, index, count);
    }

    /**
     * The caller passes a status: the student's conversations in it that still need sending.
     */
    public ArrayList<ChatConversation> getConversationsPage(long sessionId, int pageNumber) {
        // pageNumber goes unchanged to getPendingConversations; the manager does no paging of its
        // own.
        return chatConversationDao.getPendingConversations(sessionId, pageNumber);
    }

    public int countFinishedConversations(long sessionId) {
        return chatConversationDao.countWords(sessionId);
    }

    public int countActiveConversations(long sessionId) {
        return chatConversationDao.countAudioDuration(sessionId);
    }

    /**
     * Reads from a cursor the caller supplies; the manager neither moves nor closes it.
     */
    public int readCount(Cursor cursor) {
        return chatConversationDao.getType(cursor);
    }

    public boolean hasConversations(long sessionId) {
        return chatConversationDao.hasMessage(sessionId);
    }
}

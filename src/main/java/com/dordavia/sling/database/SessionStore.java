/*
 * Gives one shared entry point for session and chat data. Session reads go through an in-memory
 * map keyed by session_id and fall back to SessionDao, while chat operations go straight to
 * SessionDao. saveSession and deleteSession update the map only when the database call succeeds.
 * getSessionsByUser and deactivateActiveSessions do not touch the map at all.
 */
package com.dordavia.sling.database;

import android.database.Cursor;

import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.Session;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionStore {
    private static final SessionStore instance = new SessionStore();

    private SessionDao sessionDao;

    /**
     * Keyed by session_id, not _id. The stored values are the same objects callers saved or
     * received, so a change made to a returned Session shows up in later getSession calls.
     */
    private HashMap<Long, Session> sessionCache;

    private SessionStore() {
        sessionCache = new HashMap<>();
        sessionDao = new SessionDao();
    }

    public static SessionStore getInstance() {
        return instance;
    }

    public ArrayList<Session> getSessionsByUser(String userId) {
        return sessionDao.querySessionsByUser(userId);
    }

    /**
     * A cache hit returns the held object. A miss queries the database and caches only a non-null
     * result, so an unknown id is queried again on every call.
     */
    public Session getSession(long sessionId) {
        Session session;

        if (sessionCache.containsKey(sessionId)) {
            session = sessionCache.get(sessionId);
        } else {
            session = sessionDao.querySession(sessionId);
            if (session != null) {
                sessionCache.put(sessionId, session);
            }
        }

        return session;
    }

    /**
     * A null session returns -1 without any database call. On success the object is cached under
     * its session id, replacing any earlier entry for that id.
     */
    public long saveSession(Session session) {
        long retVal = -1;
        if (session == null) {
            return retVal;
        }
        retVal = sessionDao.insertSession(session);
        if (retVal != -1) {
            sessionCache.put(session.getSessionId(), session);
        }
        return retVal;
    }

    /**
     * The cache entry is dropped only when SessionDao reports that the delete succeeded.
     */
    public boolean deleteSession(long sessionId) {
        boolean retVal = false;
        if (sessionDao.deleteSession(sessionId)) {
            sessionCache.remove(sessionId);
            retVal = true;
        }
        return retVal;
    }

    public Cursor getChatCursor(long sessionId) {
        return sessionDao.queryChatCursor(sessionId);
    }

    public ArrayList<ChatConversation> getChatConversations(long id) {
        return sessionDao.queryChatConversations(id);
    }

    /**
     * Reads the current row of a cursor, such as one from getChatCursor, without moving or closing
     * it.
     */
    public ChatConversation readChatConversation(Cursor cursor) {
        return sessionDao.chatConversationFromCursor(cursor);
    }

    public ChatConversation getChatConversation(long id, long msgId) {
        return sessionDao.queryChatConversation(id, msgId);
    }

    public ChatConversation getChatConversationByColumn(String field, String value, long msgId) {
        return sessionDao.queryChatConversationByColumn(field, value, msgId);
    }

    public long saveChatConversation(ChatConversation chatConversation, boolean generateLongKey) {
        return sessionDao.insertChatConversation(chatConversation, generateLongKey);
    }

    public long updateChatConversation(ChatConversation chatConversation, long id, long msgId) {
        return sessionDao.updateChatConversation(chatConversation, id, msgId);
    }

    public long updateChatConversationResult(String chatText, String updateAction, int status, long id, long msgId) {
        return sessionDao.updateChatConversationResult(chatText, updateAction, status, id, msgId);
    }

    public ArrayList<Long> deactivateActiveSessions() {
        return sessionDao.deactivateActiveSessions();
    }
}

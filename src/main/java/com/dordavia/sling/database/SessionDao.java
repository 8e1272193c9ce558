/*
 * Reads and writes the session and chat_conversation tables through the db handle inherited from
 * DbAccess, and maps rows to Session and ChatConversation objects by column name. Writes build
 * ContentValues and call replace, so a row whose key conflicts is overwritten instead of added
 * twice. Reads open a cursor, map each row with sessionFromCursor or chatConversationFromCursor,
 * and close the cursor before returning. Every insert also writes an entryFrom column taken from
 * UtterApp.isDefaultUserType, and that same flag decides whether sessions are looked up by student
 * or by tutor.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.util.StringUtils;

import java.util.ArrayList;

public class SessionDao extends DbAccess {
    private static final String TAG = SessionDao.class.getSimpleName();

    public ArrayList<Session> querySessionsByUser(String id) {
        ArrayList<Session> sessions = new ArrayList<>();

        // The app-wide user type picks the column to match. When isDefaultUserType is true the id
        // is compared with student_id, otherwise with tutor_id.
        String user = UtterApp.isDefaultUserType ? "where session.student_id = ? "
                : "where session.tutor_id = ? ";

        // Sorting by sessionStartTime in descending order puts the newest session first.
        String query = "select session.* from session " + user + "Order by session.sessionStartTime DESC;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    sessions.add(sessionFromCursor(cursor));
                } while (cursor.moveToNext());
                cursor.close();
                return sessions;
            } else {
                cursor.close();
            }
        }
        // A null cursor or an empty result ends here, so callers get null, not an empty list, when
        // the user has no sessions.
        return null;
    }

    /**
     * Matches on session_id, not on the _id row key. Only the first matching row is mapped, and
     * null means no session has that id.
     */
    public Session querySession(long id) {
        Session session = null;
        Cursor cursor = db.rawQuery(
                "select session.* "
                        + " from session where session.session_id = " + (id) + " ;",
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                session = sessionFromCursor(cursor);
                cursor.close();
            } else {
                cursor.close();

            }
        }

        return session;
    }

    /**
     * Deletes by session_id. SQLiteDatabase.delete returns the number of rows removed, so this
     * also yields true when that number is zero.
     */
    public boolean deleteSession(long id) {
        return db.delete("session", "session_id=?", new String[]{String.valueOf(id)}) != -1;
    }

    /**
     * Column lookups by name throw if a column is missing from the row.
     */
    private Session sessionFromCursor(Cursor cursor) {
        // isActive is stored as text by insertSession. Boolean.parseBoolean turns "true" in any
        // case into true, and anything else, including null or a numeric 0, into false.
        Session session = new Session(cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("session_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getFloat(cursor.getColumnIndex("ratingForSession")),
                cursor.getInt(cursor.getColumnIndex("ratingByTutor")),
                cursor.getInt(cursor.getColumnIndex("ratingByStudent")),
                cursor.getLong(cursor.getColumnIndex("sessionStartTime")),
                cursor.getLong(cursor.getColumnIndex("sessionEndTime")),
                cursor.getString(cursor.getColumnIndex("tutor_id")),
                cursor.getString(cursor.getColumnIndex("student_id")),
                cursor.getString(cursor.getColumnIndex("trendName")),
                cursor.getString(cursor.getColumnIndex("tutorName")),
                cursor.getString(cursor.getColumnIndex("studentName")),
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isActive"))),
                cursor.getInt(cursor.getColumnIndex("trendId")));
        return session;
    }

    /**
     * Returns the row id from replace, or -1 if the write failed; SessionStore caches the session
     * only on a value other than -1.
     */
    public long insertSession(Session session) {
        ContentValues values = new ContentValues();
        // _id goes into the values only when it is positive. A new session with id 0 leaves the
        // column to the table, while a known id makes replace overwrite that exact row.
        if (session.getId() > 0) {
            values.put("_id", session.getId());
        }
        values.put("session_id", session.getSessionId());
        values.put("name", session.getName());
        values.put("ratingForSession", session.getRatingForSession());
        values.put("ratingByTutor", session.getRatingByTutor());
        values.put("ratingByStudent", session.getRatingByStudent());
        values.put("sessionStartTime", session.getSessionStartTime());
        values.put("sessionEndTime", session.getSessionEndTime());
        values.put("tutor_id", session.getTutorId());
        values.put("student_id", session.getStudentId());
        values.put("tutorName", session.getTutorName());
        values.put("studentName", session.getStudentName());
        values.put("trendName", session.getTrendName());
        // Written as the strings "true" or "false". The isActive='true' filter in
        // deactivateActiveSessions and the parse in sessionFromCursor both depend on this text
        // form.
        values.put("isActive", session.isActive() ? "true" : "false");
        // Tags the row with the user type that wrote it; the same flag is written for chat rows in
        // toContentValues.
        values.put("entryFrom", UtterApp.isDefaultUserType);
        values.put("trendId", session.getTrendId());

        return db.replace("session", null, values);
    }

    /**
     * Collects every row whose isActive text is 'true' and clears the flag one row at a time by
     * _id. It returns the session_id values of rows whose update did not report -1, or an empty
     * list when none were active.
     */
    public ArrayList<Long> deactivateActiveSessions() {
        ArrayList<Long> deactivatedSessions = new ArrayList<>();

        ContentValues values = new ContentValues();
        // A boolean is bound as a number, so after the update the row no longer matches
        // isActive='true' and sessionFromCursor reads it as false.
        values.put("isActive", false);

        // This is a distinct query over only _id and session_id, which is all the loop needs to
        // address each row and report it.
        Cursor cursor = db.query(true, "session", new String[]{"_id", "session_id"}, "isActive='true'", null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long sessionId = cursor.getLong(cursor.getColumnIndex("session_id"));

                    // Each row is updated by its own _id while the cursor is still open. For
                    // example, two active rows give two updates and, if neither returns -1, a list
                    // of their two session_id values.
                    if (db.update("session", null, values, "_id=" + id) != -1) {
                        deactivatedSessions.add(sessionId);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return deactivatedSessions;
    }

    /**
     * All chat rows for the session come back in table order, since there is no ORDER BY. As with
     * querySessionsByUser, an empty result gives null.
     */
    public ArrayList<ChatConversation> queryChatConversations(long id) {
        ArrayList<ChatConversation> chatConversations = new ArrayList<>();

        Cursor cursor = db.rawQuery(
                "select * from chat_conversation where  chat_conversation.session_id=" + id + " ;",
                null
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    chatConversations.add(chatConversationFromCursor(cursor));
                } while (cursor.moveToNext());
                cursor.close();
                return chatConversations;
            } else {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes the message with replace, then decides which id to hand back.
     */
    public long insertChatConversation(ChatConversation chatConversation, boolean generateLongKey) {
        ContentValues values = toContentValues(chatConversation);
        // replace returns the written row's id, or -1, and the generateLongKey branch uses it to
        // address the same row.
        long id = db.replace("chat_conversation", null, values);

        if (!generateLongKey) { //simply return the msgId
            return chatConversation.getMsgId();
        }

        values = new ContentValues();
        //generate a new message id and store it on the inserted row
        long uniqueMsgId = StringUtils.nextUniqueId();
        values.put("msg_id", uniqueMsgId);
        // Only msg_id is changed, on the row just written, so the other columns stay as
        // toContentValues set them.
        db.update("chat_conversation", null, values, "_id=" + id);

        return uniqueMsgId;
    }

    /**
     * Overwrites every column from toContentValues, msg_id included, on rows that match both the
     * session id and the old msgId. It returns the number of rows updated.
     */
    public long updateChatConversation(ChatConversation chatConversation, long id, long msgId) {
        ContentValues values = toContentValues(chatConversation);

        return db.update("chat_conversation", null, values, "session_id" +
                "=" + id + " AND " + "msg_id" + "=" + msgId);
    }

    /**
     * Only the text, the action string and the correct or incorrect status change, and the rest of
     * the row is kept. It returns the number of rows updated.
     */
    public long updateChatConversationResult(String chatText, String updateAction, int correctIncorrectStatus, long id, long msgId) {
        ContentValues values = new ContentValues();
        values.put("updateActionString", updateAction);
        values.put("correctIncorrectStatus", correctIncorrectStatus);
        values.put("chat_text", chatText);

        return db.update("chat_conversation", null, values, "session_id" +
                "=" + id + " AND " + "msg_id" + "=" + msgId);
    }

    /**
     * Builds the column values shared by insertChatConversation and updateChatConversation, with
     * _id included only when it is positive.
     */
    private ContentValues toContentValues(ChatConversation chatConversation) {
        ContentValues values = new ContentValues();

        if (chatConversation.getId() > 0) {
            values.put("_id", chatConversation.getId());
        }

        values.put("session_id", chatConversation.getSessionId());
        values.put("timestamp", chatConversation.getTimestamp());
        values.put("chatFrom", chatConversation.getChatFrom());
        values.put("fromId", chatConversation.getFromId());
        values.put("toId", chatConversation.getToId());
        values.put("type", chatConversation.getType());
        values.put("updateActionString", chatConversation.getUpdateActionString());
        values.put("msg_id", chatConversation.getMsgId());
        values.put("chat_text", chatConversation.getText());

        String mediaPath = chatConversation.getMediaPath();
        // A null or empty path is left out. On update the stored mediaPath is kept, while on
        // replace the column gets the table default because the old row is removed first.
        if (!StringUtils.isNullOrEmpty(mediaPath)) {
            values.put("mediaPath", mediaPath);
        }

        values.put("correctIncorrectStatus", chatConversation.getCorrectIncorrectStatus());
        values.put("entryFrom", UtterApp.isDefaultUserType);
        values.put("mediaResourceId", chatConversation.getMediaResourceId());
        values.put("mediaResourcePath", chatConversation.getMediaResourcePath());
        values.put("mediaStatus", chatConversation.getMediaStatus());
        values.put("status", chatConversation.getStatus());

        return values;
    }

    /**
     * Returns the open cursor without reading it. The caller owns it, must close it, and can map
     * each row with chatConversationFromCursor or SessionStore.readChatConversation.
     */
    public Cursor queryChatCursor(long id) {
        Cursor cursor = db.rawQuery(
                "select * from chat_conversation where  chat_conversation.session_id=" + id + " ;",
                null
        );

        if (cursor == null) {
            return null;
        } else {
            return cursor;
        }
    }

    /**
     * Maps only the row the cursor points at now, and neither moves nor closes the cursor. That
     * lets both the loops here and outside callers walking a cursor from queryChatCursor use it.
     */
    public ChatConversation chatConversationFromCursor(Cursor cursor) {
        ChatConversation chatConversation = new ChatConversation(cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("session_id")),
                cursor.getLong(cursor.getColumnIndex("timestamp")),
                cursor.getLong(cursor.getColumnIndex("msg_id")),
                cursor.getInt(cursor.getColumnIndex("chatFrom")),
                cursor.getString(cursor.getColumnIndex("fromId")),
                cursor.getString(cursor.getColumnIndex("toId")),
                cursor.getInt(cursor.getColumnIndex("type")),
                cursor.getInt(cursor.getColumnIndex("correctIncorrectStatus")),
                cursor.getString(cursor.getColumnIndex("updateActionString")),
                cursor.getString(cursor.getColumnIndex("chat_text")),
                cursor.getString(cursor.getColumnIndex("mediaPath")),
                cursor.getLong(cursor.getColumnIndex("mediaResourceId")),
                cursor.getString(cursor.getColumnIndex("mediaResourcePath")),
                cursor.getInt(cursor.getColumnIndex("status")),
                cursor.getInt(cursor.getColumnIndex("mediaStatus")));
        return chatConversation;
    }

    /**
     * Looks up one message by session id and msg id. The first row wins if several match, and null
     * means there is no match.
     */
    public ChatConversation queryChatConversation(long id, long msgId) {
        ChatConversation chatConversation = null;

        Cursor cursor = db.query(true,
                "chat_conversation", //table
                null, // projection
                "session_id" + "=" + id + " AND " + "msg_id" + "=" + msgId, //selection
                null, //selection args
                null, //groupby
                null, //having
                null, //orderby
                null //limit
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                chatConversation = chatConversationFromCursor(cursor);
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return chatConversation;
    }

    /**
     * columnName must name a real chat_conversation column because it becomes part of the SQL
     * text, while value is bound as a parameter. msg_id must match too, and the result is the
     * first match or null.
     */
    public ChatConversation queryChatConversationByColumn(String columnName, String value, long msgId) {
        ChatConversation chatConversation = null;

        Cursor cursor = db.query(true, "chat_conversation", null, columnName + " = ? AND " + "msg_id" + " = " + msgId, new String[]{String.valueOf(value)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                chatConversation = chatConversationFromCursor(cursor);
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return chatConversation;
    }
}

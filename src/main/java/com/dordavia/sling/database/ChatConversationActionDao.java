/*
 * Appends one chat conversation action per call to the chat_conversation_action table.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.model.ChatConversationAction;

public class ChatConversationActionDao extends DbAccess {


    /**
     * Copies the action's fields into columns, inserts a new row and returns insert's result.
     * entryFrom is not taken from the action but from the static UtterApp.isDefaultUserType at the
     * time of the call, so the same action saved under a different app state gets a different
     * value.
     */
    public long insertChatConversationAction(ChatConversationAction chatConversationAction, boolean isCrashAction) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("session_id", chatConversationAction.getSessionId());
        contentValues.put("action", chatConversationAction.getAction());
        contentValues.put("timestamp", chatConversationAction.getTimestamp());
        contentValues.put("wrongWord", chatConversationAction.getWrongWord());
        contentValues.put("stringExtra", chatConversationAction.getStringExtra());
        contentValues.put("longExtra", chatConversationAction.getLongExtra());
        contentValues.put("entryFrom", UtterApp.isDefaultUserType);
        contentValues.put("fromId", chatConversationAction.getFromId());
        contentValues.put("toId", chatConversationAction.getToId());
        return database.insert("chat_conversation_action", null, contentValues);
    }
}

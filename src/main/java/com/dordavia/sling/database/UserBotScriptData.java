/*
 * Stores one row per user-and-script pair in the user_bot_script table, holding a session id,
 * topic, progress status, start and completion times and two text fields. save and markStarted
 * both upsert. Each calls getSessionId and, when it returns -1, inserts a new row with a fresh id
 * from StringUtils.nextUniqueId; otherwise it updates the row matched by userName and scriptName.
 * markCompleted only updates, and delete clears the bot's conversations before removing the row.
 * The CREATE TABLE statement appears only in save, and every other method assumes the table
 * already exists.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.UserBotScript;
import com.dordavia.sling.util.StringUtils;

public class UserBotScriptData extends  DbAccess{

    public void save(UserBotScript userBotScript) {
        // IF NOT EXISTS lets save run this on every call without failing once the table is there.
        db.execSql("CREATE TABLE IF NOT EXISTS user_bot_script ( _id integer primary key autoincrement " +
                " , sessionId INTEGER " +
                " , userName TEXT " +
                " , scriptName TEXT " +
                " , topicId INTEGER " +
                " , progressStatus INTEGER " +
                " , botStartedTimeStamp INTEGER " +
                " , botCompletionTimeStamp INTEGER " +
                " , resetsCount INTEGER " +
                " , resumableBubbles TEXT " +
                " , filesDownloaded TEXT " +
                ");");

        // These columns are written on both insert and update; resetsCount is never set in this
        // class.
        ContentValues values = new ContentValues();
        values.put("userName", userBotScript.getUsername());
        values.put("scriptName", userBotScript.getScriptName());
        values.put("topicId", userBotScript.getTopicId());
        values.put("progressStatus", userBotScript.getProgressStatus());
        values.put("botCompletionTimeStamp",userBotScript.getBotCompletionTimeStamp());
        values.put("resumableBubbles", userBotScript.getResumableBubbles());
        values.put("filesDownloaded", userBotScript.getFilesDownloaded());


        // -1 means no row matched; a session id that is found is left as it is by the update
        // below.
        long sessionId = getSessionId(userBotScript);
        if (sessionId == -1) {
            long nextSessionId = StringUtils.nextUniqueId();
            values.put("sessionId", nextSessionId);
            // The start time comes from the clock only when the row is first inserted. On later
            // saves, sessionId and botStartedTimeStamp are absent from values, so the update keeps
            // the stored ones.
            values.put("botStartedTimeStamp", System.currentTimeMillis());
            db.insert("user_bot_script", null, values);
        } else {
            // Same key as getSessionId, so the row found there is the one updated here.
            String where = "userName=? and scriptName=? ";
            String[] args = {userBotScript.getUsername(), userBotScript.getScriptName()};

            db.update("user_bot_script", values, where, args);
        }


    }

    /**
     * Returns the sessionId of the first row for the object's userName and scriptName, or -1 when
     * the cursor is null or empty; save and markStarted read -1 as "insert needed".
     */
    public long getSessionId(UserBotScript userBotScript) {
        long id = -1;
        String[] columns = new String[]{"sessionId"};
        String where = "userName=? and scriptName=? ";
        String[] args = {userBotScript.getUsername(), userBotScript.getScriptName()};

        Cursor cursor = db.query(true, "user_bot_script", columns, where, args, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("sessionId"));
            }
            cursor.close();
        }

        return id;
    }

    /**
     * Reads every column of the first matching row and hands the positioned cursor to
     * UserBotScript's constructor; returns null when nothing matches.
     */
    public UserBotScript getBotScript(String username, String scriptName) {
        UserBotScript userBotScript = null;
        String[] columns = null;
        String where = "userName=? and scriptName=? ";
        String[] args = {username, scriptName};

        Cursor cursor = db.query(true, "user_bot_script", columns, where, args, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userBotScript = new UserBotScript(cursor);
            }
            cursor.close();
        }

        return userBotScript;
    }

    /**
     * Update only, so nothing is written when no row exists yet. progressStatus is set to 3
     * whatever the object holds, while filesDownloaded, sessionId and botStartedTimeStamp keep
     * their stored values.
     */
    public void markCompleted(UserBotScript userBotScript) {
        String where = "userName=? and scriptName=? ";
        String[] args = {userBotScript.getUsername(), userBotScript.getScriptName()};
        ContentValues values = new ContentValues();
        values.put("userName", userBotScript.getUsername());
        values.put("scriptName", userBotScript.getScriptName());
        values.put("topicId", userBotScript.getTopicId());
        values.put("progressStatus", 3);
        values.put("botCompletionTimeStamp", userBotScript.getBotCompletionTimeStamp());
        values.put("resumableBubbles", userBotScript.getResumableBubbles());

        db.update("user_bot_script", values, where, args);
    }

    /**
     * The conversations are removed through BotChatConversationStore before the script row itself
     * is deleted.
     */
    public void delete(UserBotScript userBotScript) {
        BotChatConversationStore.getInstance().deleteConversations(userBotScript);

        String where = "userName=? and scriptName=? ";
        String[] args = {userBotScript.getUsername(), userBotScript.getScriptName()};
        db.delete("user_bot_script", where, args);
    }

    /**
     * Works like save but sets progressStatus to 1 and takes botStartedTimeStamp from the object
     * rather than the clock. An insert gets a fresh session id, and an update keeps the stored
     * one.
     */
    public void markStarted(UserBotScript userBotScript) {
        String where = "userName=? and scriptName=? ";
        String[] args = {userBotScript.getUsername(), userBotScript.getScriptName()};
        ContentValues values = new ContentValues();
        values.put("userName", userBotScript.getUsername());
        values.put("scriptName", userBotScript.getScriptName());
        values.put("topicId", userBotScript.getTopicId());
        values.put("progressStatus", 1);
        values.put("botStartedTimeStamp", userBotScript.getBotStartedTimeStamp());
        values.put("resumableBubbles", userBotScript.getResumableBubbles());

        long sessionId = getSessionId(userBotScript);
        if (sessionId == -1) {
            long nextSessionId = StringUtils.nextUniqueId();
            values.put("sessionId", nextSessionId);
            db.insert("user_bot_script", null, values);
        } else {
            db.update("user_bot_script", values, where, args);
        }
    }

    /**
     * Returns true when the user has at least one row whose topicId differs from the given one,
     * and false when the cursor is null. The int is bound as text, so topicId 5 becomes "5".
     */
    public boolean hasOtherTopics(String username,int topicId){
        boolean res = false;

        String where = "userName=? and topicId!=? ";
        String[] args = {username, ""+topicId};

        Cursor cursor = db.query(false, "user_bot_script", null, where, args, null, null, null, null);
        if(cursor!=null){
            int size = cursor.getCount();
            cursor.close();

            if(size>0){
                res = true;
            }
        }


        return res;
    }

    /**
     * Counts the user's rows in other topics whose botStartedTimeStamp is not 0. By SQL comparison
     * rules a NULL timestamp also fails the != test and is not counted.
     */
    public int countStartedTopics(String username,int topicId){
        int count = 0;

        String where = "userName=? and topicId!=? and botStartedTimeStamp!=?" ;
        String[] args = {username, ""+topicId, "0"};

        Cursor cursor = db.query(false, "user_bot_script", null, where, args, null, null, null, null);
        if(cursor!=null){
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * The same count as countStartedTopics, but on botCompletionTimeStamp, giving other-topic rows
     * with a non-zero completion time.
     */
    public int countCompletedTopics(String username,int topicId){
        int count = 0;

        String where = "userName=? and topicId!=? and botCompletionTimeStamp!=?" ;
        String[] args = {username, ""+topicId, "0"};

        Cursor cursor = db.query(false, "user_bot_script", null, where, args, null, null, null, null);
        if(cursor!=null){
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }


}

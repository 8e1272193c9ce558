/*
 * Per-user progress record for one bot script, filled either from live session state or from a
 * database row through a Cursor. The live constructor flattens the conversation list into
 * "id-fileId" pairs and the downloaded-file set into a comma-joined string, and stamps the
 * completion time when the status is 3. The Cursor constructor reads these strings back unchanged
 * and leaves botScriptScores null.
 */
package com.dordavia.sling.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class UserBotScript {

    private long sessionId;
    private String userName;
    private int topicId;
    /**
     * Defaults to 1 for the no-arg and three-argument constructors; the other two overwrite it.
     */
    private int progressStatus = 1;
    private String scriptName;
    private String resumableBubbles;
    private String filesDownloaded;
    private BotScriptScores botScriptScores;
    private long botStartedTimeStamp;
    private long botCompletionTimeStamp;

    public UserBotScript() {
    }

    /**
     * sessionId and botStartedTimeStamp stay 0 here unless set through their setters.
     */
    public UserBotScript(String userName, String scriptName, int topicId, int progressStatus, BotScriptScores botScriptScores,
                         ArrayList<BotChatConversation> bubbleId, HashSet<String> filesDownloaded, int walkthroughBotCounter) {
        this.userName = userName;
        this.scriptName = scriptName;
        this.topicId = topicId;
        this.progressStatus = progressStatus;
        this.botScriptScores = botScriptScores;
        // progress status 3 marks a finished bot
        if ((progressStatus == 3)) {
            // The time is taken when the object is built, not when the status was reached; other
            // statuses leave it 0.
            this.botCompletionTimeStamp = System.currentTimeMillis();
        }
        // A null list leaves resumableBubbles null, whereas an empty list gives the empty string.
        if (bubbleId != null) {
            resumableBubbles = getResumableBubblesFromArray(bubbleId);
        }
        if (filesDownloaded != null) {
            this.filesDownloaded = getFilesDownloadedFromArray(filesDownloaded);
        }
    }

    public UserBotScript(String userName, String scriptName, int topicId) {
        this.userName = userName;
        this.scriptName = scriptName;
        this.topicId = topicId;
    }

    /**
     * Reads the row the cursor is currently on. Each of the nine named columns must exist, since
     * getColumnIndex returns -1 for a missing one.
     */
    public UserBotScript(Cursor cursor) {
        this.sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));
        this.userName = cursor.getString(cursor.getColumnIndex("userName"));
        this.scriptName = cursor.getString(cursor.getColumnIndex("scriptName"));
        this.topicId = cursor.getInt(cursor.getColumnIndex("topicId"));
        this.progressStatus = cursor.getInt(cursor.getColumnIndex("progressStatus"));
        this.botStartedTimeStamp = cursor.getLong(cursor.getColumnIndex("botStartedTimeStamp"));
        this.botCompletionTimeStamp = cursor.getLong(cursor.getColumnIndex("botCompletionTimeStamp"));
        this.resumableBubbles = cursor.getString(cursor.getColumnIndex("resumableBubbles"));
        this.filesDownloaded = cursor.getString(cursor.getColumnIndex("filesDownloaded"));
    }

    public String getUsername() {
        return userName;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public BotScriptScores getBotScriptScores() {
        return botScriptScores;
    }

    public long getBotCompletionTimeStamp() {
        return botCompletionTimeStamp;
    }

    public int getTopicId() {
        return topicId;
    }

    public long getBotStartedTimeStamp() {
        return botStartedTimeStamp;
    }

    public void setBotStartedTimeStamp(long botStartedTimeStamp) {
        this.botStartedTimeStamp = botStartedTimeStamp;
    }

    public void setBotCompletionTimeStamp(long botCompletionTimeStamp) {
        this.botCompletionTimeStamp = botCompletionTimeStamp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getResumableBubbles() {
        return resumableBubbles;
    }

    public void setResumableBubbles(String resumableBubbles) {
        this.resumableBubbles = resumableBubbles;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getFilesDownloaded() {
        return filesDownloaded;
    }

    /**
     * Joins each conversation as id, hyphen, file id, with commas only between entries. For
     * example, ids 5 and 6 with file ids 1 and 2 give "5-1,6-2", and an empty list gives "".
     */
    public String getResumableBubblesFromArray(ArrayList<BotChatConversation> chatConversations) {
        String stringArrayList = "";
        for (int i = 0; i < chatConversations.size(); i++) {
            BotChatConversation botChatConversation = chatConversations.get(i);
            stringArrayList += String.valueOf(botChatConversation.getId()) + "-" + botChatConversation.getFileId();
            if (i < chatConversations.size() - 1) {
                stringArrayList += ",";
            }
        }
        return stringArrayList;
    }


    /**
     * Entries follow the HashSet's iteration order, which need not match insertion order, and an
     * empty set gives "".
     */
    public String getFilesDownloadedFromArray(HashSet<String> filesDownloadedHashSet) {
        String stringArrayList = "";
        ArrayList<Object> files = new ArrayList<>(Arrays.asList(filesDownloadedHashSet.toArray()));
        if (!files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                stringArrayList += files.get(i);
                if (i < files.size()) {
                    stringArrayList += ",";
                }
            }
        }
        return stringArrayList;
    }
}

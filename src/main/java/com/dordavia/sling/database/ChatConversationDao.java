/*
 * Stores and loads the chat bubbles of a bot script session in bot_chat_conversation. A save
 * replaces the whole session: it deletes the old bubbles, saves the script through BotScriptStore,
 * looks up its session id, writes the score row through BotScriptScoresManager, then inserts each
 * bubble under that id. Reading returns every bubble stored for a session id.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.UserBotScript;
import com.dordavia.sling.util.StringUtils;

import java.util.ArrayList;

public class ChatConversationDao extends DbAccess{

    public void saveConversations(ArrayList<BotChatConversation> conversations, UserBotScript userBotScript){
        // Deleting first means re-saving a session replaces its bubbles instead of adding
        // duplicates.
        deleteConversations(userBotScript);

        BotScriptStore.getInstance().saveBotScript(userBotScript);
        // The session id keys both the score row and each bubble row, so it must be fetched
        // before either is written.
        long sessionId = BotScriptStore.getInstance().getSessionId(userBotScript);

        BotScriptScoresManager.getInstance().saveScores(sessionId, userBotScript.getBotScriptScores());

        // One ContentValues is reused for every row and cleared after each insert, so optional
        // keys such as audioDownloadState and tag, set only when non-null, never carry over from
        // the previous bubble.
        ContentValues values = new ContentValues();
        for(BotChatConversation conversation : conversations){
            // Bubbles without a file id are skipped and never stored.
            if(!StringUtils.isNullOrEmpty(conversation.getFileId())) {
                values.put("id", conversation.getId());
                values.put("text", conversation.getText());
                values.put("bubbleFrom", conversation.getFrom());
                values.put("fileId", conversation.getFileId());
                values.put("sessionId", sessionId);
                values.put("timeStamp", conversation.getTimeStamp());

                // Enums are stored by ordinal, so reordering their constants changes what saved
                // rows mean. Response type must be non-null here, while a null answer type is
                // written as 0.
                values.put("responseType", conversation.getResponseType().ordinal());
                values.put("score", conversation.getScore());
                values.put("mediaUrl", conversation.getMediaUrl());
                values.put("nextBubbleId", conversation.getNextBotChatConversationId());
                values.put("nextFileName", conversation.getNextFileName());
                values.put("answerType", conversation.getAnswerType() != null ? conversation.getAnswerType().ordinal() : 0);
                values.put("isEntryPointForNewBot", conversation.isEntryPointForNewBot() ? 1 : 0);
                values.put("isEntryPointForNewTest", conversation.isEntryPointForNewTest() ? 1 : 0);
                if (conversation.getMediaDownloadState() != null) {
                    values.put("audioDownloadState", conversation.getMediaDownloadState().ordinal());
                }
                if (conversation.getTag() != null) {
                    values.put("tag", conversation.getTag());
                }
                values.put("thumbnail", conversation.getThumbnail());
                values.put("youtubeID", conversation.getYoutubeID());
                values.put("isTranslationDisabled",conversation.isTranslationDisabled());

                db.insert("bot_chat_conversation", null, values);

                values.clear();
            }
        }
    }

    /**
     * Returns an empty list rather than null when the session has no bubbles; no sort order is
     * requested.
     */
    public ArrayList<BotChatConversation> getConversations(long sessionId){
        Cursor cursor = db.query(true, "bot_chat_conversation", null, "sessionId=?", new String[]{String.valueOf(sessionId)}
                , null, null, null, null);

        ArrayList<BotChatConversation> conversations = new ArrayList<>();
        if(cursor!=null){
            if(cursor.moveToFirst()) {
                do {
                    conversations.add(new BotChatConversation(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return conversations;
    }

    /**
     * Removes bubbles only; the session's score row is left in place.
     */
    public void deleteConversations(UserBotScript userBotScript){
        long sessionId = BotScriptStore.getInstance().getSessionId(userBotScript);

        db.delete("bot_chat_conversation", "sessionId=?",new String[]{String.valueOf(sessionId)});
    }

}

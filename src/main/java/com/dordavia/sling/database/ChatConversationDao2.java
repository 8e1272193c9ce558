/*
 * Reads chat_conversation rows from the shared MasterDatabase to build per-session report figures
 * and to load rows as ChatConversation objects. The count methods each run one count query
 * filtered by session_id and a type or correctIncorrectStatus value, and return 0 when no cursor
 * or row comes back. The word reports parse each row's updateActionString JSON into a Conversation
 * with JsonUtil and add up list sizes or corrected spans, and a parse failure stops the scan.
 * countAudioDuration opens each row's mediaPath with MediaMetadataRetriever. countAudioDuration
 * and countWords treat a session id of -1 as every session of the current user, joining the
 * session table on student_id.
 */
package com.dordavia.sling.database;

import com.common.framework.logging.Logger;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaMetadataRetriever;

import com.dordavia.sling.database2.MasterDatabase;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.Conversation;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;

public class ChatConversationDao2 {
    /**
     * Database handle taken from MasterDatabase's singleton when the DAO is created; every query
     * in this class goes through it.
     */
    protected MasterDatabase database = MasterDatabase.getInstance();

    /**
     * Counts the session's rows with a nonzero msg_id and a type other than 5; sessionId is a
     * long, so the concatenated SQL always holds a plain number.
     */
    public int countMessages(long sessionId){
        int messageCount=0;
        String conversationtextCountQuery = "select count(_id) from chat_conversation where msg_id!=0 and type!=5"
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtextCountQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                    messageCount= cursor.getInt(0);
            }
            cursor.close();
        }
        return messageCount;
    }

    /**
     * Counts the session's type-1 rows; countType2, countType3 and countType4 repeat this pattern
     * for their own type values, each returning 0 when the cursor is null or empty.
     */
    public int countType1(long sessionId){
        int type1Count=0;
        String conversationtext1CountQuery = "select count(_id) from chat_conversation where type=" + 1
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtext1CountQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                type1Count= cursor.getInt(0);
            }
            cursor.close();
        }
        return type1Count;
    }

    public int countType3(long sessionId){
        int type3Count=0;
        String conversationtext3CountQuery = "select count(_id) from chat_conversation where type =" + 3
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtext3CountQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                type3Count= cursor.getInt(0);
            }
            cursor.close();
        }
        return type3Count;
    }

    public int countType4(long sessionId){
        int type4Count=0;
        String conversationtext4CountQuery = "select count(_id) from chat_conversation where type =" + 4
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtext4CountQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                type4Count= cursor.getInt(0);
            }
            cursor.close();
        }
        return type4Count;
    }

    public int countType2(long sessionId){
        int type2Count=0;
        String conversationtext2CountQuery = "select count(_id) from chat_conversation where type=" + 2
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtext2CountQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                type2Count= cursor.getInt(0);
            }
            cursor.close();
        }
        return type2Count;
    }

    /**
     * Counts rows whose correctIncorrectStatus is 1 or 4; these rows are also counted by
     * countCorrectionStatusAny, and the status-4 rows alone by countCorrectionStatusFour.
     */
    public int countCorrectionStatusOneOrFour(long sessionId){
        int correctionStatusOneCount=0;
        String conversationtextStatus1Query = "select count(_id) from chat_conversation where (correctIncorrectStatus =" + 1
                + " or correctIncorrectStatus =" + 4 + " ) and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtextStatus1Query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                correctionStatusOneCount= cursor.getInt(0);
            }
            cursor.close();
        }
        return correctionStatusOneCount;
    }

    public int countCorrectionStatusTwo(long sessionId){
        int correctionStatusTwoCount=0;
        String conversationtextStatus2Query = "select count(_id) from chat_conversation where correctIncorrectStatus =" + 2
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(conversationtextStatus2Query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                correctionStatusTwoCount= cursor.getInt(0);
            }
            cursor.close();
        }
        return correctionStatusTwoCount;
    }

    /**
     * A row holds one status value, so this count equals countCorrectionStatusOneOrFour plus
     * countCorrectionStatusTwo for the same session; for example 3 rows at status 1, 2 at status 4
     * and 1 at status 2 give 5 + 1 = 6.
     */
    public int countCorrectionStatusAny(long sessionId){
        int anyCorrectionStatusCount=0;
        String anyCorrectionStatusQuery = "select count(_id) from chat_conversation where (correctIncorrectStatus =" + 1
                + " or correctIncorrectStatus =" + 4 + " or correctIncorrectStatus =" + 2  + ") and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(anyCorrectionStatusQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                anyCorrectionStatusCount= cursor.getInt(0);
            }
            cursor.close();
        }
        return anyCorrectionStatusCount;
    }

    /**
     * Adds up the size of the parsed sentence's words list over every row with a non-empty
     * updateActionString; rows whose sentence or words list is null add nothing, so two rows
     * holding 2 and 3 words give 5.
     */
    public int countCorrectedWords(long sessionId){
       int correctedWordCounts=0;
        String updateActionQuery = "select updateActionString from chat_conversation where updateActionString!=\"\""
                + " and session_id=" + sessionId;
        Cursor correctedWordsCursor = database.rawQuery(updateActionQuery, null);
        if (correctedWordsCursor != null) {
            if (correctedWordsCursor.moveToFirst()) {
                do {
                 String correctedString=correctedWordsCursor.getString(0);
                    try {
                        Conversation tempConversation =JsonUtil.fromJson(correctedString, Conversation.class);
                        if(tempConversation.getSentence()!=null && tempConversation.getSentence().getWords()!=null)
                        {
                            correctedWordCounts=correctedWordCounts+ tempConversation.getSentence().getWords().size();
                        }

                    } catch (JsonSyntaxException e) {
                        Logger.log(6,"Exception while parsing string for word correction report"+e.getMessage());
                        // The break ends the scan, so the returned sum covers only the rows read
                        // before the malformed one.
                        break;
                    }
                } while (correctedWordsCursor.moveToNext());
            }

            correctedWordsCursor.close();
        }
        return correctedWordCounts;
    }

    public int countCorrectionStatusFour(long sessionId){

        int incorrectWordCount=0;
        String correctionFourStatusQuery = "select count(_id) from chat_conversation where correctIncorrectStatus =" + 4
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(correctionFourStatusQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                incorrectWordCount= cursor.getInt(0);
            }
            cursor.close();
        }
        return incorrectWordCount;
    }

    /**
     * Same scan as countCorrectedWords, but adds up the sizes of each parsed sentence's
     * translation list instead of its words list.
     */
    public int countTranslatedWords(long sessionId){
        int incorrectWordCount=0;
        String translatedSessionsQuery = "select updateActionString from chat_conversation where updateActionString!=\"\""
                + " and session_id=" + sessionId;
        Cursor cursor = database.rawQuery(translatedSessionsQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String translatedContent=cursor.getString(0);

                    try {
                        Conversation translatedConversation=JsonUtil.fromJson(translatedContent, Conversation.class);
                        if(translatedConversation.getSentence()!=null && translatedConversation.getSentence().getTranslation()!=null){
                            incorrectWordCount+=translatedConversation.getSentence().getTranslation().size();
                        }
                    } catch (JsonSyntaxException e) {
                        Logger.log(6,"Exception while parsing "+ translatedContent+" for word correction report"+e.getMessage());
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return incorrectWordCount;
    }

    /**
     * Collects chat_text from the session's rows with type 6 and correctIncorrectStatus 3, in
     * cursor order; returns an empty list, not null, when nothing matches.
     */
    public ArrayList<String> getChatTexts(long sessionId) {
        ArrayList<String> chatTextList=new ArrayList<>();
        Cursor cursor = database.queryRows(false, "chat_conversation", new String[] {"chat_text"}, "session_id= ? and type = ? and correctIncorrectStatus = ?", new String[] {sessionId + "", "6", "3"}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    chatTextList.add(cursor.getString(cursor.getColumnIndex("chat_text")));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return chatTextList;

    }

    /**
     * Loads full rows matching status, chatFrom and session; the null projection selects every
     * column, which toChatConversation needs.
     */
    public ArrayList<ChatConversation> getConversationsByStatus(long sessionId, int status, int chatFrom) {

        ArrayList<ChatConversation> pendingConversations = new ArrayList<ChatConversation>();

        Cursor cursor = database.queryRows(false, "chat_conversation", null, "status = ? and chatFrom= ? and session_id= ?", new String[] { status + "", chatFrom + "", sessionId + "" }, null, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    ChatConversation chatConversation = toChatConversation(cursor);
                    pendingConversations.add(chatConversation);

                } while (cursor.moveToNext());

                cursor.close();

            } else {
                cursor.close();
                // Callers get null rather than an empty list when no row matches or no cursor
                // comes back, so they must check the result for null.
                pendingConversations = null;
            }
        } else
            pendingConversations = null;

        return pendingConversations;

    }

    /**
     * Like getConversationsByStatus with chatFrom fixed at 2, but keeps only rows that carry an
     * updateActionString or whose correctIncorrectStatus is not 3; it also returns null instead of
     * an empty list.
     */
    public ArrayList<ChatConversation> getPendingConversations(long sessionId, int status) {
        ArrayList<ChatConversation> pendingConversations = new ArrayList<ChatConversation>();

        Cursor cursor = database.queryRows(false, "chat_conversation", null, "status = ? and chatFrom= ? and session_id= ? " +
                "and (updateActionString!=\"\" or correctIncorrectStatus !=3)",
                new String[] {status + "", 2 + "", sessionId + ""}, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ChatConversation chatConversation = toChatConversation(cursor);
                    pendingConversations.add(chatConversation);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
                pendingConversations = null;
            }
        } else
            pendingConversations = null;
        return pendingConversations;
    }

    /**
     * Adds up the audio durations of the media files behind chatFrom-2 rows, converting each
     * millisecond duration with DateUtils.durationFromMillis before adding it.
     */
    public int countAudioDuration(long sessionId) {

        int duration = 0;

        Cursor cursor;
        // A session id of -1 widens the scope to every session of the current user: session is
        // joined to chat_conversation on session_id and filtered by the escaped student_id.
        if (sessionId == -1) {
            String selfName = UtterUserStore.getInstance().getSelfUserName();
            String selectString = " where session.student_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(selfName))
                    + " AND session.session_id=chat_conversation.session_id AND chatFrom=2";
            String totalConversationsQuery = "select chat_conversation.mediaPath from session, chat_conversation"
                    + selectString;

            cursor = database.rawQuery(totalConversationsQuery, null);
        } else {
            cursor = database.queryRows(false, "chat_conversation", new String[]{"mediaPath"}, "chatFrom= ? and session_id= ? ", new String[]{"2", sessionId + ""}, null, null, null, null);
        }


        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    // A new retriever for each row; it is released on every path out of the loop
                    // body, including the skip after a failed setDataSource.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                    String mediaPath = cursor.getString(cursor.getColumnIndex("mediaPath"));
                    if (!StringUtils.isNullOrEmpty(mediaPath)) {

                        File mediaFile = new File(mediaPath);

                        String hasAudioratio;
                        try {
                            retriever.setDataSource(mediaPath);
                            hasAudioratio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                        } catch (Exception e) {
                            // Files that cannot be opened are skipped; continue inside a do-while
                            // still evaluates moveToNext, so the scan goes on with the next row.
                            releaseRetriever(retriever);
                            continue;
                        }

                        // Only media that reports an audio track and a duration contributes; the
                        // duration metadata is given in milliseconds.
                        String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (hasAudioratio != null && hasAudioratio.equalsIgnoreCase("yes") && durationString != null) {
                            duration = duration + DateUtils.durationFromMillis(Long.parseLong(durationString));
                        }
                    }
                    releaseRetriever(retriever);
                } while (cursor.moveToNext());
                cursor.close();
            }
            cursor.close();
        }
        return duration;
    }

    /**
     * Counts the words in chatFrom-2 rows with a type other than 5, minus symbol-led tokens and
     * minus the words inside corrected spans; -1 again means all of the current user's sessions.
     */
    public int countWords(long sessionId) {

        int wordCount = 0;
        // if session id is -1 consider all the sessions

        Cursor cursor;
        if (sessionId == -1) {
            String selfName = UtterUserStore.getInstance().getSelfUserName();
            String selectString = " where session.student_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(selfName))
                    + " AND session.session_id=chat_conversation.session_id AND type!=5 AND chatFrom=2";
            String wordCountQuery = "select chat_conversation.chat_text, chat_conversation.updateActionString"
                    + " from session, chat_conversation" + selectString;

            cursor = database.rawQuery(wordCountQuery, null);
        } else {
            cursor = database.queryRows(false, "chat_conversation", new String[]{"chat_text", "updateActionString"}, "type!= ? and chatFrom= ? and session_id= ? ", new String[]{"5", "2", sessionId + ""}, null, null, null, null);
        }


        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    String chatText = cursor.getString(cursor.getColumnIndex("chat_text"));
                    // The untrimmed text is kept because the correction start and end indexes
                    // point into the stored text, not the trimmed copy.
                    String storedChatText = chatText != null ? chatText : "";
                    if (chatText != null)
                        chatText = chatText.trim();
                    else
                        chatText = "";
                    // Trimming first keeps split from yielding a leading empty token; an empty
                    // string still splits into one empty element, which is why the empty case
                    // below sets the count to 0.
                    String[] wordArray = chatText.split("\\s+");
                    int chatTexWordCount = 0;
                    // check for empty chat text
                    if (chatText.isEmpty())
                        chatTexWordCount = 0;
                    else {
                        chatTexWordCount = wordArray.length;
                    }
                    // ignore words starting with a surrogate or symbol character in the word count
                    int punctuationCount = 0;
                    // Tokens that start with a surrogate, such as the first half of an emoji, or
                    // with an OTHER_SYMBOL character are not counted as words; charAt(0) cannot
                    // fail because trimmed non-empty text splits into non-empty tokens.
                    for (int i = 0; i < chatTexWordCount; i++) {
                        char firstChar = wordArray[i].charAt(0);

                        int type = Character.getType(firstChar);
                        if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                            punctuationCount++;
                        }
                    }

                    chatTexWordCount -= punctuationCount;
                    int correctedWordCounts = 0;
                    String correctedString = cursor.getString(cursor.getColumnIndex("updateActionString"));
                    // Rows without correction JSON subtract nothing.
                    if (!StringUtils.isNullOrEmpty(correctedString)) {
                        Conversation correctedConversation;
                        try {
                            correctedConversation = JsonUtil.fromJson(correctedString, Conversation.class);
                            if (correctedConversation.getSentence() != null && correctedConversation.getSentence().getWords() != null) {
                                ArrayList<Conversation.Word> correctedWords = correctedConversation.getSentence().getWords();

                                for (Conversation.Word correctedWord : correctedWords) {
                                    Conversation.Word.Correction correction = correctedWord.getCorrection();
                                    // The correct span gives start and end indexes into the stored
                                    // text; a span counts only when UiUtils.isDifferenceAtLeastOne
                                    // accepts the two indexes.
                                    int startIndex = correction.getCorrect().getStartIndex();
                                    int endIndex = correction.getCorrect().getEndIndex();
                                    if (UiUtils.isDifferenceAtLeastOne(startIndex, endIndex)) {
                                        String correctedText = storedChatText.substring(startIndex, endIndex);
                                        correctedText = correctedText.trim();
                                        if (correctedText.isEmpty())
                                            correctedWordCounts += 0;
                                        else {
                                            // The span is trimmed and split on whitespace in the
                                            // same way as the full text, so a span reading big red
                                            // counts 2 and a blank span counts 0.
                                            correctedWordCounts += correctedText.split("\\s+").length;
                                        }
                                    }
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            Logger.log(6, "Exception while parsing string for word correction count" + e.getMessage());
                            // As in the other reports, a parse failure stops the scan, and the
                            // current row is not added because the break comes before the running
                            // total is updated.
                            break;
                        }
                    }

                    // Example: a stored text of Hello world followed by an emoji gives three
                    // tokens, the emoji token is dropped to leave 2, and a correction spanning
                    // indexes 0 to 5 covers Hello, one word, so this row adds 2 - 1 = 1.
                    wordCount += chatTexWordCount - correctedWordCounts;

                } while (cursor.moveToNext());
                cursor.close();
            }
            cursor.close();
        }
        return wordCount;
    }

    /**
     * Releases the retriever and logs any exception from release instead of throwing it, so the
     * calling loop can carry on.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Logger.log(6, "Exception while releasing media retriever" + e.getMessage());
        }
    }


    /**
     * Maps the cursor's current row into a ChatConversation; the cursor must include every column
     * listed, as the null-projection queries above do, because a missing column gives index -1 and
     * the getter then fails.
     */
    public ChatConversation toChatConversation(Cursor cursor) {
        ChatConversation chatConversation = new ChatConversation(
                cursor.getLong(cursor.getColumnIndex("_id")),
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
     * Reads the type column of the cursor's current row without moving the cursor.
     */
    public int getType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("type"));

    }

    /**
     * Checks whether any row in any session has this msg_id; a count above 0 gives true, and a
     * null or empty cursor gives false.
     */
    public boolean hasMessage(long messageId) {
        Cursor cursor = database.queryRows(false, "chat_conversation", new String[] { "count (msg_id)" }, "msg_id=?", new String[] { Long.toString(messageId) }, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    cursor.close();
                    return true;
                } else {
                    cursor.close();
                    return false;
                }
            } else {
                cursor.close();
                return false;
            }
        }

        return false;
    }
}

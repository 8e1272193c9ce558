/*
 * Holds one chat message, with integer codes for sender, message type, delivery and media state,
 * and answer correctness. toJsonString and fromJsonString convert a subset of the fields to and
 * from a JSON string, carrying the text as Base64. updateActionString holds a serialized
 * Conversation that setUpdateAction grows by one strikethrough word or dictionary translation at a
 * time, and getUpdatedConversation parses it back.
 */
package com.dordavia.sling.model;

import android.util.Base64;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.StringUtils;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatConversation {

    /**
     * Sender codes kept in chatFrom and written under the chatFrom JSON key.
     */
    public static final int CHAT_FROM_TUTOR = 1;
    public static final int CHAT_FROM_STUDENT = 2;

    /**
     * Codes for the type field. DICTIONARY_REFERRED and FEEDBACK_MESSAGE share the value 6, so a
     * stored type of 6 matches both constants.
     */
    public static final int TEXT_MESSAGE = 1;
    public static final int AUDIO_MESSAGE = 2;
    public static final int IMAGE_TEXT_MESSAGE = 3;
    public static final int VIDEO_TEXT_MESSAGE = 4;
    public static final int COMMAND_MESSAGE = 5;
    public static final int DICTIONARY_REFERRED = 6;
    public static final int FEEDBACK_MESSAGE = 6;
    public static final int BOT_TEXT_MESSAGE = 7;
    public static final int RATING_MESSAGE = 8;
    public static final int GIF_MESSAGE = 9;
    public static final String FEEDBACK_MESSAGE_SEPARATOR = "<fb>";

    /**
     * Codes for mediaStatus, which is kept in memory only and never written by toJsonString.
     */
    public static final int MEDIA_FAILED = 0;
    public static final int MEDIA_IN_PROGRESS = 1;
    public static final int MEDIA_DELIVERED = 2;

    /**
     * Codes for status; like mediaStatus, it is not part of the JSON form.
     */
    public static final int MESSAGE_NOT_SENT = 0;
    public static final int MESSAGE_SENT = 1;
    public static final int MESSAGE_SCHEDULED = 2;
    public static final int MESSAGE_DELIVERED = 3;

    public static final String KEY_ACTION = "action";
    public static final String KEY_VALUE = "value";
    /**
     * The UPDATE_* codes go with updateType; ACTION_STRIKETHROUGH and ACTION_DICTIONARY are the
     * strings setUpdateAction compares with ConversationUpdateAction.getAction().
     */
    public static final int UPDATE_NONE = -1;
    public static final int UPDATE_STRIKETHROUGH = 1;
    public static final int UPDATE_UNDERLINE = 2;
    public static final String ACTION_STRIKETHROUGH = "STRIKETHROUGH";
    public static final String ACTION_DICTIONARY = "DICTIONARY";
    public static final String KEY_START_INDEX = "startIndex";
    public static final String KEY_END_INDEX = "endIndex";

    //value of "correctIncorrectStatus"
    public static final int CORRECT = 1;
    public static final int INCORRECT = 2;
    public static final int NEUTRAL = 3;
    public static final int PRAISED = 4;
    public static final int NEUTRAL_UPDATED = 5;
    public static final int MESSAGE_TYPE_COUNT = 6;

    private static final String TAG = ChatConversation.class.getSimpleName();
    /**
     * Kept only in memory: neither JSON method nor the copy constructor carries it.
     */
    private int updateType;

    private int chatFrom;
    private long sessionId;
    private long msgId;
    private String fromId;
    private String toId;
    private int type;
    private int status;
    private long timestamp;
    private String text;
    private String updateActionString;
    /**
     * Local row id; it is not in the JSON form and the copy constructor does not copy it.
     */
    private long id;
    private int correctIncorrectStatus;// correct is 1, incorrect is 2
    private long mediaResourceId;
    private String mediaResourcePath;
    private int mediaStatus;
    private String mediaPath;

    /**
     * Sets every field except updateType, which stays 0.
     */
    public ChatConversation(long id, long sessionId, long timestamp, long msgId, int chatFrom,
                            String fromId, String toId, int type, int correctIncorrectStatus,
                            String updateAction, String text, String mediaPath,
                            long mediaResourceId, String mediaResourcePath, int status,
                            int mediaStatus) {
        this.id = id;
        this.timestamp = timestamp;
        this.msgId = msgId;
        this.chatFrom = chatFrom;
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.correctIncorrectStatus = correctIncorrectStatus;
        this.text = text;
        this.mediaPath = mediaPath;
        this.updateActionString = updateAction;
        this.sessionId = sessionId;
        this.mediaResourceId = mediaResourceId;
        this.mediaResourcePath = mediaResourcePath;
        this.status = status;
        this.mediaStatus = mediaStatus;
    }

    public ChatConversation() {

    }

    /**
     * Writes twelve fields under their JSON keys; id, status, mediaStatus, mediaPath and
     * updateType are left out. Any exception is logged and null is returned instead of a string.
     */
    public String toJsonString() {
        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session_id", sessionId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("msg_id", msgId);
            jsonObject.put("chatFrom", chatFrom);
            jsonObject.put("fromId", fromId);
            jsonObject.put("toId", toId);
            jsonObject.put("type", type);
            jsonObject.put("correctIncorrectStatus", correctIncorrectStatus);
            // The text is Base64 of its bytes in the platform default charset, and Base64.DEFAULT
            // wraps long output with newlines. Passing a null value to put drops that key rather
            // than storing JSON null.
            jsonObject.put("chat_text", text != null ? Base64.encodeToString(text.getBytes(), Base64.DEFAULT) : null);
            jsonObject.put("updateActionString", updateActionString);
            jsonObject.put("mediaResourceId", mediaResourceId);
            jsonObject.put("mediaResourcePath", mediaResourcePath);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            Logger.log(Log.ERROR, TAG, "Exception in toJsonString : " + e.getMessage());
        }
        return jsonString;
    }

    /**
     * Rebuilds a message from toJsonString output; any parse or decode failure is logged and
     * yields null. Missing numeric keys read as 0 and missing string keys as an empty string, so
     * fromId, toId and the other strings come back empty even if they were null when written.
     */
    public static ChatConversation fromJsonString(String s) {
        ChatConversation chatConversation = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            chatConversation = new ChatConversation();
            chatConversation.setSessionId(jsonObject.optLong("session_id"));
            chatConversation.setTimestamp(jsonObject.optLong("timestamp"));
            chatConversation.setMsgId(jsonObject.optLong("msg_id"));
            chatConversation.setChatFrom(jsonObject.optInt("chatFrom"));
            chatConversation.setFromId(jsonObject.optString("fromId"));
            chatConversation.setToId(jsonObject.optString("toId"));
            chatConversation.setType(jsonObject.optInt("type"));
            chatConversation.setCorrectIncorrectStatus(jsonObject.optInt("correctIncorrectStatus"));
            // optString gives an empty string for a missing key, so a missing chat_text decodes to
            // empty text; input that is not valid Base64 throws, and the method then returns null.
            chatConversation.setText(jsonObject.optString("chat_text"));
            chatConversation.setText(chatConversation.getText() != null ? new String(Base64.decode(chatConversation.getText(), Base64.DEFAULT)) : null);
            chatConversation.setUpdateActionString(jsonObject.optString("updateActionString"));
            chatConversation.setMediaResourceId(jsonObject.optLong("mediaResourceId"));
            chatConversation.setMediaResourcePath(jsonObject.optString("mediaResourcePath"));
        } catch (Exception e) {
            Logger.log(Log.ERROR, TAG, "Exception in fromJsonString : " + e.getMessage());
            chatConversation = null;
        }
        return chatConversation;
    }

    /**
     * Copies the fields that toJsonString writes plus mediaPath; id, status, mediaStatus and
     * updateType stay 0.
     */
    public ChatConversation(ChatConversation chatConversation) {
        this.sessionId = chatConversation.getSessionId();
        this.timestamp = chatConversation.getTimestamp();
        this.msgId = chatConversation.getMsgId();
        this.chatFrom = chatConversation.getChatFrom();
        this.fromId = chatConversation.getFromId();
        this.toId = chatConversation.getToId();
        this.type = chatConversation.getType();
        this.correctIncorrectStatus = chatConversation.getCorrectIncorrectStatus();
        this.text = chatConversation.getText();
        this.mediaPath = chatConversation.mediaPath;
        this.updateActionString = chatConversation.updateActionString;
        this.mediaResourceId = chatConversation.getMediaResourceId();
        this.mediaResourcePath = chatConversation.getMediaResourcePath();
    }

    public long getId() {
        return id;
    }

    /**
     * Takes an int although id is a long; the value is widened on assignment.
     */
    public void setId(int id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdateActionString() {
        return updateActionString;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateActionString(String updateActionString) {
        this.updateActionString = updateActionString;
    }

    /**
     * Null when no update string is stored; otherwise the Conversation that JsonUtil.fromJson
     * parses from it.
     */
    public Conversation getUpdatedConversation() {
        return StringUtils.isNullOrEmpty(updateActionString) ? null : JsonUtil.fromJson(getUpdateActionString(), Conversation.class);
    }

    /**
     * Folds one edit into the Conversation serialized in updateActionString. The action's value
     * must be a Conversation.Word for STRIKETHROUGH and a Conversation.Translation for DICTIONARY,
     * or the cast throws a ClassCastException, which is not caught; only JsonSyntaxException is.
     * length is added to the ranges of stored words that start after the incoming word, and only
     * the strikethrough path uses it.
     */
    public void setUpdateAction(ConversationUpdateAction updateAction, int length) {
        try {
            // First edit: build a fresh Conversation with one sentence holding only this word or
            // translation, with an empty list for the other kind. An action matching neither
            // constant still stores a sentence with two empty lists.
            if (StringUtils.isNullOrEmpty(getUpdateActionString())) {

                Conversation conversation = new Conversation();
                Conversation.Sentence oSentence = new Conversation.Sentence();
                ArrayList<Conversation.Word> arrWords = new ArrayList<>();
                ArrayList<Conversation.Translation> arrTranslations = new ArrayList<>();

                if (ACTION_DICTIONARY.equals(updateAction.getAction())) {
                    arrTranslations.add((Conversation.Translation) updateAction.getValue());
                } else if (ACTION_STRIKETHROUGH.equals(updateAction.getAction())) {
                    arrWords.add((Conversation.Word) updateAction.getValue());
                }

                oSentence.setWords(arrWords);
                oSentence.setTranslation(arrTranslations);

                conversation.setSentence(oSentence);

                setUpdateActionString(JsonUtil.toJson(conversation));
            } else {
                // Later edits parse the stored Conversation; if it or its sentence is null,
                // nothing is written and the string stays unchanged.
                Conversation oConversation = JsonUtil.fromJson(getUpdateActionString(), Conversation.class);
                if (oConversation != null) {
                    Conversation.Sentence oSentence = oConversation.getSentence();
                    if (oSentence != null) {

                        if (ACTION_STRIKETHROUGH.equals(updateAction.getAction())) {
                            Conversation.Word incomingWord = (Conversation.Word) updateAction.getValue();
                            // If the stored sentence has no word list, the incoming word is
                            // dropped.
                            if (oSentence.getWords() != null) {
                                // Only words with both a correct and an incorrect range take part
                                // in the shift. The incoming word must itself have a correction
                                // with an incorrect range, because it is read for every such word.
                                for (Conversation.Word word : oSentence.getWords()) {
                                    if (word.getCorrection() != null
                                            && word.getCorrection().getCorrect() != null
                                            && word.getCorrection().getInCorrect() != null) {
                                        SelectedTextIndices correct = word.getCorrection().getCorrect();
                                        SelectedTextIndices inCorrect = word.getCorrection().getInCorrect();
                                        SelectedTextIndices incomingIncorrect = incomingWord.getCorrection().getInCorrect();

                                        // Shifts ranges that start strictly after the incoming
                                        // incorrect start. With incoming start 4 and length 3, a
                                        // stored incorrect range 10..14 becomes 13..17 and its
                                        // correct range also moves by 3, while a range starting at
                                        // 4 stays put.
                                        if (inCorrect.getStartIndex() > incomingIncorrect.getStartIndex()) {

                                            //update the indexes based on the incremented length
                                            inCorrect.setStartIndex(inCorrect.getStartIndex() + length);
                                            inCorrect.setEndIndex(inCorrect.getEndIndex() + length);

                                            correct.setStartIndex(correct.getStartIndex() + length);
                                            correct.setEndIndex(correct.getEndIndex() + length);
                                        }
                                    }
                                }
                                // Appended after the shift loop, so the incoming word's own ranges
                                // are never shifted.
                                oSentence.getWords().add(incomingWord);
                            }
                        }
                        // Checked separately from the strikethrough branch; a null translation
                        // list drops the incoming translation.
                        if (ACTION_DICTIONARY.equals(updateAction.getAction())) {
                            Conversation.Translation translation = (Conversation.Translation) updateAction.getValue();
                            if (oSentence.getTranslation() != null) {
                                oSentence.getTranslation().add(translation);
                            }
                        }

                        // Written back whenever a sentence was found, including when neither
                        // action matched.
                        setUpdateActionString(JsonUtil.toJson(oConversation));
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.log(Log.ERROR, getClass().getSimpleName(), "setUpdateAction(): Exception: " + e.getMessage());
        }
    }

    public int getCorrectIncorrectStatus() {
        return correctIncorrectStatus;
    }

    public void setCorrectIncorrectStatus(int correctIncorrectStatus) {
        this.correctIncorrectStatus = correctIncorrectStatus;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getChatFrom() {
        return chatFrom;
    }

    public void setChatFrom(int chatFrom) {
        this.chatFrom = chatFrom;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getMediaResourceId() {
        return mediaResourceId;
    }

    public void setMediaResourceId(long mediaResourceId) {
        this.mediaResourceId = mediaResourceId;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public String getMediaResourcePath() {
        return mediaResourcePath;
    }

    public void setMediaResourcePath(String mediaResourcePath) {
        this.mediaResourcePath = mediaResourcePath;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}

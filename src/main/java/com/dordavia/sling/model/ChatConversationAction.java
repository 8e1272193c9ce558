/*
 * Holds one action event in a chat session, such as a session starting or ending, camera, keyboard
 * or mic switching on or off, typing, audio recording or feedback, as an integer code with ids, a
 * timestamp and optional string and long extras. toJsonString writes every field into an org.json
 * object. fromJsonString reads the same keys back, except "_id", so a parsed object keeps mId at
 * 0. Both conversions catch any exception, log it through Logger with TAG, and return null instead
 * of throwing.
 */
package com.dordavia.sling.model;

import android.util.Log;

import com.common.framework.logging.Logger;

import org.json.JSONObject;

/**
 * This class contains information associated with actions in a chat conversation.<br/>
 *
 */

public class ChatConversationAction {

    /**
     * Codes are plain ints kept in mAction and sent as the "action" JSON number. They are not
     * contiguous (4, 5 and 0xc to 0x13 are unused here), so treat them as discrete values, not as
     * indexes or ranges.
     */
    public static final int ACTION_SESSION_START = 0x1;
    public static final int ACTION_SESSION_START_ACK = 0x2;
    public static final int ACTION_SESSION_END = 0x3;
    public static final int ACTION_CAMERA_ENABLED = 0xa;
    public static final int ACTION_CAMERA_DISABLED = 0xb;
    public static final int ACTION_KEYBOARD_ENABLED = 0x6;
    public static final int ACTION_KEYBOARD_DISABLED = 0x7;
    public static final int ACTION_MIC_ENABLED = 0x8;
    public static final int ACTION_MIC_DISABLED = 0x9;
    public static final int ACTION_TYPING_STARTED = 0x14;
    public static final int ACTION_TYPING_STOPPED = 0x15;
    public static final int ACTION_CHAT_SESSION_REJECTED = 0x16;
    public static final int ACTION_AUDIO_REC_STARTED = 0x17;
    public static final int ACTION_AUDIO_REC_STOPPED = 0x18;
    public static final int ACTION_SESSION_CANCELLED = 0x19;
    public static final int ACTION_SESSION_EXTENDED = 0x1a;
    public static final int ACTION_FEEDBACK_STARTED = 0x1b;
    public static final int ACTION_FEEDBACK_ADDED = 0x1c;
    public static final int ACTION_FEEDBACK_ALERT = 0x1d;

    /**
     * Log tag used by both JSON conversions when they report a caught exception.
     */
    private static final String TAG = "ChatConversationAction";

    private int mId;
    private long mSessionId;
    private int mAction;
    private long mMsgId;
    private long mTimestamp;
    /**
     * Free-form payloads whose meaning depends on the action code; the class itself never reads
     * them.
     */
    private String mWrongWord;
    private String mStringExtra;
    /**
     * Sender and receiver ids kept as strings, written to JSON as "fromId" and "toId".
     */
    private String fromId, toId;
    private long mLongExtra;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public void setMsgId(long msgId) {
        this.mMsgId = msgId;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getWrongWord() {
        return mWrongWord;
    }

    public void setWrongWord(String wrongWord) {
        this.mWrongWord = wrongWord;
    }

    public String getStringExtra() {
        return mStringExtra;
    }

    public void setStringExtra(String extra) {
        this.mStringExtra = extra;
    }

    public long getLongExtra() {
        return mLongExtra;
    }

    public void setLongExtra(long longExtra) {
        this.mLongExtra = longExtra;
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

    /**
     * Builds a fresh JSONObject on each call, so later setter calls never change a string already
     * returned. Returns null only if building the object throws.
     */
    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_id", mId);
            jsonObject.put("session_id", mSessionId);
            jsonObject.put("action", mAction);
            jsonObject.put("msg_id", mMsgId);
            jsonObject.put("timestamp", mTimestamp);
            // With org.json, putting a null value removes the key. A null wrongWord, stringExtra,
            // fromId or toId is therefore left out of the output instead of written as JSON null.
            jsonObject.put("wrongWord", mWrongWord);
            jsonObject.put("stringExtra", mStringExtra);
            jsonObject.put("longExtra", mLongExtra);
            jsonObject.put("fromId", fromId);
            jsonObject.put("toId", toId);
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.log(Log.ERROR, TAG,"Exception in toJsonString : " + e.getMessage());
        }

        return null;
    }

    /**
     * A null or malformed jsonString makes the JSONObject constructor throw; the error is logged
     * and null is returned. Any caller must check for null.
     */
    public static ChatConversationAction fromJsonString(String jsonString) {
        ChatConversationAction chatConversationAction;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            chatConversationAction = new ChatConversationAction();
            // opt* getters do not throw on a missing key. Numeric fields fall back to 0, so
            // {"action":8} yields action 8 with session, message, timestamp and longExtra all 0.
            chatConversationAction.mSessionId = jsonObject.optLong("session_id");
            chatConversationAction.mAction = jsonObject.optInt("action");
            chatConversationAction.mTimestamp = jsonObject.optLong("timestamp");
            chatConversationAction.mMsgId = jsonObject.optLong("msg_id");
            // optString returns "" for a missing key, so a string field that was null before
            // toJsonString comes back as "" rather than null.
            chatConversationAction.mWrongWord = jsonObject.optString("wrongWord");
            chatConversationAction.mStringExtra = jsonObject.optString("stringExtra");
            chatConversationAction.mLongExtra = jsonObject.optLong("longExtra");
            chatConversationAction.fromId = jsonObject.optString("fromId");
            chatConversationAction.toId = jsonObject.optString("toId");

            return chatConversationAction;

        } catch (Exception e) {
            Logger.log(Log.ERROR, TAG,"Exception in fromJsonString : " + e.getMessage());
        }

        return null;
    }
}

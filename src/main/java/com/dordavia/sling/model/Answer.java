/*
 * Holds one answer option of a bot script bubble as read from JSON by Gson: its id, text, content
 * type, the bubble it leads to, its score, and flags for entering a new bot, entering a new test
 * or exiting. The constructors set the core fields. questionsCount, filename, testStartBubbleId
 * and scoreBasedNextBubblesId have getters but no setters or constructor parameters, so only
 * deserialization fills them and otherwise they stay 0 or null. AnswerPayload and
 * BotChatConversation read everything through the getters.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.status.ContentType;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Represents an Answer JSON Object
 */

public class Answer {

    /**
     * Static, so Gson leaves it out of serialized answers.
     */
    public static int THUMBS_UP_SCORE = 999;
    @SerializedName("id")
    private long id;

    @SerializedName("text")
    private String text;

    @SerializedName("answerType")
    private ContentType answerType;

    @SerializedName("nextBubbleId")
    private int nextBubbleId;

    @SerializedName("score")
    private int score;

    @SerializedName("isEntryPointForNewBot")
    private boolean isEntryPointForNewBot;

    @SerializedName("isExitPoint")
    private boolean isExitPoint;

    @SerializedName("isEntryPointForNewTest")
    private boolean isEntryPointForNewTest;

    @SerializedName("questionsCount")
    private int questionsCount;

    @SerializedName("filename")
    private String filename;

    @SerializedName("testStartBubbleId")
    private int testStartBubbleId;

    /**
     * Typed as Object so any JSON value fits; Gson stores it as its generic maps, lists or
     * primitives, which getScoreBasedNextBubblesId turns back into text.
     */
    @SerializedName("scoreBasedNextBubblesId")
    private Object scoreBasedNextBubblesId;

    /**
     * Has no annotation, so Gson matches it by the field name fileId.
     */
    private String fileId;

    /**
     * Leaves fileId null; use the other constructor or setFileId to attach one.
     */
    public Answer(long id, String text, ContentType answerType, int nextBubbleId, int score, boolean isEntryPointForNewBot, boolean isExitPoint, boolean isEntryPointForNewTest) {
        this.id = id;
        this.text = text;
        this.answerType = answerType;
        this.nextBubbleId = nextBubbleId;
        this.score = score;
        this.isEntryPointForNewBot = isEntryPointForNewBot;
        this.isExitPoint = isExitPoint;
        this.isEntryPointForNewTest = isEntryPointForNewTest;
    }

    public Answer(long id, String text, ContentType answerType, int nextBubbleId, int score, boolean isEntryPointForNewBot, boolean isExitPoint, boolean isEntryPointForNewTest, String fileId) {
        this.id = id;
        this.text = text;
        this.answerType = answerType;
        this.nextBubbleId = nextBubbleId;
        this.score = score;
        this.isEntryPointForNewBot = isEntryPointForNewBot;
        this.isExitPoint = isExitPoint;
        this.isEntryPointForNewTest = isEntryPointForNewTest;
        this.fileId = fileId;
    }


    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }


    public ContentType getAnswerType() {
        return answerType;
    }

    public int getNext() {
        return nextBubbleId;
    }

    public int getScore() {
        return score;
    }

    public boolean isEntryPointForNewBot() {
        return isEntryPointForNewBot;
    }

    public boolean isExitPoint() {
        return isExitPoint;
    }

    public boolean isEntryPointForNewTest() {
        return isEntryPointForNewTest;
    }

    public int getQuestionscount() {
        return questionsCount;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Re-encodes the stored JSON value as a string, so a parsed object such as {"a":"b"} comes
     * back as the text {"a":"b"}; null stays null rather than becoming the string null.
     */
    public String getScoreBasedNextBubblesId() {
        if (scoreBasedNextBubblesId == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(scoreBasedNextBubblesId);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAnswerType(ContentType answerType) {
        this.answerType = answerType;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTestStartBubbleId() {
        return testStartBubbleId;
    }
}

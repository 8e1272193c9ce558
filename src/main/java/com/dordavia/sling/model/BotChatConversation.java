/*
 * Models one chat bubble of a bot conversation, shown either as a bot message or as the user's
 * reply. Bubbles arrive from JSON through Gson, from a stored database row through the Cursor
 * constructor, from a chosen Answer, or from the constructors for user text, score and custom
 * bubbles. Besides script data such as next bubble links, scores and entry or exit flags, each
 * bubble carries display state (playback, media download, registration, translation) that callers
 * set while it is shown. isOfBot tells the two sides apart by the sender, and
 * BotChatConversationPayload reads the bubble back through its getters.
 */
package com.dordavia.sling.model;

import android.database.Cursor;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.BotMediaController;
import com.dordavia.sling.status.ContentType;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.status.RegistrationStatus;
import com.dordavia.sling.status.InteractionType;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a BotChatConversation JSON Object
 */
public class BotChatConversation {

    /**
     * Defaults to the localized bot label, so every constructor that does not set a sender builds
     * a bot bubble; UtterApp.appContext must already be set when any bubble is created.
     */
    private String from = UtterApp.appContext.getResources().getString(R.string.lbl_name_bot);  //User or Bot
    @SerializedName("id")
    private long id;
    @SerializedName("text")
    private String text;
    @SerializedName("timeStamp")
    private long timeStamp;
    @SerializedName("responseType")
    private InteractionType responseType;
    /**
     * Written only by JSON and setOptionsCount; getOptionsCount ignores it and counts the answers
     * list instead.
     */
    @SerializedName("optionsCount")
    private int optionsCount;
    @SerializedName("answers")
    private ArrayList<Answer> answers;

    @SerializedName("groupid")
    private int groupid;

    @SerializedName("delay")
    private double delay;

    @SerializedName("nextBubbleId")
    private int nextBubbleId;

    @SerializedName("isExitPoint")
    private boolean isExitPoint;

    @SerializedName("isEntryPointForNewTest")
    private boolean isEntryPointForNewTest;

    @SerializedName("questionsCount")
    private int questionsCount;

    /**
     * The JSON key is filename, not nextFileName.
     */
    @SerializedName("filename")
    private String nextFileName;

    @SerializedName("isEntryPointForNewBot")
    private boolean isEntryPointForNewBot;

    @SerializedName("nextErrorBubbleId")
    private int nextErrorBubbleId;

    @SerializedName("fileId")
    private String fileId;

    @SerializedName("score")
    private int score;

    @SerializedName("answerType")
    private ContentType answerType;

    @SerializedName("assumedCorrectResponse")
    private String assumedCorrectResponse;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    @SerializedName("correctResponses")
    private ArrayList<String> correctResponses;

    @SerializedName("acceptedIncorrectResponses")
    private ArrayList<String> acceptedIncorrectResponses;

    /**
     * Has no annotation, so Gson matches the key scoreBasedNextBubblesId; the Answer constructor
     * fills it with the JSON text built by Answer.
     */
    private String scoreBasedNextBubblesId;

    @SerializedName("tag")
    private String tag;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("youtubeID")
    private String youtubeID;

    /**
     * From here down the fields hold state for showing the bubble rather than script data; the
     * Cursor constructor restores only the download state and the translation flag.
     */
    private BotMediaController.PlaybackState audioPlayState;
    /**
     * Starts unregistered, so isNewBubble reports true until setBubbleState records another
     * status.
     */
    private RegistrationStatus bubbleState = RegistrationStatus.unregistered;
    private JobStatus audioDownloadState;
    private boolean isCustomBubble;

    /**
     * Set by callers through setBubbleTranslation; no constructor fills it.
     */
    private BubbleTranslation bubbleTranslation;

    private boolean isTranslationDisabled;

    /**
     * Filled only from an Answer; the Cursor and direct constructors leave it 0.
     */
    private int testStartBubbleId;

    //used in conversions from Answer Object
    public BotChatConversation(Answer answer) {
        id = answer.getId();
        text = answer.getText();
        nextBubbleId = answer.getNext();
        from = "User";
        score = answer.getScore();
        answerType = answer.getAnswerType();
        responseType = answer.getAnswerType() == ContentType.Recording ? InteractionType.Audio : InteractionType.None;
        isEntryPointForNewTest =answer.isEntryPointForNewTest();
        questionsCount = answer.getQuestionscount();
        nextFileName = answer.getFilename();
        fileId = answer.getFileId();
        isEntryPointForNewBot = answer.isEntryPointForNewBot();
        scoreBasedNextBubblesId = answer.getScoreBasedNextBubblesId();
        testStartBubbleId = answer.getTestStartBubbleId();
    }

    /**
     * Compares the sender with the localized bot label ignoring case, so bubbles whose sender was
     * set to User, as in the Answer and user-text constructors, return false; a null sender throws
     * NullPointerException.
     */
    public boolean isOfBot() {
        if (from.equalsIgnoreCase(UtterApp.appContext.getResources().getString(R.string.lbl_name_bot))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the bot label as sender and leaves the response type and answer type null.
     */
    public BotChatConversation(long id, String fileId) {
        this.id = id;
        this.fileId = fileId;
    }

    /**
     * Builds a plain user text bubble stamped with the current time, with translation turned off.
     */
    public BotChatConversation(long id, String text, int nextBubbleId, String fileId) {    //creates for UserChat objects
        this.id = id;
        this.text = text;
        responseType = InteractionType.None;
        this.nextBubbleId = nextBubbleId;
        this.from = "User";
        this.fileId = fileId;
        this.answerType = ContentType.Text;
        this.timeStamp = System.currentTimeMillis();
        isTranslationDisabled = true;
    }

    /**
     * Same as the user text bubble but typed ScoreText and carrying a score; the caller decides
     * whether translation is off.
     */
    public BotChatConversation(long id, String text, int nextBubbleId, String fileId, int score, boolean isTranslationDisabled) { //score bubble
        this.id = id;
        this.text = text;
        responseType = InteractionType.None;
        this.nextBubbleId = nextBubbleId;
        this.from = "User";
        this.fileId = fileId;
        this.answerType = ContentType.ScoreText;
        this.score = score;
        this.timeStamp = System.currentTimeMillis();
        this.isTranslationDisabled = isTranslationDisabled;
    }

    /**
     * Builds a bot-side custom bubble with a timestamp of 0 and translation off.
     */
    public BotChatConversation(long id, String text, InteractionType responseType, boolean isCustomBubble) {
        this.id = id;
        this.text = text;
        this.responseType = responseType;
        this.isCustomBubble = isCustomBubble;
        this.isTranslationDisabled = true;
    }

    //used in conversions from Cursor Object
    public BotChatConversation(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        text = cursor.getString(cursor.getColumnIndex("text"));
        from = cursor.getString(cursor.getColumnIndex("bubbleFrom"));
        fileId = cursor.getString(cursor.getColumnIndex("fileId"));
        timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        // Codes 5 and 6, and any other code not listed, leave responseType null.
        switch (cursor.getInt(cursor.getColumnIndex("responseType"))) {
            case 0:
                responseType = InteractionType.None;
                break;
            case 1:
                responseType = InteractionType.Tap;
                break;
            case 2:
                responseType = InteractionType.Image;
                break;
            case 3:
                responseType = InteractionType.Audio;
                break;
            case 4:
                responseType = InteractionType.Input;
                break;
            case 7:
                responseType = InteractionType.Gif;
                break;
            case 8:
                responseType = InteractionType.Video;
                break;
        }
        score = cursor.getInt(cursor.getColumnIndex("score"));
        mediaUrl = cursor.getString(cursor.getColumnIndex("mediaUrl"));
        nextBubbleId = cursor.getInt(cursor.getColumnIndex("nextBubbleId"));
        nextFileName = cursor.getString(cursor.getColumnIndex("nextFileName"));

        // Unlike responseType, unknown codes here fall back to Text, so answerType is never null
        // for a row.
        switch (cursor.getInt(cursor.getColumnIndex("answerType"))) {
            case 0:
                answerType = ContentType.Text;
                break;
            case 1:
                answerType = ContentType.ScoreText;
                break;
            case 2:
                answerType = ContentType.Image;
                break;
            case 3:
                answerType = ContentType.Audio;
                break;
            case 4:
                answerType = ContentType.SpeechRec;
                break;
            case 5:
                answerType = ContentType.Recording;
                break;

            default:
                answerType = ContentType.Text;
                break;
        }

        // Only a stored 1 counts as true; 0 and every other value read as false.
        isEntryPointForNewBot = cursor.getInt(cursor.getColumnIndex("isEntryPointForNewBot")) == 1;
        isEntryPointForNewTest = cursor.getInt(cursor.getColumnIndex("isEntryPointForNewTest")) == 1;

        // An unlisted code leaves the download state null.
        switch (cursor.getInt(cursor.getColumnIndex("audioDownloadState"))) {
            case 0:
                audioDownloadState = JobStatus.NOT_STARTED;
                break;
            case 1:
                audioDownloadState = JobStatus.IN_PROGRESS;
                break;
            case 2:
                audioDownloadState = JobStatus.COMPLETED;
                break;
            case 3:
                audioDownloadState = JobStatus.ERROR;
                break;
        }
        tag = cursor.getString(cursor.getColumnIndex("tag"));
        thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        youtubeID = cursor.getString(cursor.getColumnIndex("youtubeID"));
        // Same rule as the entry-point flags: only 1 means true.
        isTranslationDisabled = cursor.getInt(cursor.getColumnIndex("isTranslationDisabled")) == 1;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public InteractionType getResponseType() {
        return responseType;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }


    /**
     * Derives the count from the answers list, giving 0 while it is null, for example 3 after
     * three addAnswer calls on a fresh bubble.
     */
    public int getOptionsCount() {
        if (answers != null) {
            return answers.size();
        } else {
            return 0;
        }
    }

    public int getGroupid() {
        return groupid;
    }

    public String getFrom() {
        return from;
    }

    public double getDelay() {
        return delay;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setResponseType(InteractionType responseType) {
        this.responseType = responseType;
    }

    public int getQuestionsCount() {
        return questionsCount;
    }

    public int getNextBotChatConversationId() {
        return nextBubbleId;
    }

    public boolean isExitPoint() {
        return isExitPoint;
    }

    public boolean isEntryPointForNewTest() {
        return isEntryPointForNewTest;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public boolean isEntryPointForNewBot() {
        return isEntryPointForNewBot;
    }

    public int getScore() {
        return score;
    }

    public ContentType getAnswerType() {
        return answerType;
    }

    public ArrayList<String> getCorrectResponses() {
        return correctResponses;
    }

    public ArrayList<String> getAcceptedIncorrectResponses() {
        return acceptedIncorrectResponses;
    }

    public int getNextErrorBubbleId() {
        return nextErrorBubbleId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getNextFileName() {
        return nextFileName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getScoreBasedNextBubblesId() {
        return scoreBasedNextBubblesId;
    }

    public BotMediaController.PlaybackState getAudioPlayState() {
        return audioPlayState;
    }

    /**
     * Reads the field named audioDownloadState; the getter and setter use the broader media name.
     */
    public JobStatus getMediaDownloadState() {
        return audioDownloadState;
    }

    public void setAudioPlayState(BotMediaController.PlaybackState audioPlayState) {
        this.audioPlayState = audioPlayState;
    }

    public void setMediaDownloadState(JobStatus audioDownloadState) {
        this.audioDownloadState = audioDownloadState;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isCustomBubble() {
        return isCustomBubble;
    }

    /**
     * Creates the answers list on first use, so a bubble built without answers can still collect
     * them.
     */
    public void addAnswer(Answer answer) {
        if (answers == null) answers = new ArrayList<>();
        answers.add(answer);
    }

    /**
     * Gives a map of just id, text, sender and score, with id boxed as Long and score as Integer.
     */
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("id", id);
        dataMap.put("text", text);
        dataMap.put("from", from);
        dataMap.put("score", score);
        return dataMap;
    }

    public void setOptionsCount(int optionsCount) {
        this.optionsCount = optionsCount;
    }

    public String getAssumedCorrectResponse() {
        return assumedCorrectResponse;
    }

    public String getTag() {
        return tag;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public RegistrationStatus getBubbleState() {
        return bubbleState;
    }

    public void setBubbleState(RegistrationStatus bubbleState) {
        this.bubbleState = bubbleState;
    }

    /**
     * A null state counts as new, same as unregistered.
     */
    public boolean isNewBubble() {
        if (bubbleState == null || bubbleState == RegistrationStatus.unregistered) return true;
        else return false;
    }

    public int getTestStartBubbleId() {
        return testStartBubbleId;
    }

    public BubbleTranslation getBubbleTranslation() {
        return bubbleTranslation;
    }

    public void setBubbleTranslation(BubbleTranslation bubbleTranslation) {
        this.bubbleTranslation = bubbleTranslation;
    }

    /**
     * Returns the part of fileId before the first BotScript.SEPERATOR, or null when fileId is
     * blank; String.split reads the separator as a regular expression, and a fileId without it
     * comes back whole.
     */
    public String getFileName() {
        return StringUtils.isNotBlank(fileId) ? fileId.split(BotScript.SEPERATOR)[0] : null;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getYoutubeID() { return youtubeID;  }

    public boolean isTranslationDisabled() {
        return isTranslationDisabled;
    }
}

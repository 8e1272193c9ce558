/*
 * Flattens a BotChatConversation into plain fields for serialization, turning enums into ordinal
 * numbers, each Answer into an AnswerPayload, and null values into defaults such as 0, an empty
 * string or an empty list. Each entry and exit flag is stored under two field names, with and
 * without the is prefix, holding the same value. Everything is set in the single constructor, and
 * there are no getters.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

public class BotChatConversationPayload {

    private long id;
    private String text;
    private long timeStamp;
    private int responseType;
    private int optionsCount;
    private int groupid;
    private double delay;
    private int nextBubbleId;
    private boolean isExitPoint;
    private boolean exitPoint;
    private boolean isEntryPointForNewTest;
    private boolean entryPointForNewTest;
    private ArrayList<AnswerPayload> answers = new ArrayList<>();
    /**
     * The bot label default is always replaced by the source bubble's sender in the constructor,
     * but it still needs UtterApp.appContext when the payload is created.
     */
    private String from = UtterApp.appContext.getResources().getString(R.string.lbl_name_bot);
    private int questionsCount;
    private String filename;
    private boolean isEntryPointForNewBot;
    private boolean entryPointForNewBot;
    private int nextErrorBubbleId;
    private String fileId;
    private int score;
    private int audioState=0;
    private int answerType;
    private ArrayList<String> correctResponses = new ArrayList<>();
    private ArrayList<String> acceptedIncorrectResponses = new ArrayList<>();
    private String scoreBasedNextBubblesId="";
    /**
     * Static, so Gson leaves it out.
     */
    static String TAG="BotChatConversationPayload";

    private String mediaUrl;
    public BotChatConversationPayload(BotChatConversation botChatConversationObject) {
        this.id = botChatConversationObject.getId();
        this.text = botChatConversationObject.getText();
        this.timeStamp = botChatConversationObject.getTimeStamp();
        // The source must have a response type; a null here, such as a Cursor row with code 5
        // produces, throws NullPointerException, whereas answerType below is guarded.
        this.responseType = botChatConversationObject.getResponseType().ordinal();
        this.optionsCount = botChatConversationObject.getOptionsCount();
        // Each answer gets a fresh AnswerPayload; without answers the list stays empty rather than
        // null.
        if (botChatConversationObject.getAnswers() != null) {

            for (Answer answer : botChatConversationObject.getAnswers()) {

                answers.add(new AnswerPayload(answer));
            }

        }
        this.groupid = botChatConversationObject.getGroupid();
        this.nextBubbleId = botChatConversationObject.getNextBotChatConversationId();
        this.from = botChatConversationObject.getFrom();
        this.mediaUrl = botChatConversationObject.getMediaUrl();
        this.delay = botChatConversationObject.getDelay();
        this.questionsCount = botChatConversationObject.getQuestionsCount();
        this.filename = botChatConversationObject.getNextFileName();
        // Exit point is sent as the source bubble holds it.
        this.isExitPoint = botChatConversationObject.isExitPoint();
        this.exitPoint = isExitPoint;
        this.isEntryPointForNewTest = botChatConversationObject.isEntryPointForNewTest();
        this.entryPointForNewTest = isEntryPointForNewTest;
        this.isEntryPointForNewBot = botChatConversationObject.isEntryPointForNewBot();
        this.entryPointForNewBot = isEntryPointForNewBot;
        this.nextErrorBubbleId = botChatConversationObject.getNextErrorBubbleId();
        this.fileId = botChatConversationObject.getFileId();
        this.score = botChatConversationObject.getScore();
        // Always 0; the bubble's download state is not copied.
        audioState=0;

        // A missing answer type is sent as 0, the same number as the first ContentType constant.
        if (botChatConversationObject.getAnswerType()==null)
            answerType=0;
        else
            answerType=botChatConversationObject.getAnswerType().ordinal();

        if (StringUtils.isNullOrEmpty(botChatConversationObject.getScoreBasedNextBubblesId()))
            scoreBasedNextBubblesId="";
        else
            scoreBasedNextBubblesId=botChatConversationObject.getScoreBasedNextBubblesId();

        // A non-empty list is shared with the source bubble, not copied, so later edits to either
        // show in both; null or empty becomes a new empty list.
        if (botChatConversationObject.getCorrectResponses()!=null && !botChatConversationObject.getCorrectResponses().isEmpty()) {
            correctResponses = botChatConversationObject.getCorrectResponses();
        } else {
            correctResponses = new ArrayList<>();
        }

        if (botChatConversationObject.getAcceptedIncorrectResponses()!=null && !botChatConversationObject.getAcceptedIncorrectResponses().isEmpty()) {
            acceptedIncorrectResponses = botChatConversationObject.getAcceptedIncorrectResponses();
        } else {
            acceptedIncorrectResponses = new ArrayList<>();
        }
    }
}

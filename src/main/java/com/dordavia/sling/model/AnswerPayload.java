/*
 * Copies an Answer into a flat object for serialization, with the content type turned into its
 * enum ordinal and the score-based next bubbles kept as JSON text. All fields are set once in the
 * constructor.
 */
package com.dordavia.sling.model;

/**
 * Represents an Answer JSON Object
 */

public class AnswerPayload {


    private long id;
    private String text;
    private int answerType;
    private int nextBubbleId;
    private int score;
    private boolean isEntryPointForNewBot;
    private boolean isEntryPointForNewTest;
    private int questionsCount;
    private boolean isExitPoint;
    private String filename;
    private Object scoreBasedNextBubblesId;

    private String fileId;

    public AnswerPayload(Answer answer) {
        this.id = answer.getId();
        this.text = answer.getText();
        // The number follows ContentType declaration order, and an answer with a null type throws
        // NullPointerException here.
        this.answerType = answer.getAnswerType().ordinal();
        this.nextBubbleId = answer.getNext();
        this.score = answer.getScore();
        this.isEntryPointForNewBot = answer.isEntryPointForNewBot();
        this.isEntryPointForNewTest = answer.isEntryPointForNewTest();
        this.isExitPoint = answer.isExitPoint();
        this.questionsCount = answer.getQuestionscount();
        this.filename = answer.getFilename();
        this.scoreBasedNextBubblesId = answer.getScoreBasedNextBubblesId();
        this.fileId = answer.getFileId();
    }

}

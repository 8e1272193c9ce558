/*
 * Mutable score state for a bot script run: an overall total, correct and wrong answer counters,
 * and a test block with its own score, counters, scoring flag and next-bubbles id. It can be built
 * blank, from explicit values, or from the current row of a database Cursor. addScore feeds both
 * totals while test-specific scoring is on, and the two reset methods clear the test block to
 * different depths.
 */
package com.dordavia.sling.model;

import android.database.Cursor;

public class BotScriptScores {

    private int mScore = 0;
    private int correctAnswersCount = 0;
    private int wrongAnswersCount = 0;
    private int mTestSpecificScore = 0;
    private int mMaxTestCount = 0;
    /**
     * -1 is the idle value; both reset methods restore it here, while mMaxTestCount goes back to
     * 0.
     */
    private int mTestCount = -1;
    private boolean isTestOngoing;
    private boolean isTestSpecificScoringOn;
    private String mScoreBasedNextBubblesId;

    public BotScriptScores() {

    }

    /**
     * Argument order differs from field order: the scoring flag comes before maxTestCount and
     * testCount.
     */
    public BotScriptScores(int score, int correctAnswersCount, int wrongAnswersCount, int testSpecificScore, boolean isTestOngoing,
                           boolean isTestSpecificScoring, int maxTestCount, int testCount, String scoreBasedNextBubblesId) {
        mScore = score;
        this.correctAnswersCount = correctAnswersCount;
        this.wrongAnswersCount = wrongAnswersCount;
        mTestSpecificScore = testSpecificScore;
        this.isTestOngoing = isTestOngoing;
        isTestSpecificScoringOn = isTestSpecificScoring;
        mMaxTestCount = maxTestCount;
        mTestCount = testCount;
        mScoreBasedNextBubblesId = scoreBasedNextBubblesId;
    }

    public int getScore() {
        return mScore;
    }

    public int getTestSpecificScore() {
        return mTestSpecificScore;
    }

    public boolean isTestOnGoing() {
        return isTestOngoing;
    }

    public int getMaxTestCount() {
        return mMaxTestCount;
    }

    public int getTestCount() {
        return mTestCount;
    }

    public boolean isTestSpecificScoring() {
        return isTestSpecificScoringOn;
    }

    public String getScoreBasedNextBubblesId() {
        return mScoreBasedNextBubblesId;
    }

    public int getCorrectAnswersCount() {
        return correctAnswersCount;
    }

    public int getWrongAnswersCount() {
        return wrongAnswersCount;
    }

    /**
     * Always adds to the overall score, and adds to the test score only while the flag is set;
     * with the flag on, addScore(5) from totals 10 and 2 gives 15 and 7. Negative values subtract
     * from both.
     */
    public void addScore(int value) {
        mScore += value;
        if (isTestSpecificScoringOn)
            mTestSpecificScore += value;
    }

    public void setIsTestSpecificScoring(boolean flag) {
        isTestSpecificScoringOn = flag;
    }

    public void appendCorrectAnswersCount() {
        correctAnswersCount += 1;
    }

    public void appendWrongAnswersCount() {
        wrongAnswersCount += 1;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first; the two flags are
     * stored as integers and only the value 1 reads as true.
     */
    public BotScriptScores(Cursor cursor) {
        mScore = cursor.getInt(cursor.getColumnIndex("score"));
        correctAnswersCount = cursor.getInt(cursor.getColumnIndex("correctAnswersCount"));
        wrongAnswersCount = cursor.getInt(cursor.getColumnIndex("wrongAnswersCount"));
        mTestSpecificScore = cursor.getInt(cursor.getColumnIndex("testSpecificScore"));
        isTestOngoing = cursor.getInt(cursor.getColumnIndex("isTestOngoing")) == 1;
        isTestSpecificScoringOn = cursor.getInt(cursor.getColumnIndex("isTestSpecificScoringOn")) == 1;
        mMaxTestCount = cursor.getInt(cursor.getColumnIndex("maxTestCount"));
        mTestCount = cursor.getInt(cursor.getColumnIndex("testCount"));
        mScoreBasedNextBubblesId = cursor.getString(cursor.getColumnIndex("scoreBasedNextBubblesId"));
    }

    public void setmScore(int mScore) {
        this.mScore = mScore;
    }

    public void setCorrectAnswersCount(int correctAnswersCount) {
        this.correctAnswersCount = correctAnswersCount;
    }

    public void setWrongAnswersCount(int wrongAnswersCount) {
        this.wrongAnswersCount = wrongAnswersCount;
    }

    public void setmTestSpecificScore(int mTestSpecificScore) {
        this.mTestSpecificScore = mTestSpecificScore;
    }

    public void setTestOnGoing(boolean testOnGoing) {
        isTestOngoing = testOnGoing;
    }

    public void setTestSpecificScoringOn(boolean testSpecificScoringOn) {
        isTestSpecificScoringOn = testSpecificScoringOn;
    }

    public void setMaxTestCount(int mMaxTestCount) {
        this.mMaxTestCount = mMaxTestCount;
    }

    public void setTestCount(int mTestCount) {
        this.mTestCount = mTestCount;
    }

    public void setScoreBasedNextBubblesId(String mScoreBasedNextBubblesId) {
        this.mScoreBasedNextBubblesId = mScoreBasedNextBubblesId;
    }

    /**
     * Ends a test but keeps its score, the scoring flag and the next-bubbles id, unlike
     * resetScoreSpecificParameters.
     */
    public void resetTestScores() {
        isTestOngoing = false;
        mMaxTestCount = 0;
        mTestCount = -1;
    }

    /**
     * Clears the whole test block; the overall score and the correct and wrong counters are left
     * as they are.
     */
    public void resetScoreSpecificParameters() {
        mTestSpecificScore = 0;
        mMaxTestCount = 0;
        mTestCount = -1;
        isTestOngoing = false;
        isTestSpecificScoringOn = false;
        mScoreBasedNextBubblesId = null;
    }
}

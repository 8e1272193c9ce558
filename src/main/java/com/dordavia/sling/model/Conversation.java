/*
 * Gson model of one analysed sentence. A Conversation holds a Sentence, which holds a list of Word
 * entries and a list of Translation entries. Each Word may carry a Correction with the correct and
 * incorrect text spans as SelectedTextIndices, and each Translation carries one selected span.
 * Lists and nested objects are null when the JSON lacks their keys, so callers must check before
 * iterating.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class contains information associated with individual sentences of a conversation.<br/>
 *
 */

public class Conversation {

    @SerializedName("sentence")
    private Sentence mSentence;

    public Sentence getSentence() {
        return mSentence;
    }

    public void setSentence(Sentence sentence) {
        this.mSentence = sentence;
    }

    /**
     * Holds the per-word results and the translations side by side. The code does not link them by
     * position.
     */
    public static class Sentence {
        @SerializedName("words")
        private ArrayList<Word> mWords;
        @SerializedName("translation")
        private ArrayList<Translation> mTranslation;

        public ArrayList<Word> getWords() {
            return mWords;
        }

        public void setWords(ArrayList<Word> words) {
            this.mWords = words;
        }

        public ArrayList<Translation> getTranslation() {
            return mTranslation;
        }

        public void setTranslation(ArrayList<Translation> translation) {
            this.mTranslation = translation;
        }
    }

    /**
     * One word's result. The correction is null when the JSON has no "correction" object.
     */
    public static class Word {
        @SerializedName("correction")
        private Correction mCorrection;

        public Correction getCorrection() {
            return mCorrection;
        }

        public void setCorrection(Correction correction) {
            this.mCorrection = correction;
        }

        /**
         * Pairs the span the JSON calls "correct" with the span it calls "incorrect".
         */
        public static class Correction {
            @SerializedName("correct")
            private SelectedTextIndices mCorrectTextIndices;
            @SerializedName("incorrect")
            private SelectedTextIndices mInCorrectTextIndices;

            public SelectedTextIndices getCorrect() {
                return mCorrectTextIndices;
            }

            public void setCorrect(SelectedTextIndices correct) {
                this.mCorrectTextIndices = correct;
            }

            public SelectedTextIndices getInCorrect() {
                return mInCorrectTextIndices;
            }

            public void setInCorrect(SelectedTextIndices incorrect) {
                this.mInCorrectTextIndices = incorrect;
            }
        }
    }

    public static class Translation {

        private SelectedTextIndices mSelectedTextIndices;

        public SelectedTextIndices getSelectedTextIndices() {
            return mSelectedTextIndices;
        }

        public void setSelectedTextIndices(SelectedTextIndices selectedTextIndices) {
            this.mSelectedTextIndices = selectedTextIndices;
        }
    }
}

/*
 * Holds the fields of one dictionary lookup: the word searched for, its translation and meaning, a
 * description URL and an audio pronunciation file value. It is a plain mutable bean with no logic,
 * so each getter returns what its setter last stored, and every field is null until set.
 */
package com.dordavia.sling.model.translate;

public class APIDictionary {

    private String wordDescriptionUrl;
    private String translateWord;
    private String audioPronunciationFile;
    private String wordMeaning;
    private String wordToFind;

    public String getWordDescriptionUrl() {
        return wordDescriptionUrl;
    }

    public void setWordDescriptionUrl(String value) {
        this.wordDescriptionUrl = value;
    }

    public String getTranslateWord() {
        return translateWord;
    }

    public void setTranslateWord(String value) {
        this.translateWord = value;
    }

    public String getAudioPronunciationFile() {
        return audioPronunciationFile;
    }

    public void setAudioPronunciationFile(String value) {
        this.audioPronunciationFile = value;
    }

    public String getWordMeaning() {
        return wordMeaning;
    }

    public void setWordMeaning(String value) {
        this.wordMeaning = value;
    }

    public String getWordToFind() {
        return wordToFind;
    }

    public void setWordToFind(String value) {
        this.wordToFind = value;
    }
}

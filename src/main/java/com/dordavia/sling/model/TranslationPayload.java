/*
 * Constructor-only holder for one translation job of a bot bubble, recording file name, bubble id,
 * target code, source text and storage bucket.
 */
package com.dordavia.sling.model;

public class TranslationPayload {

    static String TAG = "TranslationPayload";
    private String translationCode;
    private long bubbleId;
    private String sourceString;
    private String storageBucket;
    private String botFileName;
    private String botFilePath;

    public TranslationPayload(String botFileName, long bubbleId, String translationCode, String sourceString, String storageBucket, int partImageSeq) {
        this.botFileName = botFileName;
        this.translationCode = translationCode;
        this.bubbleId = bubbleId;
        this.sourceString = sourceString;
        this.storageBucket = storageBucket;
        setBotFilePath(partImageSeq);
    }

    public void setBotFilePath(int partImageSeq) {
        // A value of -1 means no part image and leaves botFilePath null; for example, 4 stores
        // "4".
        if (partImageSeq != -1) {
            this.botFilePath = String.valueOf(partImageSeq);
        }
    }
}

package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * One saved audio recording: its file path and name, when it was made and its duration in
 * milliseconds, serialised under lowercase keys like NotesCollectionItem.
 */
public class AudioCollectionItem {

    /**
     * The JSON keys are fixed by these annotations. Fields can be renamed freely, but changing a
     * key stops earlier stored items from reading back.
     */
    @SerializedName("filepath")
    private String filePath;
    @SerializedName("filename")
    private String fileName;
    @SerializedName("timestamp")
    private long timeStamp;
    /**
     * In milliseconds.
     */
    @SerializedName("duration")
    private long duration;

    public AudioCollectionItem(String filePath, String fileName, long timeStamp, long duration) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.timeStamp = timeStamp;
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getDuration() {
        return duration;
    }
}

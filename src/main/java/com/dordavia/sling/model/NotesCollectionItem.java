/*
 * One saved note: its text, a long timestamp and a file path, mapped to the lower-case keys
 * "notetext", "timestamp" and "filepath".
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class NotesCollectionItem {

    @SerializedName("notetext")
    private String noteText;
    @SerializedName("timestamp")
    private long timeStamp;
    @SerializedName("filepath")
    private String filePath;

    /**
     * The parameter order is filePath, noteText, timeStamp, which differs from the field order.
     * Both leading parameters are Strings, so swapping them still compiles.
     */
    public NotesCollectionItem(String filePath, String noteText, long timeStamp) {
        this.filePath = filePath;
        this.noteText = noteText;
        this.timeStamp = timeStamp;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Content kinds, which Gson reads and writes as the strings "0" through "5".
 */
package com.dordavia.sling.status;

import com.google.gson.annotations.SerializedName;

public enum ContentType {
    @SerializedName("0")
    Text,
    @SerializedName("1")
    ScoreText,
    @SerializedName("2")
    Image,
    @SerializedName("3")
    Audio,
    @SerializedName("4")
    SpeechRec,
    @SerializedName("5")
    Recording,
    /**
     * Has no annotation, so Gson uses its constant name.
     */
    RecordingStop
}

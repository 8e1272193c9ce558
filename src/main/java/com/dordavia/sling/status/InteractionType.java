/*
 * Interaction kinds, mapped by Gson to the strings "0" through "8". Changing an annotation changes
 * the wire value.
 */
package com.dordavia.sling.status;

import com.google.gson.annotations.SerializedName;

public enum InteractionType {
    @SerializedName("0")
    None,
    @SerializedName("1")
    Tap,
    @SerializedName("2")
    Image,
    @SerializedName("3")
    Audio,
    @SerializedName("4")
    Input,
    @SerializedName("5")
    Command,
    @SerializedName("6")
    Rating,
    @SerializedName("7")
    Gif,
    @SerializedName("8")
    Video
}

/*
 * Mutable range, serialised by Gson under the same names as its fields.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * A range of a text, from startIndex (inclusive) to endIndex (exclusive).
 */
public class SelectedTextIndices {

    @SerializedName("startIndex")
    private int startIndex;

    @SerializedName("endIndex")
    private int endIndex;

    /**
     * Nothing checks that start is at most end or that both lie within the text. For "lo" in
     * "hello" the range is (3, 5), length 5 − 3 = 2.
     */
    public SelectedTextIndices(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}

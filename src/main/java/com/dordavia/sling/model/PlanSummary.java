/*
 * Summary text for a plan, plus a list of indices of points to highlight, both mapped from JSON
 * keys of the same name.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlanSummary {
    @SerializedName("summaryText")
    private String summaryText;

    @SerializedName("highlightedPointIndices")
    private ArrayList<Integer> highlightedPointIndices = new ArrayList<>();

    /**
     * The passed list replaces the field's initial empty list and is kept by reference. Passing
     * null leaves the field null, and later edits the caller makes to the list show up here.
     */
    public PlanSummary(String summaryText, ArrayList<Integer> highlightedPointIndices) {
        this.summaryText = summaryText;
        this.highlightedPointIndices = highlightedPointIndices;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public ArrayList<Integer> getHighlightedPointIndices() {
        return highlightedPointIndices;
    }

    public void setHighlightedPointIndices(ArrayList<Integer> highlightedPointIndices) {
        this.highlightedPointIndices = highlightedPointIndices;
    }
}

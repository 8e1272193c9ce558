package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A chapter of a product as the server sends it, with its trends (topics).
 */
public class TrendCategory {

    @SerializedName("chapterId")
    private int chapterId;

    @SerializedName("chapterName")
    private String chapterName;

    /**
     * Orders chapters within a product.
     */
    @SerializedName("sortKey")
    private int sortKey;

    /**
     * Null, not empty, when the reply has no "trends" key.
     */
    @SerializedName("trends")
    private ArrayList<Trend> trends;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getSortKey() {
        return sortKey;
    }

    public ArrayList<Trend> getTrends() {
        return trends;
    }
}

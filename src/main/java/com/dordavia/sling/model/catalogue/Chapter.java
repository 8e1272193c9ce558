/*
 * One chapter entry that can sit in an Item list. chapterId, chapterName and sortKey map from
 * JSON, while productId is supplied through the constructor or setter.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.Item;
import com.google.gson.annotations.SerializedName;

public class Chapter implements Item {

    @SerializedName("chapterId")
    int chapterId;

    @SerializedName("chapterName")
    String chapterName;

    int productId;

    @SerializedName("sortKey")
    private int sortKey;

    public Chapter(int chapterId, int productId, String chapterName, int sortKey) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.productId = productId;
        this.sortKey = sortKey;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Always returns true for every chapter, whatever its fields hold.
     */
    @Override
    public boolean isCategory() {
        return true;
    }


    public int getSortKey() {
        return sortKey;
    }


    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }
}

/*
 * Records one user's completion percentage for a product, identified by product, category and
 * catalogue ids, together with a timestamp. Gson SerializedName annotations fix the JSON keys of
 * the ids and the percentage, while userName and timeStamp carry no annotation.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class UserProductProgress {
    String userName;
    @SerializedName("productId")
	int productId;
    @SerializedName("categoryId")
	int categoryId;
    @SerializedName("catalogueId")
    int catalogueId;
    /**
     * Read and written through getProgress and setProgress, while the field keeps the JSON key
     * completionPercentage.
     */
    @SerializedName("completionPercentage")
    int completionPercentage;
	/**
	 * The initializer sets 0, but both constructors overwrite it with their argument.
	 */
	long timeStamp = 0;

	public UserProductProgress(String userName, int productId, int categoryId, int catalogueId, int completionPercentage, long timeStamp) {
        this.userName = userName;
        this.productId = productId;
		this.categoryId = categoryId;
		this.catalogueId = catalogueId;
		this.completionPercentage = completionPercentage;
		this.timeStamp = timeStamp;

    }

    /**
     * Leaves completionPercentage at 0; use this form when the percentage is supplied later
     * through setProgress.
     */
    public UserProductProgress(String userName, int productId, int categoryId, int catalogueId,
                               long timeStamp) {
        this.userName = userName;
        this.productId = productId;
		this.categoryId = categoryId;
		this.catalogueId = catalogueId;
        this.timeStamp = timeStamp;
    }

    public String getUserName() {
        return  userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public int getProgress() {
        return completionPercentage;
    }

    public void setProgress(int completionPercentage) {
        this.completionPercentage = completionPercentage;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}

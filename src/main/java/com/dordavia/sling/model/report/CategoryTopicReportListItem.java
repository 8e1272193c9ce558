/*
 * One category within a catalogue report: its category id and the product reports under it, mapped
 * from "categoryId" and "productTopicReportList". If the list key is missing, Gson leaves the list
 * null rather than empty, so callers should check for null before iterating it.
 */
package com.dordavia.sling.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryTopicReportListItem {

    @SerializedName("productTopicReportList")
    private List<ProductTopicReportResponse> productTopicReportList;

    @SerializedName("categoryId")
    private int categoryId;

    public void setProductTopicReportList(List<ProductTopicReportResponse> productTopicReportList) {
        this.productTopicReportList = productTopicReportList;
    }

    public List<ProductTopicReportResponse> getProductTopicReportList() {
        return productTopicReportList;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}

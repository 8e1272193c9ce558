/*
 * Top level of a topic report: a catalogue id and its list of per-category reports, read by Gson
 * from "catalogueId" and "categoryTopicReportList". Each category item lists product reports, each
 * product lists topics, and each topic lists the result of each session.
 */
package com.dordavia.sling.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogueTopicReportResponse {

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("categoryTopicReportList")
    private List<CategoryTopicReportListItem> categoryTopicReportList;

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCategoryTopicReportList(List<CategoryTopicReportListItem> categoryTopicReportList) {
        this.categoryTopicReportList = categoryTopicReportList;
    }

    public List<CategoryTopicReportListItem> getCategoryTopicReportList() {
        return categoryTopicReportList;
    }
}

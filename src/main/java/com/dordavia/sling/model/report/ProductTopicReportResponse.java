/*
 * Report for one product. It repeats the catalogue, category and product ids that place it in the
 * report tree and holds the TopicsItem entries read from "topics". Ids missing from the JSON read
 * as 0, because Gson leaves int fields at their default. The setters also let the object be built
 * or changed in code.
 */
package com.dordavia.sling.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductTopicReportResponse {

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("productId")
    private int productId;

    @SerializedName("topics")
    private List<TopicsItem> topics;

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setTopics(List<TopicsItem> topics) {
        this.topics = topics;
    }

    public List<TopicsItem> getTopics() {
        return topics;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}

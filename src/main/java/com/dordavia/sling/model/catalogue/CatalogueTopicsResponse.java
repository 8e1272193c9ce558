/*
 * Carries one catalogue id and its list of ProductChapter entries, both filled by Gson from the
 * keys named in their annotations. productChapterList is null if the key is absent.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogueTopicsResponse {
    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("productChapterList")
    private List<ProductChapter> productChapterList;

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public List<ProductChapter> getProductChapterList() {
        return productChapterList;
    }

    public void setProductChapterList(List<ProductChapter> productChapterList) {
        this.productChapterList = productChapterList;
    }
}

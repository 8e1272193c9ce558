/*
 * Gson reply shape: a product id and its chapters as TrendCategory objects. Fields missing from
 * the JSON stay 0 or null.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.TrendCategory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The chapters of one product, each with its trends.
 */
public class ProductChapter {

    @SerializedName("productId")
    private int productId;

    @SerializedName("chapters")
    private List<TrendCategory> chapters;

    public int getProductId() {
        return productId;
    }

    public List<TrendCategory> getChapters() {
        return chapters;
    }
}

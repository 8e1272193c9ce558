/*
 * Built either by Gson from a catalogue reply or from saved values by the constructor. The
 * constructor sets no products, so products stays null for those categories. Serializable, so the
 * whole category, with its products, can be written as one object.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A category of a catalogue, with its products. catalogueId has no JSON key: the catalogue the
 * category arrives in is its parent.
 */
public class Category implements Serializable {

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("categoryDescription")
    private String categoryDescription;

    /**
     * Gson still reads a catalogueId key by field name if the JSON has one; otherwise a parsed
     * category keeps 0, and only the constructor sets it.
     */
    private int catalogueId;

    @SerializedName("sortKey")
    private int sortKey;

    @SerializedName("products")
    private List<Product> products;

    public Category(int categoryId, String categoryName, String categoryDescription, int catalogueId, int sortKey) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryDescription = categoryDescription;
        this.catalogueId = catalogueId;
        this.sortKey = sortKey;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    /**
     * Named getCatalogId while the field is catalogueId.
     */
    public int getCatalogId() {
        return catalogueId;
    }

    public int getSortKey() {
        return sortKey;
    }

    /**
     * Null for categories made by the constructor, so check before iterating.
     */
    public List<Product> getProducts() {
        return products;
    }
}

/*
 * Builds a display model for one catalogue category from a Category. Its product view models
 * arrive later through setProducts, which also decides whether a see-all link is offered.
 */
package com.dordavia.sling.model.viewmodel;

import com.dordavia.sling.model.catalogue.Category;

import java.util.ArrayList;

/**
 * This class represents a category item of the product catalogue together with its products
 */
public class CategoryViewModel {

    boolean isSeeAllEnabled;
    private int catalogueId = -1;
    private int categoryId = -1;
    private String categoryName;
    private ArrayList<ProductViewModel> products = new ArrayList<>();

    /**
     * Copies the ids and name from the category; the product list starts empty and the see-all
     * flag false until setProducts runs.
     */
    public CategoryViewModel(Category category) {
        this.categoryId = category.getCategoryId();
        this.categoryName = category.getCategoryName();
        this.catalogueId = category.getCatalogId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int value) {
        this.categoryId = value;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String value) {
        this.categoryName = value;
    }

    public ArrayList<ProductViewModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductViewModel> value) {
        this.products = value;
        // More than two products enables see-all: three products give true, two give false; a null
        // list throws here.
        setSeeAllEnabled(value.size() > 2);
    }

    public int getProductSize() {
        return products.size();
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int value) {
        this.catalogueId = value;
    }

    public boolean isSeeAllEnabled() {
        return isSeeAllEnabled;
    }

    public void setSeeAllEnabled(boolean seeAllEnabled) {
        isSeeAllEnabled = seeAllEnabled;
    }
}

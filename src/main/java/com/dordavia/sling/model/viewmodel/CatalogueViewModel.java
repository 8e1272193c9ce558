package com.dordavia.sling.model.viewmodel;

import com.dordavia.sling.database.ProductStore;
import com.dordavia.sling.model.catalogue.Catalogue;

import java.util.ArrayList;

/**
 * A catalogue as the catalogue lists show it: its name, image and number of products, and the
 * categories once they are set.
 */
public class CatalogueViewModel {

    private int catalogueId;
    private String catalogueName;
    private String imageURL;
    private int productCount;
    /**
     * Empty, not null, until setCategories replaces it.
     */
    private ArrayList<CategoryViewModel> categories = new ArrayList<>();

    /**
     * The product count is read from the saved products of the catalogue.
     */
    public CatalogueViewModel(Catalogue catalogue) {
        this.catalogueId = catalogue.getCatalogueId();
        this.catalogueName = catalogue.getCatalogueName();
        this.imageURL = catalogue.getImageURL();
        // The store is read once, here, so the count does not follow later changes to the saved
        // products.
        this.productCount = ProductStore.getInstance().getProductsByCatalogue(catalogueId).size();
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public String getCatalogueName() {
        return catalogueName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getProductCount() {
        return productCount;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show here too.
     */
    public void setCategories(ArrayList<CategoryViewModel> categories) {
        this.categories = categories;
    }
}

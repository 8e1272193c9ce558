/*
 * Singleton wrapper around one ProductDao that forwards product reads, counts and saves, adding
 * only a null check before batch saves.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.catalogue.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductStore {

    private static final ProductStore instance = new ProductStore();

    private ProductDao productDao = new ProductDao();

    private ProductStore() {
    }

    public static ProductStore getInstance() {

        return instance;

    }

    public ArrayList<Product> getProductsByCategory(int categoryId) {
        return productDao.getProductsByCategory(categoryId);
    }

    public ArrayList<Product> getProductsByCatalogue(int catalogueId) {
        return productDao.getProductsByCatalogue(catalogueId);
    }

    /**
     * Counts only products in the catalogue held in preferences that are not marked coming soon.
     */
    public int countProducts() {
        return productDao.countProducts();
    }

    public void saveProducts(List<Product> products, int categoryId) {
        // A null list is ignored silently; an empty list reaches the DAO and inserts nothing.
        if (products != null) {
            productDao.insertProducts(products, categoryId);
        }
    }

    public Product getProduct(int productId) {
        return productDao.getProduct(productId);
    }

    /**
     * Maps product id to category id; null or empty ids give an empty map.
     */
    public HashMap<Integer, Integer> getCategoryIdsByProductIds(ArrayList<Integer> ids) {
        return productDao.getCategoryIdsByProductIds(ids);
    }

}

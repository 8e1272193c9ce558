/*
 * Process-wide singleton that forwards category saves and lookups to one CategoryDao, created when
 * the class loads.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.catalogue.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryManager {
    private static final CategoryManager INSTANCE = new CategoryManager();

    private CategoryDao categoryDao = new CategoryDao();

    public static CategoryManager getInstance() {
        return INSTANCE;
    }


    private CategoryManager() {

    }

    /**
     * A null list is ignored; otherwise every category is stored under parentCatalogueId.
     */
    public void saveCategories(List<Category> categoryList, int parentCatalogueId) {
        if (categoryList != null) {
            categoryDao.insertCategories(categoryList,parentCatalogueId);
        }
    }

    /**
     * The argument is used as the catalogueId filter in CategoryDao.getCategories, which returns
     * null when no rows match.
     */
    public ArrayList<Category> getCategories(int parentCategoryId) {
        return categoryDao.getCategories(parentCategoryId);
    }

    public Category getCategory(int categoryId) {
        return categoryDao.getCategory(categoryId);
    }
}

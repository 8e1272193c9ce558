/*
 * Writes and reads category rows tied to a parent catalogue, using readCategory to turn each row
 * into a Category. getCategories returns null, not an empty list, when nothing matches.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.catalogue.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends DbAccess {
    /**
     * Every category is written under parentCatalogueId, whatever catalogue the object itself
     * names. Ids of zero or less are left out of the values, and each row goes through its own
     * replace.
     */
    public void insertCategories(List<Category> categories, int parentCatalogueId) {
        for (Category category : categories) {
            ContentValues contentValues = new ContentValues();
            if (category.getCategoryId() > 0) {
                contentValues.put("categoryId", category.getCategoryId());
            }

            contentValues.put("categoryName", category.getCategoryName());
            contentValues.put("categoryDescription", category.getCategoryDescription());
            contentValues.put("catalogueId", parentCatalogueId);
            contentValues.put("sortKey", category.getSortKey());

            database.replace("category", null, contentValues);
        }
    }

    public ArrayList<Category> getCategories(int parentCatalogueId) {
        // Stays null unless at least one row is read, so callers get null for a catalogue with no
        // categories or for a null cursor. _categories collects the rows and is handed over only
        // after the loop.
        ArrayList<Category> categories = null;
        ArrayList<Category> _categories = new ArrayList<>();

        // Rows come back ordered by sortKey.
        Cursor cursor = database.query(false, "category", null, "? = catalogueId", new String[]{
                parentCatalogueId + ""}, null, null, "sortKey", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    Category category = readCategory(cursor);

                    _categories.add(category);
                } while (cursor.moveToNext());
                categories = _categories;
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return categories;
    }

    private Category readCategory(Cursor cursor) {
        Category category = new Category(cursor.getInt(cursor.getColumnIndex("categoryId")),
                cursor.getString(cursor.getColumnIndex("categoryName")),
                cursor.getString(cursor.getColumnIndex("categoryDescription")),
                cursor.getInt(cursor.getColumnIndex("catalogueId")),
                cursor.getInt(cursor.getColumnIndex("sortKey"))
        );
        return category;
    }

    public Category getCategory(int categoryId) {
        Category category = null;
        // Returns null when the cursor is null or no row has this categoryId.
        Cursor cursor = database.query(true, "category", null, "? = categoryId", new String[]{
                categoryId + ""}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                category = readCategory(cursor);
            }
            cursor.close();
        }
        return category;
    }
}

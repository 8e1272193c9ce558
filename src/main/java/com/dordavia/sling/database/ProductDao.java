/*
 * Stores catalogue products and answers product lookups by id, by category and by catalogue,
 * joining product with category and catalogue for catalogue-wide queries. Catalogue counts use the
 * CURRENT_CATALOGUE_ID preference and skip products whose status is COMINGSOON. Boolean flags are
 * written as 1 or 0 and read back as ints, and readProduct turns each row into a Product by column
 * name.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductDao extends DbAccess {

    public long insertProduct(Product product, int categoryId) {
        ContentValues values = new ContentValues();

        // A product id of zero or less is not written, leaving that column to whatever default the
        // table gives it; positive ids are stored as given.
        if (product.getProductId() > 0)
            values.put("productId", product.getProductId());

        values.put("productName", product.getProductName());
        values.put("productOverview", product.getProductOverview());
        values.put("imageURL", product.getImageURL());
        values.put("thumbnailURL", product.getThumbnailURL());
        values.put("logoURL", product.getLogoURL());
        values.put("isCertified", product.getIsCertified() ? 1 : 0);
        values.put("isNew", product.getIsNew() ? 1 : 0);
        values.put("isOneTapItem", product.getIsOneTapItem() ? 1 : 0);
        values.put("categoryId", categoryId);
        values.put("productTopicCount", product.getProductTopicCount());
        values.put("sortKey", product.getSortKey());
        values.put("productStatus", product.getProductStatus());
        // Holds the new row id, or -1 if the insert was rejected.
        long productId = db.insert("product", null, values);

        return productId;
    }

    /**
     * Every product is filed under the same categoryId passed in, whatever category the Product
     * itself carries, and individual insert results are not checked.
     */
    public void insertProducts(List<Product> products, int categoryId) {

        for (Product product : products) {
            insertProduct(product, categoryId);
        }
    }

    public ArrayList<Product> getProductsByCategory(int categoryId) {
        ArrayList<Product> products = new ArrayList<Product>();

        // Rows come back ordered by sortKey ascending, with the category id passed as a bound
        // string argument.
        Cursor c = db.query(true, "product", null, "? = categoryId",
                new String[]{categoryId + ""}, null, null, "sortKey", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    products.add(readProduct(c));
                } while (c.moveToNext());
                c.close();
            } else {
                c.close();
            }
        }
        return products;
    }

    public ArrayList<Product> getProductsByCatalogue(int catalogueId) {
        ArrayList<Product> products = new ArrayList<Product>();
        // Inner join through category to catalogue, so products whose category is missing or
        // belongs to another catalogue are left out.
        String sql = "SELECT product.*  FROM product, category, catalogue" +
                " WHERE product.categoryId = category.categoryId" +
                " AND category.catalogueId = catalogue.catalogueId" +
                " AND catalogue.catalogueId = " + catalogueId;
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    products.add(readProduct(c));
                } while (c.moveToNext());
                c.close();
            } else {
                c.close();
            }
        }
        return products;
    }

    /**
     * Counts products in the catalogue held in preferences; with the -1 default only a catalogue
     * with id -1 would match. The status test compares against the enum's ordinal, so stored
     * productStatus values depend on the declaration order of Product.ProductStatus.
     */
    public int countProducts() {
        int count = 0;
        ArrayList<Product> products = new ArrayList<Product>();
        String sql = "SELECT COUNT(product.productId" +
                ") FROM product, category, catalogue" +
                " WHERE product.categoryId = category.categoryId" +
                " AND category.catalogueId = catalogue.catalogueId" +
                " AND catalogue.catalogueId = " + Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1) +
                " AND product.productStatus != " + Product.ProductStatus.COMINGSOON.ordinal();
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            // A COUNT query without grouping yields one row, so this check only guards an empty
            // cursor; count stays 0 otherwise.
            if (c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    public HashMap<Integer, Integer> getCategoryIdsByProductIds(ArrayList<Integer> productIds) {
        HashMap<Integer, Integer> productCategoryMap = new HashMap<>();
        // Null or empty input skips the query and returns an empty map.
        if (productIds != null && !productIds.isEmpty()) {
            // Builds a comma-separated id list, e.g. [3, 7] becomes "3,7," and the regex strips
            // the final comma to give IN (3,7).
            StringBuilder sb = new StringBuilder("");
            for (Integer productId : productIds) {
                sb.append(productId).append(",");
            }
            String sql = "SELECT productId , categoryId FROM product" +
                    " WHERE productId IN (" + sb.toString().replaceAll(",$", "") + ")";

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Keyed by product id, so ids with no product row are simply absent from
                        // the map.
                        productCategoryMap.put(c.getInt(c.getColumnIndex("productId")), c.getInt(c.getColumnIndex("categoryId")));
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        return productCategoryMap;
    }

    public Product getProduct(int productId) {
        // Null when no product has this id.
        Product product = null;
        Cursor c = db.query(true, "product", null, "? = productId",
                new String[]{String.valueOf(productId)}, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                product = readProduct(c);
            }
            c.close();
        }
        return product;
    }

    /**
     * Flags come back as ints, and the argument order must match the Product constructor that
     * takes them.
     */
    private Product readProduct(Cursor c) {
        return new Product(
                c.getInt(c.getColumnIndex("productId")),
                c.getString(c.getColumnIndex("productName")),
                c.getString(c.getColumnIndex("productOverview")),
                c.getString(c.getColumnIndex("imageURL")),
                c.getString(c.getColumnIndex("thumbnailURL")),
                c.getString(c.getColumnIndex("logoURL")),
                c.getInt(c.getColumnIndex("isCertified")),
                c.getInt(c.getColumnIndex("isNew")),
                c.getInt(c.getColumnIndex("isOneTapItem")),
                c.getInt(c.getColumnIndex("categoryId")),
                c.getInt(c.getColumnIndex("productTopicCount")),
                c.getInt(c.getColumnIndex("sortKey")),
                c.getInt(c.getColumnIndex("productStatus"))
        );
    }

}

/*
 * Persists the links between products and plans, each with an availability flag stored as 1 or 0,
 * and lists the links for one product. PlanDao's joins read this table, so only rows with
 * isAvailable = 1 make a plan show up in its available-plan lists.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.catalogue.ProductPlanMapping;

import java.util.ArrayList;

public class ProductPlanMappingDao extends DbAccess {

    private static ContentValues toContentValues(ProductPlanMapping productPlanMapping) {
        ContentValues cv = new ContentValues();

        cv.put("planId", productPlanMapping.getPlanId());
        cv.put("productId", productPlanMapping.getProductId());
        cv.put("isAvailable", productPlanMapping.isAvailable() ? 1 : 0);

        return cv;
    }

    private static ProductPlanMapping readProductPlanMapping(Cursor c) {
        return new ProductPlanMapping(c.getInt(c.getColumnIndex("planId")),
                c.getInt(c.getColumnIndex("productId")),
                c.getInt(c.getColumnIndex("isAvailable")));
    }
    /**
     * Returns every mapping for the product, available or not; the list is empty when none exist.
     */
    public ArrayList<ProductPlanMapping> getProductPlanMappings(int productId) {
        ArrayList<ProductPlanMapping> productPlanMappings = new ArrayList<>();

        Cursor c = db.query(true, "product_plan_mapping", null, "? = productId",
                new String[]{productId + ""}, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    productPlanMappings.add(readProductPlanMapping(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        return productPlanMappings;


    }

    public boolean insertProductPlanMapping(ProductPlanMapping productPlanMapping) {
        // A null mapping is not inserted and reports false, the same as a failed insert.
        long status = -1;
        if (productPlanMapping != null) {
            status = db.insert("product_plan_mapping", null,
                    toContentValues(productPlanMapping));
        }

        return status != -1;
    }

    /**
     * Empties the whole table, removing mappings for all products at once.
     */
    public boolean clearProductPlanMappings() {
        return db.delete("product_plan_mapping", null, null) != -1;
    }
}

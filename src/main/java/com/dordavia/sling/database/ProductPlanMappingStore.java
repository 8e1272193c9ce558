/*
 * Singleton front for product-to-plan links that forwards lookups by product, single inserts and
 * full clears to one ProductPlanMappingDao, passing a null mapping through so the DAO reports it
 * as not saved.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.catalogue.ProductPlanMapping;

import java.util.ArrayList;

public class ProductPlanMappingStore {

    private static final ProductPlanMappingStore instance = new ProductPlanMappingStore();

    private ProductPlanMappingDao dao = new ProductPlanMappingDao();

    private ProductPlanMappingStore () {

    }

    public static ProductPlanMappingStore getInstance () {
        return  instance;
    }

    public ArrayList<ProductPlanMapping> getProductPlanMappings(int productId) {
        return dao.getProductPlanMappings(productId);
    }

    public boolean saveProductPlanMapping (ProductPlanMapping productPlanMapping) {
        return dao.insertProductPlanMapping(productPlanMapping);
    }

    public boolean clearProductPlanMappings() {
        return dao.clearProductPlanMappings();
    }
}

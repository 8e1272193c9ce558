package com.dordavia.sling.model.catalogue;

/**
 * Links a plan to a product; isAvailable 1 means the plan is offered for the product, 0 that the
 * user is subscribed to it under the plan.
 */
public class ProductPlanMapping {

    private int planId;
    private int productId;
    private int isAvailable;

    public ProductPlanMapping(int planId, int productId, int isAvailable) {
        this.planId = planId;
        this.productId = productId;
        this.isAvailable = isAvailable;
    }

    public int getPlanId() {
        return planId;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isAvailable() {
        // Only exactly 1 counts. Any other value reads as not available.
        return isAvailable == 1;
    }
}

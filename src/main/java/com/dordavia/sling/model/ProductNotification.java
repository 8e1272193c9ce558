/*
 * Product notification that adds a productName to the base notification data. The constructor
 * forwards its three ints to the base and never sets productName, which has no setter.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class ProductNotification extends UtterNotificationData {

    @SerializedName("productName")
    String productName;

    public ProductNotification(int subCategoryId, int subCategoryLevel, int productId) {
        super(subCategoryId, subCategoryLevel, productId);
    }

    public String getProductName() {
        return productName;
    }
}

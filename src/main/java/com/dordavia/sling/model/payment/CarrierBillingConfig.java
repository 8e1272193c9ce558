/*
 * Request body wrapper. When CarrierBillingHelper serializes it, Gson writes the PurchaseRequest
 * under the key "inAppPurchaseRequest".
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

public class CarrierBillingConfig {

    @SerializedName("inAppPurchaseRequest")
    private PurchaseRequest purchaseRequest;

    public CarrierBillingConfig(PurchaseRequest request) {
        this.purchaseRequest = request;
    }

}

/*
 * The Gson shape pairing a product id with the CouponPlan entries listed under "subscribedPlans".
 * The list is null when that key is absent, and the setters let code build or replace either value
 * directly.
 */
package com.dordavia.sling.model.payment;

import com.dordavia.sling.model.CouponPlan;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * used for coupon plans
 */
public class CouponProductPlan {

    @SerializedName("productId")
    private int productId;

    @SerializedName("subscribedPlans")
    private ArrayList<CouponPlan> subscribedPlans;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public ArrayList<CouponPlan> getSubscribedPlans() {
        return subscribedPlans;
    }

    public void setSubscribedPlans(ArrayList<CouponPlan> subscribedPlans) {
        this.subscribedPlans = subscribedPlans;
    }
}

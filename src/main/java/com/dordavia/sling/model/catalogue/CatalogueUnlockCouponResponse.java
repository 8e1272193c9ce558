/*
 * Holds the server's reply for a coupon unlock, with Gson filling each field from its annotated
 * key. rechargeTS and transactionId have getters but no setters, so they are set only by
 * deserialization. The other fields can also be changed through setters.
 */
package com.dordavia.sling.model.catalogue;

import com.dordavia.sling.model.payment.CouponProductPlan;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CatalogueUnlockCouponResponse {

    @SerializedName("rechargeTS")
    private long rechargeTS;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("productPlans")
    private ArrayList<CouponProductPlan> productPlans;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("groupName")
    private String groupName;

    @SerializedName("planId")
    private int planId;

    public long getRechargeTS() {
        return rechargeTS;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<CouponProductPlan> getProductPlans() {
        return productPlans;
    }

    public void setProductPlans(ArrayList<CouponProductPlan> productPlans) {
        this.productPlans = productPlans;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }
}

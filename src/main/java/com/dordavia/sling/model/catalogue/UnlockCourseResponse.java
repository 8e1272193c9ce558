package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an unlock by coupon: the coupon's recharge details.
 */
public class UnlockCourseResponse {

    @SerializedName("couponResponse")
    private CatalogueUnlockCouponResponse couponResponse;

    /**
     * Null when the reply has no "couponResponse" key.
     */
    public CatalogueUnlockCouponResponse getCouponResponse() {
        return couponResponse;
    }
}

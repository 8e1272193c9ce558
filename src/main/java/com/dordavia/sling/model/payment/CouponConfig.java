/*
 * Coupon settings read by Gson: coupons start off with a code length of 10 unless the JSON
 * supplies other values.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

public class CouponConfig {

    @SerializedName("couponEnabled")
    private int couponEnabled = 0;
    @SerializedName("couponCodeLength")
    private int couponCodeLength = 10;

    public int getCouponCodeLength() {
        return couponCodeLength;
    }

    public void setCouponCodeLength(int couponCodeLength) {
        this.couponCodeLength = couponCodeLength;
    }

    public boolean isCouponEnabled() {
        // Only the exact stored value 1 counts as enabled; 0, 2 or any other number reads as
        // disabled.
        return couponEnabled == 1 ? true : false;
    }

    public void setCouponEnabled(boolean couponEnabled) {
        this.couponEnabled = couponEnabled ? 1 : 0;
    }
}

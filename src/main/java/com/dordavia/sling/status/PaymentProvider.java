/*
 * Payment providers, serialized by Gson under the keys given in their annotations.
 */
package com.dordavia.sling.status;

import com.google.gson.annotations.SerializedName;

public enum PaymentProvider {
    @SerializedName("coupons")
    Coupon,
    @SerializedName("paytm")
    Paytm,
    @SerializedName("Google")
    Google_Play,
    @SerializedName("Fortumo")
    Fortumo,
    @SerializedName("FreeCharge")
    FreeCharge,
    @SerializedName("Robi")
    Robi,
    @SerializedName("IMIMobile")
    OoredooIMIMobile,
    @SerializedName("OoredooKuwait")
    OoredooKuwait,
    @SerializedName("RazorPay")
    RazorPay;

    /**
     * Numbering starts at 1 and follows declaration order: Coupon is 1 and RazorPay is 9.
     * Inserting or reordering constants changes every later value.
     */
    public int getValue() {
        return this.ordinal() + 1;
    }
}

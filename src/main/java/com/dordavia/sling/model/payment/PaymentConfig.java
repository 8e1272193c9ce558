/*
 * Holds payment settings that Gson reads from JSON: nested Paytm and coupon settings, a Google
 * in-app key, a production flag and on/off flags for several gateways. Callers read these to
 * decide which gateways are switched on. The production flag arrives as an int and is exposed as a
 * boolean. Only the production flag and the two nested configs have setters, so the key and the
 * gateway flags keep whatever values were parsed.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentConfig {

    @SerializedName("Paytm")
    private PaytmPSConfig mPaytmPSConfig;

    @SerializedName("Coupon")
    private CouponConfig mCouponConfig;

    public PaytmPSConfig getPaytmPSConfig() {
        return mPaytmPSConfig;
    }

    public void setPaytmPSConfig(PaytmPSConfig mPaytmPSConfig) {
        this.mPaytmPSConfig = mPaytmPSConfig;
    }

    public CouponConfig getCouponConfig() {
        return mCouponConfig;
    }

    public void setCouponConfig(CouponConfig mCouponConfig) {
        this.mCouponConfig = mCouponConfig;
    }

    /**
     * Kept as an int to match the JSON value; isProduction() and setIsProduction() convert to and
     * from a boolean.
     */
    @SerializedName("isProduction")
    private int isProduction;

    @SerializedName("googleInAppKey")
    private String mGoogleInAppKey;

    @SerializedName("isFortumoEnabled")
    private boolean fortumoEnabled;

    @SerializedName("isRobiEnabled")
    private boolean isRobiEnabled;

    /**
     * Filled from the JSON key "isODMMEnabled", so the field can be renamed but the annotation
     * value must stay.
     */
    @SerializedName("isODMMEnabled")
    private boolean isOoredooMMEnabled;

    @SerializedName("isOoredooKuwaitEnabled")
    private boolean isOoredooKuwaitEnabled;

    @SerializedName("isRazorEnabled")
    private boolean isRazorEnabled;

    public boolean isProduction() {
        // Only exactly 1 counts as production; 0, 2 or -1 all return false, and so does a missing
        // key, which leaves the int at 0.
        return isProduction == 1 ? true : false;
    }

    public void setIsProduction(boolean isProduction) {
        // Writes back 1 or 0 so the stored int keeps the same form as the parsed JSON value.
        this.isProduction = isProduction ? 1 : 0;
    }

    public String getGoogleInAppKey() {
        return mGoogleInAppKey;
    }

    public boolean isFortumoEnabled() {
        return fortumoEnabled;
    }

    public boolean isRobiEnabled() {
        return isRobiEnabled;
    }

    public boolean isOoredooMMEnabled() {
        return isOoredooMMEnabled;
    }

    public boolean isOoredooKuwaitEnabled() {
        return isOoredooKuwaitEnabled;
    }

    public boolean isRazorEnabled() {
        return isRazorEnabled;
    }
}

/*
 * A purchase outcome record for Gson, with each field under the JSON key in its annotation. Only
 * the user name has a getter, so the other fields are reached only through serialization.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

public class FortumoPurchaseResult {
    @SerializedName("planId")
    private String mPlanId;

    @SerializedName("userName")
    private String mUserName;

    @SerializedName("paymentStatus")
    private int mPaymentStatus;

    @SerializedName("orderId")
    private String mOrderId;

    @SerializedName("transactionId")
    private String mTransactionId;

    @SerializedName("paymentTS")
    private String mPaymentTS;

    @SerializedName("paymentStatusCode")
    private int mPaymentStatusCode;

    @SerializedName("paymentMode")
    private String mPaymentMode;

    /**
     * The argument order differs from the field order: paymentMode comes third and the timestamp
     * last, which lands in paymentTS. A call that swaps same-typed arguments still compiles;
     * orderId and transactionId, for example, are both strings.
     */
    public FortumoPurchaseResult(String userName, String planId, String paymentMode, int paymentStatus,
                                 int paymentStatusCode, String orderId, String transactionId, String timestamp) {
        mPlanId = planId;
        mPaymentMode = paymentMode;
        mPaymentTS = timestamp;
        mPaymentStatus = paymentStatus;
        mOrderId = orderId;
        mTransactionId = transactionId;
        mUserName = userName;
        mPaymentStatusCode = paymentStatusCode;
    }

    public String getUserName() {
        return mUserName;
    }
}

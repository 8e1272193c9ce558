/*
 * The Gson shape of a carrier billing reply, with each field read from the JSON key named in its
 * annotation; keys missing from the JSON leave Java defaults (0, 0.0 or null).
 * CarrierBillingHelper reads paymentMethodId to choose the payment mode and paymentStatus to
 * decide success. It copies the order id, timestamp, consent URL and amount into a Bundle. The
 * error message it also reads comes from the inherited Response type, not from this class.
 */
package com.dordavia.sling.model.payment;

import com.dordavia.sling.model.Response;
import com.google.gson.annotations.SerializedName;

public class CarrierBillingResponse extends Response {

    @SerializedName("paymentStatus")
    private int paymentStatus;
    @SerializedName("userName")
    private String userName;
    @SerializedName("planId")
    private int planId;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("planName")
    private String planName;
    @SerializedName("contactNo")
    private String contactNo;
    @SerializedName("amount")
    private double amount;
    @SerializedName("transactionTimeStamp")
    private String transactionTS;
    @SerializedName("paymentMethodId")
    private int paymentMethodId;
    @SerializedName("consentUrl")
    private String consentUrl;

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getUserName() {
        return userName;
    }

    public int getPlanId() {
        return planId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public double getAmount() {
        return amount;
    }

    public String getTransactionTS() {
        return transactionTS;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getConsentUrl() {
        return consentUrl;
    }
}

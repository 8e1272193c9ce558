/*
 * Carries the details of one purchase to be serialized with Gson under the names in its
 * annotations: user, plan, payment mode, amount, currency and country, status and status code,
 * order and transaction ids, timestamp, gateway type, and catalogue, category and product ids.
 * PurchaseRequestBuilder.build() passes all of these fields to the constructor. The constructor
 * replaces an order or transaction id that StringUtils.isNullOrEmpty flags with "-1". setmOrderId
 * can later overwrite the order id with any value.
 */
package com.dordavia.sling.model.payment;

import com.dordavia.sling.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {

    /**
     * Placeholder that the constructor sends in place of an order or transaction id that is null
     * or empty.
     */
    private static final String FORTUMO_FAILURE_CODE = "-1";

    @SerializedName("userName")
    private String mUserName;

    @SerializedName("planId")
    private String mPlanId;

    @SerializedName("paymentMode")
    private String mPaymentMode;

    /**
     * A boxed Double, so it is null when the builder's setAmount was never called.
     */
    @SerializedName("amount")
    private Double amount;

    @SerializedName("currencyCode")
    private String currencyCode;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("paymentTS")
    private String mPaymentTS;

    @SerializedName("paymentStatus")
    private int mPaymentStatus;

    @SerializedName("orderId")
    private String mOrderId;

    @SerializedName("transactionId")
    private String mTransactionId;

    @SerializedName("paymentStatusCode")
    private int mPaymentStatusCode;

    @SerializedName("inAppPaymentGatewayType")
    private int inAppPaymentGatewayType;

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("productId")
    private int productId;

    /**
     * Several neighbouring parameters share a type (status and paymentStatusCode, orderId and
     * transactionId, and the three ids at the end), so swapping them compiles but sends each value
     * under the other's JSON key.
     */
    public PurchaseRequest(String mUserName, String mPlanId, String mPaymentMode, Double amount, String currencyCode, String countryCode, int status, int paymentStatusCode, String orderId, String transactionId, String paymentTS, int inAppPaymentGatewayType, int catalogueId, int categoryId, int productId) {
        this.mPlanId = mPlanId;
        this.mPaymentMode = mPaymentMode;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.countryCode = countryCode;
        this.mPaymentTS = paymentTS;
        this.mPaymentStatus = status;
        // Example: an order id of "" or null is stored as "-1", while "ORD1" is kept unchanged;
        // the transaction id on the next line follows the same rule.
        this.mOrderId = StringUtils.isNullOrEmpty(orderId) ? FORTUMO_FAILURE_CODE : orderId;
        this.mTransactionId = StringUtils.isNullOrEmpty(transactionId) ? FORTUMO_FAILURE_CODE : transactionId;
        this.mUserName = mUserName;
        this.mPaymentStatusCode = paymentStatusCode;
        this.inAppPaymentGatewayType = inAppPaymentGatewayType;
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
    }

    /**
     * Returns the same field as getmUserName().
     */
    public String getUserName() {
        return mUserName;
    }

    public String getmPlanId() {
        return mPlanId;
    }

    /**
     * Skips the "-1" substitution, so a null or empty id set here is kept as it is.
     */
    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public Double getAmount() {
        return amount;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getmPaymentMode() {
        return mPaymentMode;
    }

    public int getmPaymentStatus() {
        return mPaymentStatus;
    }

    public int getmPaymentStatusCode() {
        return mPaymentStatusCode;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public String getmTransactionId() {
        return mTransactionId;
    }

    public String getmPaymentTS() {
        return mPaymentTS;
    }

    public int getInAppPaymentGatewayType() {
        return inAppPaymentGatewayType;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getProductId() {
        return productId;
    }
}

/*
 * Gson builds an item from the history reply, or the constructor builds one from stored column
 * values. Since the JSON keys match the column names, one item carries a payment both ways. Every
 * field except userName stays fixed once built. So the item is read-only apart from the user it is
 * filed under.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

/**
 * One payment of the user's history, under the same names as the payment_history columns.
 * userName is set by the app after parsing.
 */
public class PaymentHistoryItem {

    @SerializedName("userName")
    private String userName;

    @SerializedName("planId")
    private int planId;

    @SerializedName("paymentMethodId")
    private int paymentMethodId;

    /**
     * transactionId, orderId and slingTxnId are three separate identifiers, each kept as the
     * string received; none is derived from another here.
     */
    @SerializedName("transactionId")
    private String transactionId;

    /**
     * amount is in the unit named by currencyCode; no conversion or rounding is done here.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("currencyCode")
    private String currencyCode;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("paymentMode")
    private String paymentMode;

    @SerializedName("paymentTS")
    private long paymentTS;

    /**
     * The status arrives both as text and as a numeric code; nothing here checks that the two
     * agree.
     */
    @SerializedName("paymentStatus")
    private String paymentStatus;

    @SerializedName("paymentStatusCode")
    private int paymentStatusCode;

    @SerializedName("slingTxnId")
    private String slingTxnId;

    /**
     * catalogueId, categoryId and productId place the paid item the same way Category and
     * TopicStatusRequest do: catalogue, then category, then product.
     */
    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("productId")
    private int productId;

    /**
     * Fifteen parameters in field order. Several adjacent ones share a type (String, int), so a
     * swapped argument still compiles and only shows up as wrong data.
     */
    public PaymentHistoryItem(String userName, int planId, int paymentMethodId, String transactionId, double amount,
                              String currencyCode, String orderId, String paymentMode, long paymentTS,
                              String paymentStatus, int paymentStatusCode, String slingTxnId, int catalogueId,
                              int categoryId, int productId) {
        this.userName = userName;
        this.planId = planId;
        this.paymentMethodId = paymentMethodId;
        this.transactionId = transactionId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.orderId = orderId;
        this.paymentMode = paymentMode;
        this.paymentTS = paymentTS;
        this.paymentStatus = paymentStatus;
        this.paymentStatusCode = paymentStatusCode;
        this.slingTxnId = slingTxnId;
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productId = productId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The only setter; every other field keeps what Gson or the constructor gave it.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     * paymentTS is kept as the long received; the class converts it to no date or time zone.
     */
    public long getPaymentTS() {
        return paymentTS;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public String getSlingTxnId() {
        return slingTxnId;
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

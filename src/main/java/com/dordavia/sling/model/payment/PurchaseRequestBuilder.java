/*
 * Collects purchase fields one setter at a time and, in build(), hands them all to the
 * PurchaseRequest constructor. Each setter returns the builder itself, so calls can be chained in
 * any order. A field that is never set keeps Java's default: null for the strings and the amount,
 * 0 for the int codes and ids. build() reads the current values each time it is called, so one
 * builder can produce several requests. Setter calls made afterwards do not change requests that
 * were already built.
 */
package com.dordavia.sling.model.payment;

public class PurchaseRequestBuilder {
    private String userName;
    private String planId;
    private String paymentMode;
    private Double amount;
    private String countryCode;
    private String currencyCode;
    /**
     * If never set, both the status and the status code are sent as 0.
     */
    private int paymentStatus;
    private int paymentStatusCode;
    /**
     * Left null or set to "", this becomes "-1" in the built request, as does transactionId.
     */
    private String orderId;
    private String transactionId;
    private String paymentTS;
    private int inAppPaymentGatewayType;
    private int catalogueId;
    private int categoryId;
    private int productId;

    public PurchaseRequestBuilder() {

    }

    public PurchaseRequestBuilder setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public PurchaseRequestBuilder setPlanId(String planId) {
        this.planId = planId;
        return this;
    }

    public PurchaseRequestBuilder setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
        return this;
    }

    public PurchaseRequestBuilder setAmount(Double amount) {
        this.amount = amount;
        return this;
    }

    public PurchaseRequestBuilder setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public PurchaseRequestBuilder setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public PurchaseRequestBuilder setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
        return this;
    }

    public PurchaseRequestBuilder setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
        return this;
    }

    public PurchaseRequestBuilder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PurchaseRequestBuilder setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public PurchaseRequestBuilder setPaymentTS(String paymentTS) {
        this.paymentTS = paymentTS;
        return this;
    }

    public PurchaseRequestBuilder setInAppPaymentGatewayType(int inAppPaymentGatewayType) {
        this.inAppPaymentGatewayType = inAppPaymentGatewayType;
        return this;
    }

    public PurchaseRequestBuilder setCatalogueId(int catalogueId) {
        this.catalogueId=catalogueId;
        return this;
    }

    public PurchaseRequestBuilder setCategoryId(int categoryId) {
        this.categoryId=categoryId;
        return this;
    }

    public PurchaseRequestBuilder setProductId(int productId) {
        this.productId=productId;
        return this;
    }

    /**
     * Passes currencyCode before countryCode to match the constructor's parameter order, which is
     * the reverse of the order these fields are declared here.
     */
    public PurchaseRequest build() {
        return new PurchaseRequest(userName, planId, paymentMode, amount, currencyCode, countryCode,
                paymentStatus, paymentStatusCode, orderId, transactionId, paymentTS, inAppPaymentGatewayType,
                catalogueId,categoryId,productId);
    }
}

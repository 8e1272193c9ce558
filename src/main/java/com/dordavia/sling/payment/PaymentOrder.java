/*
 * Carries the data for one payment attempt. Each constructor fills only the fields that one
 * payment route uses, and every constructor sets reference; getters for fields a constructor
 * skipped return null, or 0 for paymentMethod.
 */
package com.dordavia.sling.payment;

import com.dordavia.sling.model.payment.CarrierBillingConfig;
import com.dordavia.sling.model.payment.FortumoConfig;

public class PaymentOrder {
    private String orderId;
    private String customerId;
    private String amount;
    private String mobile;
    private String email;
    /**
     * Filled only by the (String, String) constructor, from a receipt checksum.
     */
    private String secondaryId;
    private String reference;

    public String getReference() {
        return reference;
    }

    /**
     * Stays 0 unless the seven-argument constructor supplies it.
     */
    private int paymentMethod;

    private FortumoConfig fortumoConfig;
    private CarrierBillingConfig carrierBillingConfig;

    public PaymentOrder(String orderId, String customerId, String amount, String email, String mobile, String reference) {
        this.orderId = orderId;
        this.customerId = customerId;
        this.amount = amount;
        this.email = email;
        this.mobile = mobile;
        this.reference = reference;
    }

    public PaymentOrder(String orderId, String customerId, String amount, String email, String mobile, String reference, int method) {
        this.orderId = orderId;
        this.customerId = customerId;
        this.amount = amount;
        this.email = email;
        this.mobile = mobile;
        this.reference = reference;
        this.paymentMethod = method;
    }

    /**
     * Leaves amount, email and mobile null, so a helper that reads them, such as PaytmHelper
     * building its query map, receives nulls.
     */
    public PaymentOrder(String orderId, String customerId, String reference) {
        this.orderId = orderId;
        this.customerId = customerId;
        this.reference = reference;
    }

    /**
     * The three two-argument constructors differ only by first parameter type, and String can
     * neither extend nor be extended by the config types, so a bare null first argument does not
     * compile.
     */
    public PaymentOrder(CarrierBillingConfig carrierBillingConfig, String reference) {
        this.carrierBillingConfig = carrierBillingConfig;
        this.reference = reference;
    }

    public PaymentOrder(String receiptChecksum, String reference) {
        this.secondaryId = receiptChecksum;
        this.reference = reference;
    }

    public PaymentOrder(FortumoConfig fortumoConfig, String reference) {
        this.fortumoConfig = fortumoConfig;
        this.reference = reference;
    }


    public String getOrderId() {
        return orderId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }


    public FortumoConfig getFortumoConfig() {
        return fortumoConfig;
    }

    public CarrierBillingConfig getCarrierBillingConfig() {
        return carrierBillingConfig;
    }
}

/*
 * Wraps the payment history list that Gson reads from the "paymentHistoryList" key, or that is
 * passed to the constructor. The list reference is stored and returned as given, so a null list or
 * a list shared with the caller passes straight through.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentHistoryResponse {

    @SerializedName("paymentHistoryList")
    private ArrayList<PaymentHistoryItem> paymentHistoryList;

    public PaymentHistoryResponse(ArrayList<PaymentHistoryItem> paymentHistoryItems) {
        this.paymentHistoryList = paymentHistoryItems;
    }

    public ArrayList<PaymentHistoryItem> getPaymentHistoryList() {
        return paymentHistoryList;
    }

    public void setPaymentHistoryList(ArrayList<PaymentHistoryItem> paymentHistoryList) {
        this.paymentHistoryList = paymentHistoryList;
    }
}

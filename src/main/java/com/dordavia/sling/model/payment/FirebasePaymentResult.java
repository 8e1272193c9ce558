/*
 * A payment result holding an integer status and the amount as a string, serialized by Gson under
 * "status" and "amount"; it offers getters only.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

public class FirebasePaymentResult {
    @SerializedName("status")
    int status;

    @SerializedName("amount")
    String amount;


    public FirebasePaymentResult(int status, String amount) {
        this.status = status;
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }
}

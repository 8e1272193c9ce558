// Stand-in for the Fortumo SDK's PaymentResponse (package mp, not served): the result MpActivity hands
// back. A billed payment carries a message id; every attempt has its own payment code.
package mp;

import android.content.Intent;

import java.util.UUID;

public class PaymentResponse {
    private final int billingStatus;
    private final Long messageId;
    private final String paymentCode;
    private final String priceAmount;

    PaymentResponse(int billingStatus, String priceAmount) {
        this.billingStatus = billingStatus;
        this.priceAmount = priceAmount;
        paymentCode = UUID.randomUUID().toString();
        // Unlike a carrier-issued message id, this one is just the clock time in milliseconds, set
        // for every status but failed, pending included.
        messageId = billingStatus == MpUtils.MESSAGE_STATUS_FAILED ? null : System.currentTimeMillis();
    }

    public PaymentResponse(Intent data) {
        billingStatus = data.getIntExtra("billing_status", MpUtils.MESSAGE_STATUS_FAILED);
        messageId = data.hasExtra("message_id") ? data.getLongExtra("message_id", 0) : null;
        paymentCode = data.getStringExtra("payment_code");
        priceAmount = data.getStringExtra("price_amount");
    }

    Intent toIntent() {
        Intent data = new Intent()
                .putExtra("billing_status", billingStatus)
                .putExtra("payment_code", paymentCode)
                .putExtra("price_amount", priceAmount);
        return messageId == null ? data : data.putExtra("message_id", messageId.longValue());
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public Long getMessageId() {
        return messageId;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getPriceAmount() {
        return priceAmount;
    }
}

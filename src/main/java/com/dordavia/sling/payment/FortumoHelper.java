/*
 * Runs a Fortumo payment from an activity and turns its outcome into the key/value Bundle that
 * PaymentController.PaymentResultListener2 expects. startPayment stores the activity and listener
 * on the shared singleton, builds a PaymentRequest from a FortumoConfig and launches it for a
 * result. The outcome handlers later read both stored fields, so startPayment must run before
 * either handler.
 */
package com.dordavia.sling.payment;

import android.app.Activity;
import android.os.Bundle;

import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.model.payment.FortumoConfig;
import com.dordavia.utter.mm.R;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;

public class FortumoHelper {

    /**
     * One shared instance, so a second startPayment overwrites the activity and listener of any
     * payment still in progress.
     */
    private static final FortumoHelper instance = new FortumoHelper();
    private Activity activity;
    private PaymentController.PaymentResultListener2 callback;

    public static FortumoHelper getInstance() {
        return instance;
    }

    public void startPayment(Activity activity, FortumoConfig config, PaymentController.PaymentResultListener2 callback) {
        this.activity = activity;
        this.callback = callback;
        MpUtils.enablePaymentBroadcast(this.activity, "com.dordavia.utter.mm.PAYMENT_BROADCAST_PERMISSION");
        PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
        builder.setProductName(config.getProductName());
        builder.setService(config.getServiceId(), config.getAppSecret());
        builder.setType(0);
        builder.setIcon(R.mipmap.ic_launcher);
        PaymentRequest payment = builder.build();
        launchPayment(payment);
    }

    public final void launchPayment(PaymentRequest payment) {
        // The result returns to this activity's onActivityResult with request code 1234.
        activity.startActivityForResult(payment.toIntent(activity), 1234);
    }

    public void onPaymentSuccess(PaymentResponse response) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("RESULT", true);
        bundle.putString("PAY_METHOD", PaymentController.fortumoMode);

        // TXN_TS is the device clock at callback time in epoch milliseconds, not a time reported
        // by Fortumo; the message id is turned into text by string concatenation.
        bundle.putString("TXN_TS", System.currentTimeMillis() + "");
        bundle.putString("TXN_ID", response.getMessageId() + "");
        bundle.putString("ORDER_ID", response.getPaymentCode());
        bundle.putString("AMOUNT", response.getPriceAmount());
        callback.onTransactionSuccess(bundle);
    }

    public void onPaymentFailure(PaymentResponse response) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("RESULT", false);
        bundle.putString("PAY_METHOD", PaymentController.fortumoMode);

        bundle.putString("TXN_TS", System.currentTimeMillis() + "");
        // Failure reuses the payment code as both TXN_ID and ORDER_ID, and the reason is always
        // the generic error string, never anything taken from the response.
        bundle.putString("TXN_ID", response.getPaymentCode());
        bundle.putString("ORDER_ID", response.getPaymentCode());

        bundle.putString("PAYMENT_FAILURE_REASON", activity.getString(R.string.error_something_went_wrong));
        callback.onTransactionFailure(activity.getString(R.string.error_something_went_wrong), bundle);
    }

}

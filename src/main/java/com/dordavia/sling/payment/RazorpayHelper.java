/*
 * Opens ScrRazorPayment with the order details and reports its outcome to the
 * PaymentController.PaymentResultListener2 kept from startPayment. The screen's result goes back
 * to the starting activity with request code 1235. The notify methods read the stored listener, so
 * startPayment must run before any of them, and a later startPayment replaces it.
 */
package com.dordavia.sling.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.ui.ScrRazorPayment;
import com.dordavia.utter.mm.R;

public class RazorpayHelper {

    private static RazorpayHelper instance = new RazorpayHelper();
    private PaymentController.PaymentResultListener2 callback;

    public static RazorpayHelper getInstance() {
        return instance;
    }

    public void startPayment(Activity activity, PaymentController.PaymentResultListener2 callback, PaymentOrder order, int methodId) {
        this.callback = callback;
        Intent mainIntent = new Intent(activity, ScrRazorPayment.class);
        mainIntent.putExtra("EXTRA_ORDER_ID", order.getOrderId());
        mainIntent.putExtra("EXTRA_AMOUNT", order.getAmount());
        mainIntent.putExtra("EXTRA_CONTACT", order.getMobile());
        mainIntent.putExtra("EXTRA_EMAIL_ID", order.getEmail());
        mainIntent.putExtra("EXTRA_PAYMENT_METHOD", methodId);
        activity.startActivityForResult(mainIntent, 1235);
    }

    public void notifySuccess(String orderId, String amount, String razorpayPaymentID) {
        Bundle bundle = new Bundle();
        bundle.putString("PAY_METHOD", PaymentController.razorPayMode);
        bundle.putString("TXN_TS", "" + System.currentTimeMillis());
        bundle.putString("TXN_ID", razorpayPaymentID);
        bundle.putString("ORDER_ID", orderId);
        // Divides amount by 100 as a float, so "49900" gives 499.0; a null or non-numeric amount
        // makes Float.valueOf throw before the listener is called.
        bundle.putString("AMOUNT", (Float.valueOf(amount) / 100) + "");
        bundle.putBoolean("RESULT", true);
        callback.onTransactionSuccess(bundle);
    }

    public void notifyFailure(String orderId, String amount) {
        Bundle bundle = new Bundle();
        bundle.putString("PAY_METHOD", PaymentController.razorPayMode);
        bundle.putString("TXN_TS", "" + System.currentTimeMillis());
        bundle.putString("ORDER_ID", orderId);
        bundle.putString("AMOUNT", (Float.valueOf(amount) / 100) + "");
        bundle.putBoolean("RESULT", false);
        // Failure passes an empty message and sets no TXN_ID, because this method receives no
        // payment ID.
        callback.onTransactionFailure("", bundle);
    }

    public void notifyCancelled() {
        // Cancellation reports a message only, reusing the Paytm back/cancel string resource.
        callback.onTransactionError(UtterApp.appContext.getString(R.string.err_paytm_back_or_cancel));
    }

    public String getPaymentMethodName(int paymentMethod) {
        String methodName = "RazorPay";
        // Appends a suffix for 0 to 3, so 2 gives "RazorPay_Wallet"; any other number returns
        // plain "RazorPay".
        switch (paymentMethod) {
            case 0: {
                methodName += "_Card";
            }
            break;
            case 1: {
                methodName += "_Net_Banking";
            }
            break;
            case 2: {
                methodName += "_Wallet";
            }
            break;
            case 3: {
                methodName += "_UPI";
            }
            break;
        }
        return methodName;
    }
}

/*
 * Runs a Paytm transaction for a PaymentOrder and reports it through
 * PaymentController.PaymentResultListener2. startTransaction picks the staging or production
 * service, builds the order parameters from a PaytmPSConfig plus the order, initializes the
 * service with the checksum URLs and starts it; the SDK then calls back on an anonymous listener.
 * Only a completed payment reaches onTransactionSuccess and only a declined one reaches
 * onTransactionFailure, each with a Bundle. Every other outcome (UI error, network,
 * authentication, page load, back press) goes to onTransactionError with a message alone. Nothing
 * is stored between calls, so the singleton holds no state.
 */
package com.dordavia.sling.payment;

import com.common.framework.logging.Logger;

import android.content.Context;
import android.os.Bundle;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.model.payment.PaytmPSConfig;
import com.dordavia.utter.mm.R;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class PaytmHelper {
    private static final PaytmHelper instance = new PaytmHelper();

    public static PaytmHelper getInstance() {
        return instance;
    }

    private PaytmHelper() {

    }

    public void startTransaction(boolean production, PaytmPSConfig config, PaymentOrder order, final PaymentController.PaymentResultListener2 callback, Context context) {

        PaytmPGService service;
        // production chooses between the two service instances, so the flag must match the MID and
        // checksum URLs in config.
        if (production) {
            service = PaytmPGService.getProductionService();
        } else {
            service = PaytmPGService.getStagingService();
        }

        // The merchant object carries the endpoints that generate and verify the checksum for the
        // parameters below.
        com.paytm.pgsdk.PaytmMerchant checksumConfig = new com.paytm.pgsdk.PaytmMerchant(config.getChecksumGenerationURL(), config.getChecksumVerificationURL());
        Map<String, String> queryParams = new HashMap<String, String>();
        // Keys are Paytm order parameter names; merchant values come from config and order values
        // from the PaymentOrder, whose unset fields go in as null since HashMap accepts null
        // values.
        queryParams.put("MID", config.getMid());
        queryParams.put("CHANNEL_ID", config.getChannelId());
        queryParams.put("INDUSTRY_TYPE_ID", config.getIndustryTypeId());
        queryParams.put("WEBSITE", config.getWebsite());
        queryParams.put("THEME", "merchant");
        queryParams.put("ORDER_ID", order.getOrderId());
        queryParams.put("CUST_ID", order.getCustomerId());
        queryParams.put("TXN_AMOUNT", order.getAmount());
        queryParams.put("EMAIL", order.getEmail());
        queryParams.put("MOBILE_NO", order.getMobile());
        PaytmOrder pgOrder = new PaytmOrder(queryParams);
        service.initialize(pgOrder, checksumConfig, null);
        service.startPaymentTransaction(context, true, true, new PaytmPaymentTransactionCallback() {

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Logger.log(4, "PaytmHelper", "someUIErrorOccurred : " + inErrorMessage);
                callback.onTransactionError(inErrorMessage);
            }

            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                // On Payment Success
                Logger.log(4, "PaytmHelper", "onTransactionSuccess : Payment Transaction is successful " + inResponse);
                Bundle bundle = new Bundle();
                bundle.putBoolean("RESULT", true);
                // Success copies Paytm's TXNDATE, TXNID, TXNAMOUNT and ORDERID into the shared
                // keys, so TXN_TS here is whatever Paytm sends as TXNDATE, not device epoch
                // milliseconds as in the Fortumo and Razorpay helpers.
                bundle.putString("TXN_TS", inResponse.getString("TXNDATE"));
                bundle.putString("TXN_ID", inResponse.getString("TXNID"));
                bundle.putString("PAY_METHOD", PaymentController.paytmMode);
                bundle.putString("AMOUNT", inResponse.getString("TXNAMOUNT"));
                bundle.putString("ORDER_ID", inResponse.getString("ORDERID"));
                callback.onTransactionSuccess(bundle);
            }

            @Override
            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                // on Payment failure.
                Logger.log(4, "PaytmHelper", " onTransactionFailure : Payment Transaction Failed " + inErrorMessage);
                Bundle bundle = new Bundle();
                bundle.putBoolean("RESULT", false);
                bundle.putString("TXN_TS", inResponse.getString("TXNDATE"));
                bundle.putString("TXN_ID", inResponse.getString("TXNID"));
                bundle.putString("PAY_METHOD", PaymentController.paytmMode);
                bundle.putString("AMOUNT", inResponse.getString("TXNAMOUNT"));
                bundle.putString("ORDER_ID", inResponse.getString("ORDERID"));
                // The failure Bundle has the same keys as success plus the SDK's error message as
                // the reason, which is also passed as the listener's first argument.
                bundle.putString("PAYMENT_FAILURE_REASON", inErrorMessage);
                callback.onTransactionFailure(inErrorMessage, bundle);
            }

            @Override
            public void networkNotAvailable() {
                Logger.log(4, "PaytmHelper", " networkNotAvailable ");
                // These callbacks carry no message, so the app's own string resources are read
                // through UtterApp.appContext instead.
                callback.onTransactionError(UtterApp.appContext.getResources().getString(R.string.err_paytm_unable_to_reach));
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Logger.log(4, "PaytmHelper", " clientAuthenticationFailed : " + inErrorMessage);
                callback.onTransactionError(inErrorMessage);
            }

            @Override
            public void onErrorLoadingWebPage(int inErrorCode, String inErrorMessage, String inFailingUrl) {
                Logger.log(4, "PaytmHelper", " onErrorLoadingWebPage : onErrorLoadingWebPage : " + inErrorCode + " | inErrorMessage : " + inErrorMessage + "| inFailingUrl : " + inFailingUrl);
                // Only the message is forwarded; the error code and failing URL appear in the log
                // alone.
                callback.onTransactionError(inErrorMessage);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Logger.log(4, "PaytmHelper", " onBackPressedCancelTransaction : ");
                callback.onTransactionError(UtterApp.appContext.getResources().getString(R.string.err_paytm_back_or_cancel));
            }
        });
    }
}

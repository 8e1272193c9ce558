// Stand-in for the Paytm PG SDK's PaytmPGService (com.paytm.pgsdk, not served). No payment page opens:
// every transaction ends as cancelled by the user, unless a test first calls setNextTransactionResponse
// with the response bundle the gateway would send (STATUS "TXN_SUCCESS" succeeds, any other fails with
// RESPMSG as the message).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static Bundle nextResponse;
    private final boolean production;
    private PaytmOrder order;
    private PaytmMerchant merchant;

    private PaytmPGService(boolean production) {
        this.production = production;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(true);
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService(false);
    }

    /** The answer of the next transaction only. */
    public static synchronized void setNextTransactionResponse(Bundle response) {
        nextResponse = response;
    }

    public boolean isProduction() {
        return production;
    }

    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        this.order = order;
        this.merchant = merchant;
    }

    public PaytmOrder getOrder() {
        return order;
    }

    public PaytmMerchant getMerchant() {
        return merchant;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response;
        synchronized (PaytmPGService.class) {
            response = nextResponse;
            nextResponse = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    callback.onBackPressedCancelTransaction();
                } else if ("TXN_SUCCESS".equals(response.getString("STATUS"))) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure(response.getString("RESPMSG"), response);
                }
            }
        });
    }
}

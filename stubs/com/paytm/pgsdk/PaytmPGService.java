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

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    /** The answer of the next transaction only. */
    public static synchronized void setNextTransactionResponse(Bundle response) {
        nextResponse = response;
    }

    /**
     * Ignored here; Paytm's service keeps the order and merchant for the transaction.
     */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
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

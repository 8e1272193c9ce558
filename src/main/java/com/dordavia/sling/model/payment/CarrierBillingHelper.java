/*
 * Runs carrier billing requests. The start methods post a JSON body, and replies come back later
 * as events on the EventBus. eventNotify turns those events into calls on a PaymentResultListener2
 * or into events dispatched through ChatEventDispatcher with first argument 8. A single eagerly
 * created instance serves all callers and holds one listener field, so each start call replaces
 * the listener that earlier unfinished transactions would report to. The header-enrichment lookup
 * uses no listener; it saves its result in Preferences, and getUserCarrierSubscriptionType reads
 * it back.
 */
package com.dordavia.sling.model.payment;

import android.os.Bundle;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.model.CarrierHEResponse;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.status.PaymentProvider;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.HashMap;

public class CarrierBillingHelper implements EventListener {

    private static final String TAG = "CarrierBillingHelper";
    /**
     * Created when the class loads; the private constructor registers it on the bus, so it is
     * listening before any caller can start a transaction.
     */
    private static final CarrierBillingHelper INSTANCE = new CarrierBillingHelper();
    /**
     * Set by both start methods and called by every reply and payment event case in eventNotify,
     * so those events need a start call first.
     */
    private PaymentController.PaymentResultListener2 mPaymentStatusListener;

    public static CarrierBillingHelper getInstance() {
        return INSTANCE;
    }

    private CarrierBillingHelper() {
        initListeners();
    }

    /**
     * Serializes the config to JSON and posts it to the carrier billing endpoint with request code
     * 9174, the same id eventNotify matches for the WebServiceResult. Event 206 is dispatched
     * immediately, before any reply arrives.
     */
    public void startTransaction(CarrierBillingConfig request, final PaymentController.PaymentResultListener2 paymentListener) {
        mPaymentStatusListener = paymentListener;
        String jsonData = JsonUtil.toJson(request);
        HashMap<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_CARRIER_BILLING.getUrl(), jsonData, headers,
                9174, true, true);

        ChatEventDispatcher.dispatchEvent(8, 206, null);
    }

    /**
     * Same steps as startTransaction, but posts to the consent page endpoint, and the reply is
     * handled as event 9175.
     */
    public void startTransactionForConsent(CarrierBillingConfig request, final PaymentController.PaymentResultListener2 paymentListener) {
        mPaymentStatusListener = paymentListener;
        String jsonData = JsonUtil.toJson(request);
        HashMap<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_CARRIER_CONSENT_PAGE.getUrl(), jsonData, headers,
                9175, true, true);

        ChatEventDispatcher.dispatchEvent(8, 206, null);
    }

    /**
     * Sends a form request with no body under code 9176. The outcome is reported only through
     * events 215 or 216, never through the payment listener.
     */
    public void getHEForKuwait() {
        HashMap<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        RequestSender.sendFormRequest(
                ApiEndpoints.Endpoint.GET_HE_FOR_KUWAIT.getUrl(),
                null,
                headers,
                9176,
                true,
                true
        );
    }

    public void initListeners() {
        // Registers on channels 3 and 8 with the same argument 1000; eventNotify receives no
        // channel, so it handles an id the same way whichever channel delivered it.
        EventBus.getInstance().getChannel(3).addListener(this, 1000);
        EventBus.getInstance().getChannel(8).addListener(this, 1000);
    }

    @Override
    public int eventNotify(int eventId, Object data) {
        // One switch serves every event id; ids not listed do nothing, and the method returns 2 in
        // every case.
        switch (eventId) {
            // response to the carrier billing request
            case 9174: {
                final WebServiceResult responseData = ((WebServiceResult) data);
                // A result is built only when the kind is 0, the HTTP status is 200 and the body
                // parses. Any other kind, any other status, or a null parse calls
                // onTransactionError with the generic failure string.
                switch (responseData.getKind()) {
                    case 0: {
                        switch (responseData.getStatusCode()) {
                            case 200: {
                                CarrierBillingResponse response =
                                        (CarrierBillingResponse) WebServiceHttpRequest.parseJson(CarrierBillingResponse.class, (String) responseData.getBody());
                                if (response == null) {
                                    mPaymentStatusListener.onTransactionError(UtterApp.appContext.getResources()
                                            .getString(R.string.lbl_payment_desc_failure_generic));
                                } else {
                                    String requestPayMode;
                                    // Chooses the PaymentController mode by comparing
                                    // paymentMethodId with three PaymentProvider values; any other
                                    // id leaves PAY_METHOD null in the bundle.
                                    if (response.getPaymentMethodId() == PaymentProvider.OoredooIMIMobile.getValue()) {
                                        requestPayMode = PaymentController.ooredooMyanmarMode;
                                    } else if (response.getPaymentMethodId() == PaymentProvider.Robi.getValue()) {
                                        requestPayMode = PaymentController.robiMode;
                                    } else if (response.getPaymentMethodId() == PaymentProvider.OoredooKuwait.getValue()) {
                                        requestPayMode = PaymentController.ooredooKuwaitMode;
                                    } else {
                                        requestPayMode = null;
                                    }

                                    Bundle b = new Bundle();
                                    b.putString("PAY_METHOD", requestPayMode);
                                    b.putString("TXN_TS", response.getTransactionTS());
                                    b.putString("TXN_ID", null);
                                    b.putString("ORDER_ID", response.getOrderId());
                                    b.putString("CONSENT_URL", response.getConsentUrl());
                                    // String concatenation turns the double into text, for example
                                    // an amount of 49.0 is stored as "49.0".
                                    b.putString("AMOUNT", "" + response.getAmount());

                                    // For the Kuwait provider the listener is not called here.
                                    // Instead, the bundle goes to FirebaseEventLogger to follow
                                    // the transaction status and is dispatched with event 211; the
                                    // payment events handled further down call the listener later.
                                    if (response.getPaymentMethodId() == PaymentProvider.OoredooKuwait.getValue()) {
                                        FirebaseEventLogger.getInstance().subscribeToTransactionStatus(b);
                                        ChatEventDispatcher.dispatchEvent(8, 211, b);
                                    } else {
                                        // For every other provider, event 207 is dispatched before
                                        // the listener is told the result. A paymentStatus equal
                                        // to PaymentStatus.SUCCESS.ordinal() means success; any
                                        // other value means failure, with the server error
                                        // message, or an empty string when that is blank, as
                                        // PAYMENT_FAILURE_REASON.
                                        ChatEventDispatcher.dispatchEvent(8, 207, null);
                                        if (response.getPaymentStatus() == PaymentController.PaymentStatus.SUCCESS.ordinal()) {
                                            b.putBoolean("RESULT", true);
                                            mPaymentStatusListener.onTransactionSuccess(b);
                                        } else {
                                            b.putBoolean("RESULT", false);
                                            b.putString("PAYMENT_FAILURE_REASON",
                                                    StringUtils.isNotBlank(response.getErrorMessage()) ? response.getErrorMessage() : "");
                                            mPaymentStatusListener.onTransactionFailure("", b);
                                        }
                                    }
                                }
                            }
                            break;

                            default: {
                                mPaymentStatusListener.onTransactionError(UtterApp.appContext.getResources()
                                        .getString(R.string.lbl_payment_desc_failure_generic));
                            }

                        }
                    }

                    break;
                    default: {
                        mPaymentStatusListener.onTransactionError(UtterApp.appContext.getResources()
                                .getString(R.string.lbl_payment_desc_failure_generic));
                    }

                }
            }
            break;

            // response to the carrier consent page request
            case 9175: {
                final WebServiceResult responseData = ((WebServiceResult) data);
                switch (responseData.getKind()) {
                    case 0: {
                        switch (responseData.getStatusCode()) {
                            case 200: {
                                CarrierBillingResponse response =
                                        (CarrierBillingResponse) WebServiceHttpRequest.parseJson(CarrierBillingResponse.class, (String) responseData.getBody());
                                if (response == null) {
                                    mPaymentStatusListener.onTransactionError(UtterApp.appContext.getResources()
                                            .getString(R.string.lbl_payment_desc_failure_generic));
                                    // This break leaves only the status-code switch; the outer
                                    // break then ends the case, so a null parse does nothing
                                    // beyond the error call.
                                    break;
                                }
                                String requestPayMode;
                                // Only the Kuwait provider gets a mode here, and only that
                                // provider leads to event 211 carrying the bundle.
                                if (response.getPaymentMethodId() == PaymentProvider.OoredooKuwait.getValue()) {
                                    requestPayMode = PaymentController.ooredooKuwaitMode;
                                } else {
                                    requestPayMode = null;
                                }

                                Bundle b = new Bundle();
                                b.putString("PAY_METHOD", requestPayMode);
                                b.putString("TXN_TS", response.getTransactionTS());
                                b.putString("TXN_ID", null);
                                b.putString("ORDER_ID", response.getOrderId());
                                b.putString("CONSENT_URL", response.getConsentUrl());
                                b.putString("AMOUNT", "" + response.getAmount());

                                if (response.getPaymentMethodId() == PaymentProvider.OoredooKuwait.getValue()) {
                                    ChatEventDispatcher.dispatchEvent(8, 211, b);
                                }
                            }
                            break;

                            default: {
                                mPaymentStatusListener.onTransactionError(UtterApp.appContext.getResources()
                                        .getString(R.string.lbl_payment_desc_failure_generic));
                            }

                        }
                    }

                    break;
                    default: {
                        mPaymentStatusListener.onTransactionError(UtterApp.appContext.getResources()
                                .getString(R.string.lbl_payment_desc_failure_generic));
                    }

                }
            }
            break;

            // response to the Kuwait header enrichment request
            case 9176: {
                final WebServiceResult responseData = ((WebServiceResult) data);
                switch (responseData.getKind()) {
                    case 0: {
                        switch (responseData.getStatusCode()) {
                            case 200: {
                                // Unlike the two cases above, this parses with JsonUtil from
                                // getBody().toString(); a null result is treated like a failed
                                // request and dispatches 216.
                                CarrierHEResponse response = JsonUtil.fromJson(responseData.getBody().toString(), CarrierHEResponse.class);
                                if (response == null) {
                                    ChatEventDispatcher.dispatchEvent(8, 216, null);
                                } else {
                                    // remember the carrier subscription type
                                    Preferences.getInstance().putInt("CARRIER_SUBSCRIPTION_TYPE", response.getSubsType());

                                    // Dispatched after the subscription type is saved, so handlers
                                    // of 215 can already read it through
                                    // getUserCarrierSubscriptionType.
                                    ChatEventDispatcher.dispatchEvent(8, 215, null);
                                }
                            }
                            break;
                            // Any status other than 200, and below any kind other than 0,
                            // dispatches 216 as well.
                            default: {
                                ChatEventDispatcher.dispatchEvent(8, 216, null);
                            }
                        }
                    }
                    break;
                    default: {
                        ChatEventDispatcher.dispatchEvent(8, 216, null);
                    }
                }
            }
            break;
            // This case and the three after it forward payment events to the listener from the
            // latest start call. 219 arrives as an error with no message, 212 as success with the
            // event's Bundle, 213 as failure with that Bundle, and 214 as an error with a
            // localized string.
            case 219: {
                Logger.log(3, TAG, "FIREBASE_PAYMENT_ERROR Success");
                mPaymentStatusListener.onTransactionError(null);
            }
            break;
            case 212: {
                Logger.log(3, TAG, "FIREBASE_PAYMENT_SUCCESS Success");
                // The event data must be a Bundle or null; any other object makes the cast throw
                // ClassCastException.
                mPaymentStatusListener.onTransactionSuccess((Bundle) data);
            }
            break;
            case 213: {
                Logger.log(3, TAG, "FIREBASE_PAYMENT_FAILURE Success");
                mPaymentStatusListener.onTransactionFailure(null, (Bundle) data);
            }
            break;
            case 214: {
                mPaymentStatusListener.onTransactionError(UtterApp.appContext.getString(R.string.err_paytm_back_or_cancel));
            }
            break;
        }
        return 2;
    }

    /**
     * Returns the value saved from the 9176 reply, or -1 when none was saved;
     * CarrierSubscriptionType.get(-1) maps that -1 to BLOCK.
     */
    public int getUserCarrierSubscriptionType() {
        return Preferences.getInstance().getInt("CARRIER_SUBSCRIPTION_TYPE", -1);
    }
}

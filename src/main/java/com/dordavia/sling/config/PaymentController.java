/*
 * Keeps one shared controller that turns a cached payment configuration into the list of payment
 * methods a user can pick, starts a purchase with the matching provider helper, and turns each
 * outcome into events for the rest of the app. The configuration, coupon redemption, payment
 * history and payment-initiation calls go out as network requests whose replies come back through
 * eventNotify, keyed by the request code each sender passes. Every provider reports to one
 * TransactionCallback, whose stored plan must be set through setPlanId2 before the provider
 * answers, because the success and failure paths read that plan. Google Play purchases also set
 * pendingCallback, which stays set until eventNotify receives the matching payment result event.
 * Call fetchPaymentConfig before buildPaymentItems or startPayment, and initBillingClient before
 * launchPurchase.
 */
package com.dordavia.sling.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.database.PaymentHistoryStore;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.CouponPlan;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.CatalogueUnlockCouponResponse;
import com.dordavia.sling.model.catalogue.UnlockCourseResponse;
import com.dordavia.sling.model.payment.CarrierBillingHelper;
import com.dordavia.sling.model.payment.CouponConfig;
import com.dordavia.sling.model.payment.CouponProductPlan;
import com.dordavia.sling.model.payment.PaymentConfig;
import com.dordavia.sling.model.payment.PaymentHistoryItem;
import com.dordavia.sling.model.payment.PaymentHistoryResponse;
import com.dordavia.sling.model.payment.PaymentItem;
import com.dordavia.sling.model.payment.PaytmPSConfig;
import com.dordavia.sling.model.payment.PurchaseRequest;
import com.dordavia.sling.model.payment.PurchaseRequestBuilder;
import com.dordavia.sling.network.ApiEndpoints.Endpoint;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.payment.FortumoHelper;
import com.dordavia.sling.payment.PaymentOrder;
import com.dordavia.sling.payment.PaytmHelper;
import com.dordavia.sling.payment.RazorpayHelper;
import com.dordavia.sling.payment.billing.GiapBillingClient;
import com.dordavia.sling.status.PaymentProvider;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Handles interaction with paytm/payment related apis
 */

public class PaymentController implements EventListener, GiapBillingClient.BillingListener {

    /**
     * Each mode string is the provider enum's toString(). startPayment matches these strings with
     * equalsIgnoreCase, but TransactionCallback compares the PAY_METHOD value in a result Bundle
     * with equals, so providers must report the exact string.
     */
    public static final String paytmMode = PaymentProvider.Paytm.toString();
    public static final String googlePlayMode = PaymentProvider.Google_Play.toString();
    public static final String couponMode = PaymentProvider.Coupon.toString();
    public static final String fortumoMode = PaymentProvider.Fortumo.toString();
    public static final String robiMode = PaymentProvider.Robi.toString();
    public static final String ooredooMyanmarMode = PaymentProvider.OoredooIMIMobile.toString();
    public static final String ooredooKuwaitMode = PaymentProvider.OoredooKuwait.toString();
    public static final String razorPayMode = PaymentProvider.RazorPay.toString();

    /**
     * Built eagerly when the class loads, so the constructor, and with it the event bus
     * registration, runs once for the app's lifetime.
     */
    private static final PaymentController instance = new PaymentController();

    /**
     * One callback object serves every provider. Each startPayment branch overwrites its plan id,
     * so it describes whichever payment was started most recently.
     */
    private TransactionCallback transactionCallback;
    /**
     * Reused list: buildPaymentItems clears and refills this same object, so a reference held by a
     * caller changes on the next build.
     */
    private ArrayList<PaymentItem> paymentItems = new ArrayList<>();


    /**
     * Stays null until initBillingClient runs; until then launchPurchase does nothing.
     */
    private GiapBillingClient billingClient;
    /**
     * Set only by the Google Play branch of startPayment. While it is non-null, onPurchasesUpdated
     * and the 226/227 handler in eventNotify report to it, and each of them clears it once it has
     * delivered a final outcome.
     */
    private TransactionCallback pendingCallback = null;
    /**
     * Replaced as a whole by onQuerySkuDetailsFinished. While it is empty, the price lookups below
     * return -1 or null.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();

    /**
     * Only the ordinal is sent or compared (PENDING 0, SUCCESS 1, FAILED 2), so reordering these
     * constants changes the values in every PurchaseRequest and in the success test in
     * eventNotify.
     */
    public enum PaymentStatus {
        PENDING, SUCCESS, FAILED
    }

    /**
     * Registers on the event bus first and then creates the single callback that every provider
     * shares.
     */
    private PaymentController() {
        registerEventListeners();
        transactionCallback = new TransactionCallback();
    }

    public static PaymentController getInstance() {
        return instance;
    }

    /**
     * Parses the JSON cached under PAYMENT_CONFIG by the 9134 handler in eventNotify. It returns
     * null while nothing is cached, because the empty default fails the isNullOrEmpty test. The
     * string is parsed again on every call, so a freshly fetched config takes effect at once.
     */
    public PaymentConfig loadPaymentConfig() {
        final Preferences preferences = Preferences.getInstance();
        String json = preferences.getString("PAYMENT_CONFIG", "");
        return StringUtils.isNullOrEmpty(json) ? null : JsonUtil.fromJson(json, PaymentConfig.class);
    }

    /**
     * Insertion order is display order. For example, with Razorpay enabled, a Paytm config present
     * and a Google key set, the list holds card (8), net banking (10), wallet (9), Paytm (1), UPI
     * (11) and Google Play (2). With no cached config it returns the cleared, empty list.
     */
    public ArrayList<PaymentItem> buildPaymentItems() {
        paymentItems.clear();
        PaymentConfig paymentConfig = getInstance().loadPaymentConfig();
        if (null == paymentConfig) {
            return paymentItems;
        }

        // The Razorpay entries are added in two groups so that UPI comes after Paytm while card,
        // net banking and wallet come before it.
        if (paymentConfig.isRazorEnabled()) {
            paymentItems.add(new PaymentItem(8, null, R.drawable.payment_card_icon, R.string.lbl_payment_method_razor_card, false));
            paymentItems.add(new PaymentItem(10, null, R.drawable.payment_netbanking_icon, R.string.lbl_payment_method_razor_net_banking, false));
            paymentItems.add(new PaymentItem(9, null, R.drawable.payment_wallet_icon, R.string.lbl_payment_method_razor_wallet, false));
        }
        if (null != paymentConfig.getPaytmPSConfig()) {
            paymentItems.add(new PaymentItem(1, null, R.drawable.payment_paytm_icon, R.string.lbl_payment_method_paytm, true));
        }
        if (paymentConfig.isRazorEnabled()) {
            paymentItems.add(new PaymentItem(11, null, R.drawable.payment_upi_icon, R.string.lbl_payment_method_razor_upi, false));
        }
        // A whitespace-only key passes this isNullOrEmpty test, while hasGoogleInAppKey uses
        // isNotBlank and treats the same key as absent.
        if (!StringUtils.isNullOrEmpty(paymentConfig.getGoogleInAppKey())) {
            paymentItems.add(new PaymentItem(2, null, R.drawable.payment_googleplay_icon, R.string.lbl_payment_method_in_app, false));
        }
        if (paymentConfig.isFortumoEnabled()) {
            paymentItems.add(new PaymentItem(4, null, R.drawable.payment_fortumo_icon, R.string.lbl_payment_method_fortumo, false));
        }
        if (paymentConfig.isRobiEnabled()) {
            paymentItems.add(new PaymentItem(5, null, R.drawable.payment_fortumo_icon, R.string.lbl_payment_method_robi, false));
        }
        if (paymentConfig.isOoredooMMEnabled()) {
            paymentItems.add(new PaymentItem(6, null, R.drawable.payment_fortumo_icon, R.string.lbl_payment_method_ooredoo_myanmar, false));
        }
        if (paymentConfig.isOoredooKuwaitEnabled()) {
            paymentItems.add(new PaymentItem(7, null, R.drawable.payment_fortumo_icon, R.string.lbl_payment_method_ooredoo_kuwait, false));
        }

        // The coupon entry needs both a coupon config and its enabled flag.
        CouponConfig couponConfig = paymentConfig.getCouponConfig();
        if (null != couponConfig && couponConfig.isCouponEnabled()) {
            paymentItems.add(new PaymentItem(3, null, R.drawable.payment_coupon_icon, R.string.title_coupon_code, false));
        }
        return paymentItems;
    }

    /**
     * False when no config is cached or when the key is null, empty or only whitespace.
     */
    public boolean hasGoogleInAppKey() {
        PaymentConfig paymentConfig = getInstance().loadPaymentConfig();
        return paymentConfig != null ? StringUtils.isNotBlank((paymentConfig.getGoogleInAppKey())) : false;
    }

    /**
     * Returns true when a provider or coupon request was started. It returns false when no config
     * is cached, when Paytm or coupon mode lacks its sub-config, or when the mode matches no
     * branch. For Razorpay, a PENDING record is sent to the server first, and the dispatch chain
     * below then opens the Razorpay flow.
     */
    public boolean startPayment(String paymentMode, PaymentOrder order, Context activityContext) {
        // Both ids stay -1 while a subscription is active. They come from preferences only for
        // one-off product purchases; the same pattern recurs wherever a PurchaseRequest is built.
        int planId = -1;
        int categoryId = -1;
        boolean success = false;

        // This test uses equals, while the dispatch chain below uses equalsIgnoreCase. A
        // differently cased Razorpay mode therefore starts the payment without first sending the
        // PENDING record.
        if (paymentMode.equals(PaymentController.razorPayMode)) {
            if (!SubscriptionController.getInstance().hasActiveSubscription()) {
                planId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
                categoryId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);
            }

            // Nothing has been paid yet, so the status is PENDING (ordinal 0), the status code is
            // -1, and the timestamp and transaction id are null. The plan id is the order's
            // reference.
            PurchaseRequest purchaseRequest = new PurchaseRequestBuilder()
                    .setUserName(UtterUserStore.getInstance().getSelfUserName())
                    .setPlanId(order.getReference())
                    .setPaymentMode(paymentMode)
                    .setPaymentStatus(PaymentStatus.PENDING.ordinal())
                    .setPaymentStatusCode(-1)
                    .setOrderId(order.getOrderId())
                    .setPaymentTS(null)
                    .setTransactionId(null)
                    .setInAppPaymentGatewayType(PaymentProvider.valueOf(paymentMode).getValue())
                    .setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1))
                    .setCategoryId(categoryId)
                    .setProductId(planId)
                    .build();
            // Queued in the background. Its reply (code 9182) is only logged, so a failure here
            // does not stop the payment that follows.
            initiatePayment(purchaseRequest);
        }

        // Loaded after the Razorpay record is sent, so that record goes out even when the config
        // is missing and the method returns false.
        PaymentConfig paymentConfig = getInstance().loadPaymentConfig();

        if (null == paymentConfig) {
            //Unable to load payment config - Cannot proceed
            Logger.log(Log.ERROR, "PaymentController", "Cancelling Payment since Payment Config wrongly set ");
            success = false;
        } else if (paymentMode.equalsIgnoreCase(paytmMode)) {
            PaytmPSConfig paytmPSConfig = paymentConfig.getPaytmPSConfig();
            if (null == paytmPSConfig) {
                //Unable to load paytm payment config - Cannot proceed
                Logger.log(Log.ERROR, "PaymentController", "Cancelling Payment since " + paytmMode + " Payment Config not available");
                success = false;
            } else {
                success = true;
                Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using " + paytmMode);
                // The plan is stored before the helper starts, so the callback already knows it
                // whenever the helper reports back.
                transactionCallback.setPlanId2(order.getReference());
                PaytmHelper.getInstance().startTransaction(paymentConfig.isProduction(), paytmPSConfig, order, transactionCallback, activityContext);
            }
        } else if (paymentMode.equalsIgnoreCase(couponMode)) {
            CouponConfig couponConfig = paymentConfig.getCouponConfig();
            if (null == couponConfig) {
                //Unable to load coupon config - Cannot proceed
                Logger.log(Log.ERROR, "PaymentController", "Cancelling Payment since " + couponMode + " Payment Config not available");
                success = false;
            } else {
                success = true;
                Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using " + couponMode);
                // Coupon results come back through eventNotify rather than a helper: code 9173
                // after subscribeCatalogue, code 9135 after unlockCourse. Success is reported as
                // true even when subscribeCatalogue only shows an error toast and sends nothing.
                if (SubscriptionController.getInstance().hasActiveSubscription()){
                    subscribeCatalogue(order);
                }else {
                    unlockCourse(order);
                }
            }
        } else if (paymentMode.equalsIgnoreCase(googlePlayMode)) {
            success = true;
            Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using "+googlePlayMode);
            transactionCallback.setPlanId2(order.getReference());
            // pendingCallback must be set before the purchase screen opens so that
            // onPurchasesUpdated can report to it. activityContext must be an Activity here, and
            // in the Fortumo and Razorpay branches, or the cast throws ClassCastException.
            pendingCallback = transactionCallback;
            // The order's secondary id is used as the Play SKU id. If the billing client was never
            // initialised, nothing is launched and pendingCallback stays set.
            launchPurchase((Activity) activityContext, order.getSecondaryId());
        } else if (paymentMode.equalsIgnoreCase(fortumoMode)) {
            success = true;
            Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using "+fortumoMode);
            transactionCallback.setPlanId2(order.getReference());
            FortumoHelper.getInstance().startPayment((Activity) activityContext, order.getFortumoConfig(), transactionCallback);
        } else if (paymentMode.equalsIgnoreCase(robiMode)) {
            success = true;
            Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using "+robiMode);
            transactionCallback.setPlanId2(order.getReference());
            // Robi and Ooredoo Myanmar start the same carrier billing transaction. Only Ooredoo
            // Kuwait goes through the consent variant below.
            CarrierBillingHelper.getInstance().startTransaction(order.getCarrierBillingConfig(), transactionCallback);
        } else if (paymentMode.equalsIgnoreCase(ooredooMyanmarMode)) {
            success = true;
            Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using "+ooredooMyanmarMode);
            transactionCallback.setPlanId2(order.getReference());
            CarrierBillingHelper.getInstance().startTransaction(order.getCarrierBillingConfig(), transactionCallback);
        } else if (paymentMode.equalsIgnoreCase(ooredooKuwaitMode)) {
            success = true;
            Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using "+ooredooKuwaitMode);
            transactionCallback.setPlanId2(order.getReference());
            CarrierBillingHelper.getInstance().startTransactionForConsent(order.getCarrierBillingConfig(), transactionCallback);
        } else if (paymentMode.equalsIgnoreCase(razorPayMode)) {
            success = true;
            Logger.log(Log.INFO, "PaymentController", "Starting payment transaction using "+razorPayMode);
            transactionCallback.setPlanId2(order.getReference());
            // The order's payment method is passed along so the Razorpay helper opens the option
            // the user picked: card, net banking, wallet or UPI.
            RazorpayHelper.getInstance().startPayment((Activity) activityContext, transactionCallback, order, order.getPaymentMethod());
        }

        return success;
    }

    /**
     * Redeems a coupon for a single course. The order's id is sent as the coupon code and the
     * order's customer id as the user name. Missing preference ids are sent as the string "-1".
     * The 9135 handler later reports to transactionCallback, which reads the plan stored at the
     * end of this method.
     */
    private void unlockCourse(PaymentOrder order) {
        //Start Coupon transaction
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        final String catalogueId = Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1) + "";
        final String courseId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1) + "";
        final String chapterId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1) + "";
        String request = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(
                new String[]{"userName", "couponCode", "catalogueId", "categoryId","productId"},
                new String[]{order.getCustomerId(), order.getOrderId(), catalogueId,courseId, chapterId}));
        // Sent with request code 9135, which eventNotify uses to recognise the reply.
        RequestSender.sendPostRequest(
                Endpoint.POST_UNLOCK_COURSE.getUrl(),
                request, headers, 9135,
                false,
                true);
        transactionCallback.setPlanId2(order.getReference());
    }

    /**
     * Redeems a coupon against a subscription plan. It shows an error toast and sends nothing when
     * no catalogues are loaded, when the order reference is blank, or when PlanStore has no plan
     * for that reference.
     */
    private void subscribeCatalogue(PaymentOrder order) {
        //Start Coupon transaction
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Read before the current catalogue id is overwritten below, so the request carries the
        // value stored before this call.
        final String catalogueId = Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1)+"";
        ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();
        if (null == catalogues || catalogues.isEmpty() || !StringUtils.isNotBlank(order.getReference())){
            UiUtils.showToast(R.string.error_occurred,Toast.LENGTH_SHORT);
        }else {
            // The reference has already been checked as non-blank, but it must also be numeric or
            // Integer.parseInt throws NumberFormatException.
            Plan plan = PlanStore.getInstance().getPlan(Integer.parseInt(order.getReference()));
            Preferences.getInstance().putInt("CURRENT_CATALOGUE_ID", catalogues.get(0).getCatalogueId());
            // A missing plan becomes the sentinel "-1", which the next check turns into the error
            // toast.
            final String planId =  plan != null ? plan.getPlanId()+"" : "-1";
            if (planId.equalsIgnoreCase("-1")){
                UiUtils.showToast(R.string.error_occurred,Toast.LENGTH_SHORT);
            }else {
                String request = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(
                        new String[]{"userName", "couponCode", "catalogueId","planId"},
                        new String[]{order.getCustomerId(), order.getOrderId(), catalogueId, planId}));
                // Sent with request code 9173; the plan id is stored on the callback only after
                // this request has been sent.
                RequestSender.sendPostRequest(
                        Endpoint.POST_SUBSCRIBE_CATALOGUE.getUrl(),
                        request, headers, 9173,
                        false,
                        true);
                transactionCallback.setPlanId2(order.getReference());

            }
        }
    }

    /**
     * Does nothing unless UtterApp.isDefaultUserType is set. The 9134 reply is what fills the
     * PAYMENT_CONFIG preference read by loadPaymentConfig.
     */
    public void fetchPaymentConfig(String username) {
        if (UtterApp.isDefaultUserType) {
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String request = JsonUtil.toJson(JsonUtil.createJsonObject("userName", username));
            RequestSender.enqueuePostRequest(Endpoint.POST_PAYMENT_CONFIG.getUrl(), request, headers, 9134, false);
        }
    }

    /**
     * Serialises the whole PurchaseRequest as the body. The 9182 reply is only logged.
     */
    public void initiatePayment(PurchaseRequest purchaseRequest) {
        String request = JsonUtil.toJson(purchaseRequest);
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        RequestSender.enqueuePostRequest(Endpoint.POST_INITIATE_PAYMENT.getUrl(), request, headers, 9182, true);
    }

    /**
     * Builds an order id from three zero-padded 4-digit fields plus the current time in
     * milliseconds. For example, planText "12" with product 7 and category 3 gives "001200070003"
     * followed by the millis. With an active subscription the ids stay -1, which %04d formats as
     * "-001". planText must be numeric or Integer.parseInt throws.
     */
    public static String generateOrderId(String planText) {

        //check active subscription

        int planId = -1;
        int categoryId = -1;

        if (!SubscriptionController.getInstance().hasActiveSubscription()) {
            planId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
            categoryId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);
        }
        int plan = Integer.parseInt(planText);
        return String.format("%04d", plan) + String.format("%04d", planId) + String.format("%04d", categoryId) + System.currentTimeMillis();
    }

    /**
     * Skipped when there is no signed-in user name. The 9161 reply stores each history item
     * locally.
     */
    public void fetchPaymentHistory() {
        if (!StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName())) {
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String request = JsonUtil.toJson(JsonUtil.createJsonObject("userName", UtterUserStore.getInstance().getSelfUserName()));
            RequestSender.sendPostRequestDefault(Endpoint.POST_GET_PAYMENT_HISTORY.getUrl(), request, headers, 9161, false);
        }
    }

    /**
     * Reads only the local store. To get fresh data, call fetchPaymentHistory and read again after
     * the 9161 handler dispatches its success event.
     */
    public ArrayList<PaymentHistoryItem> getPaymentHistory() {
        final PaymentHistoryStore store = PaymentHistoryStore.getInstance();
        return store.getPaymentHistory();
    }

    private boolean savePaymentHistoryItem(PaymentHistoryItem item) {
        return PaymentHistoryStore.getInstance().savePaymentHistory(item);
    }

    /**
     * The client receives the SKU ids PlanStore holds at the moment of this call, and this
     * controller as its listener.
     */
    public void initBillingClient(Context applicationContext, String publicKey) {
        billingClient = new GiapBillingClient(applicationContext, this, publicKey, PlanStore.getInstance().getSkuIds());
    }

    /**
     * Safe to call when no client was ever created.
     */
    public void disposeBillingClient() {
        if (billingClient != null) {
            billingClient.destroy();
        }
    }

    /**
     * Converts the price from micros to currency units; for example, 4990000 micros gives 4.99. It
     * returns -1 when no SKU details have arrived or the SKU is unknown. A price of zero stays 0
     * because only positive values are divided.
     */
    public double getSkuPriceAmount(String skuId) {
        double priceAmount = -1 ;
        if (!skuDetailsList.isEmpty()) {
            SkuDetails skuDetails = findSkuDetails(skuId);
            if (skuDetails != null) {
                priceAmount = skuDetails.getPriceAmountMicros();
            }
            if (priceAmount > 0) {
                priceAmount = priceAmount / (1000.0 * 1000.0);
            }
        }

        return priceAmount;
    }

    /**
     * Returns the store's formatted price text, or null when the SKU is not in the queried list.
     */
    public String getSkuFormattedPrice(String skuId) {

        SkuDetails skuDetails = findSkuDetails(skuId);
        if (skuDetails != null) {
            return skuDetails.getPrice();
        }

        return null;
    }

    /**
     * Linear search that returns the first entry whose SKU equals skuId exactly, or null.
     */
    public SkuDetails findSkuDetails(String skuId) {
        if (!skuDetailsList.isEmpty()) {
            Iterator<SkuDetails> itemIterator = skuDetailsList.iterator();
            while (itemIterator.hasNext()) {
                SkuDetails skuInfo = itemIterator.next();
                if (skuInfo.getSku().equals(skuId)) {
                    return skuInfo;
                }
            }
        }
        return null;
    }

    public String getSkuCurrencyCode(String skuId) {
        SkuDetails skuDetails = findSkuDetails(skuId);
        if (skuDetails != null) {
            return skuDetails.getPriceCurrencyCode();
        }
        return null;
    }

    /**
     * Requests a one-time ("inapp") product rather than a subscription. The result arrives through
     * onPurchasesUpdated.
     */
    public void launchPurchase(Activity activity, String planSkuId) {
        if (null != billingClient) {
            billingClient.initiatePurchaseFlow(activity, planSkuId, "inapp");
        }
    }

    /**
     * Called once the billing client has been set up.
     */
    @Override
    public void onBillingClientSetupFinished() {
        //do nothing

    }


    /**
     * In the Play Billing Library a response code of 0 is OK. Consuming a purchase is what lets
     * the same one-time product be bought again.
     */
    @Override
    public void onConsumeFinished(String purchaseToken, int result) {
        if (result == 0) {
            Logger.log(Log.DEBUG, "PaymentController", "GIAP Consumption successful. : " + purchaseToken + " : result: " + result);
        } else {
            Logger.log(Log.ERROR, "PaymentController", "GIAP Consumption failed. :" + result);
        }
    }

    /**
     * On an OK result every returned purchase is consumed first. If a Play purchase is pending, an
     * empty or null purchase list ends it with an error message derived from resultCode; otherwise
     * a PurchaseRequest is posted for each purchase, and pendingCallback stays set for the 226/227
     * handler in eventNotify.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == 0) {
            //Consume the purchases
            for (Purchase purchase : purchases) {
                // Only the first SKU of each purchase is logged, priced and reported below.
                Logger.log(Log.DEBUG, "PaymentController", "GIAP onPurchasesUpdated : sending for consumption : " + purchase.getSkus().get(0));
                billingClient.consumeAsync(purchase.getPurchaseToken());
            }
        }
        if (null != pendingCallback) {
            if (null == purchases || purchases.isEmpty()) {
                String msg = UtterApp.appContext.getString(billingClient.getResponseMessageRes(resultCode));
                pendingCallback.onTransactionError(msg);
                pendingCallback = null;
            } else {
                for (Purchase purchase : purchases) {

                    int planId = -1;
                    int categoryId = -1;

                    if (!SubscriptionController.getInstance().hasActiveSubscription()) {
                        planId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
                        categoryId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);
                    }
                    PurchaseRequestBuilder builder = new PurchaseRequestBuilder()
                            .setUserName(UtterUserStore.getInstance().getSelfUserName())
                            .setPlanId(pendingCallback.getPlanId())
                            .setPaymentMode(googlePlayMode)
                            .setOrderId(purchase.getOrderId())
                            .setTransactionId(purchase.getPurchaseToken()) //Use the purchase token as TransactionId
                            .setPaymentTS(String.valueOf(purchase.getPurchaseTime()))
                            .setInAppPaymentGatewayType(PaymentProvider.Google_Play.getValue())
                            .setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1))
                            .setCategoryId(categoryId)
                            .setProductId(planId);
                    // Amount, currency and country are added only when SKU details give a positive
                    // price; otherwise the request carries no amount.
                    double priceAmount = getSkuPriceAmount(purchase.getSkus().get(0));
                    if (priceAmount > 0) {
                        builder.setAmount(priceAmount);
                        builder.setCurrencyCode(getSkuCurrencyCode(purchase.getSkus().get(0)));
                        builder.setCountryCode(Preferences.getInstance().getString("USER_COUNTRY", ""));
                    }
                    // A non-zero resultCode marks every purchase in this batch as FAILED (ordinal
                    // 2) and records the code; an OK result marks them SUCCESS.
                    if (resultCode != 0) {
                        builder.setPaymentStatus(PaymentStatus.FAILED.ordinal());
                        builder.setPaymentStatusCode(resultCode);
                    } else {
                        builder.setPaymentStatus(PaymentStatus.SUCCESS.ordinal());
                    }
                    // Dispatched on channel 8 before each payment record is posted.
                    ChatEventDispatcher.dispatchEvent(8, 225, null);
                    SubscriptionController.getInstance().postPayment(builder.build());
                }
            }
        }
    }

    /**
     * Listener to the updates that happen when skus are queried.
     */
    @Override
    public void onQuerySkuDetailsFinished(int resultCode, List<SkuDetails> skuDetailsList) {
        // The stored list is replaced even when resultCode reports a failure.
        this.skuDetailsList = skuDetailsList;
        Logger.log(Log.DEBUG, "PaymentController", "GIAP onQuerySkuDetailsFinished :  " + (resultCode == 0 ? "success" : "failed"));
    }

    /**
     * Routes bus events by id. Network replies for codes 9134, 9135, 9161, 9173 and 9182 return 2
     * once handled. Ids 226 and 227 return 3 after delivering a Play result and otherwise fall
     * through. Unknown ids and unknown result kinds return 3.
     */
    @Override
    public int eventNotify(int eventId, Object data) {
        switch (eventId) {
            // payment success / failure notification
            case 226:
            // Both ids share one handler. Success is decided from the status ordinal inside the
            // PurchaseRequest, not from which id arrived.
            case 227: {
                //Event only valid in Google_Play mode

                PurchaseRequest request = (PurchaseRequest) data;
                boolean success = (request.getmPaymentStatus() == PaymentStatus.SUCCESS.ordinal());
                Logger.log(Log.INFO, "PaymentController", "Received " + "NOTIFY_PAYMENT_SUCCESS");
                // With no Play purchase pending, the event is ignored and the method returns 3.
                if (null != pendingCallback) {
                    // Calculate result
                    Bundle paymentResult = new Bundle();
                    paymentResult.putString("PAY_METHOD", PaymentController.googlePlayMode);
                    paymentResult.putString("TXN_TS", "" + request.getmPaymentTS());
                    paymentResult.putString("TXN_ID", request.getmTransactionId());
                    paymentResult.putString("ORDER_ID", request.getmOrderId());

                    if (!success) {
                        paymentResult.putBoolean("RESULT", false);
                        paymentResult.putInt("PAYMENT_FAILURE_REASON_CODE", request.getmPaymentStatusCode());
                        // The failure text is the billing client's message resource for the stored
                        // status code.
                        String msg = UtterApp.appContext.getString(billingClient.getResponseMessageRes(request.getmPaymentStatusCode()));
                        paymentResult.putString("PAYMENT_FAILURE_REASON", msg);
                        pendingCallback.onTransactionFailure(msg, paymentResult);
                    } else {
                        paymentResult.putBoolean("RESULT", true);
                        pendingCallback.onTransactionSuccess(paymentResult);
                    }
                    // Clearing the callback ends the Play purchase, so a repeated result event for
                    // it is ignored.
                    pendingCallback = null;
                    return 3;
                }
            }
            break;

            // payment config response
            case 9134: {
                // Only kind 0 with status 200 and a non-empty body updates the cache. The body is
                // parsed and serialised again before storing. Every other outcome leaves any
                // earlier cached config in place.
                WebServiceResult result = (WebServiceResult) data;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                if (!StringUtils.isNullOrEmpty((String) result.getBody())) {
                                    PaymentConfig paymentConfig = JsonUtil.fromJson((String) result.getBody(), PaymentConfig.class);
                                    Preferences.getInstance().putString("PAYMENT_CONFIG", JsonUtil.toJson(paymentConfig));
                                    Logger.log(Log.INFO, "PaymentController", "Payment Config successfully set !!");
                                }
                            }
                            break;
                            default: {
                                Logger.log(Log.INFO, "PaymentController", "Payment Config not set !!");
                            }
                            break;
                        }
                    }
                    break;
                    case 1: {
                        Logger.log(Log.INFO, "PaymentController", "Payment Config not set !!");
                    }
                    break;
                    default:
                }
                return 2;
            }

            // unlock course response
            case 9135: {
                // Coupon unlock reply. A 200 with a coupon response reloads plans and reports
                // success. Statuses 400 and other values give the generic error, 401 gives user
                // not found and 403 gives invalid or expired coupon. A 200 with an empty body
                // reports nothing to the callback.
                WebServiceResult result = (WebServiceResult) data;
                switch (result.getKind()){
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Bundle paymentResult = null;
                                // The body is parsed before the emptiness check that follows.
                                UnlockCourseResponse response = (UnlockCourseResponse) WebServiceHttpRequest.parseJson(UnlockCourseResponse.class, (String) result.getBody());
                                if (!StringUtils.isNullOrEmpty((String) result.getBody())) {
                                    CatalogueUnlockCouponResponse couponResponse = response.getCouponResponse();
                                    if (couponResponse != null) {
                                        Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON success");
                                        paymentResult = new Bundle();
                                        paymentResult.putBoolean("RESULT", true);
                                        paymentResult.putString("TXN_TS", String.valueOf(couponResponse.getRechargeTS()));
                                        paymentResult.putString("TXN_ID", couponResponse.getTransactionId());
                                        paymentResult.putString("PAY_METHOD", couponMode);
                                        paymentResult.putString("ORDER_ID", couponResponse.getOrderId());
                                        // The plan's details are added only while a product id is
                                        // stored.
                                        if (Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1) != -1) {

                                            // Takes the first subscribed plan of the first product
                                            // plan. When no product id is stored, AMOUNT is left
                                            // out, and onTransactionSuccess falls back to the
                                            // stored plan's amount.
                                            CouponPlan couponPlan = (CouponPlan) ((CouponProductPlan) couponResponse.getProductPlans().get(0)).getSubscribedPlans().get(0);
                                            paymentResult.putString("AMOUNT", String.valueOf(couponPlan.getPlanAmount()));
                                            paymentResult.putString("PLAN_ID", couponPlan.getPlanId() + "");
                                            paymentResult.putInt("PLAN_VALIDITY", couponPlan.getPlanValidity());
                                            paymentResult.putString("PLAN_DESCRIPTION", couponPlan.getPlanDescription());
                                            paymentResult.putString("PROMOTIONAL_AMOUNT", String.valueOf(couponPlan.getPromotionalPlanAmount()));
                                        }

                                        //update subscription for coupon case
                                        SubscriptionController.getInstance().reloadPlans();

                                        //success
                                        transactionCallback.onTransactionSuccess(paymentResult);
                                    } else {
                                        Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON coupon response null");
                                        transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                                    }
                                }
                            }
                            break;
                            case 400: {
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : Bad Request");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                            }
                            break;
                            case 401: {
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : Unauthorized : User not found");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_user_not_found));
                            }
                            break;
                            case 403: { //Invalid Coupon Code
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : Forbidden : Invalid/Expired coupon");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_invalid_expired_coupon_code));
                            }
                            break;
                            default: {
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : User not found");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                            }
                            break;
                        }
                        return 2;
                    }
                    case 1: {
                        Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : REQUEST_STATUS_FAILURE");
                        transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                        return 2;
                    }
                    // An unrecognised result kind reports nothing to the callback and returns 3.
                    default:
                        return 3;
                }
            }

            // payment history response
            case 9161: {

                // Each received item is stamped with the signed-in user name before it is saved.
                // The success event (178 on channel 8) is dispatched even when the list is empty
                // or null; failures dispatch 179.
                WebServiceResult result = (WebServiceResult) data;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Logger.log(Log.INFO, "PaymentController", "Payment History successfully received !!");
                                final PaymentHistoryResponse response = (PaymentHistoryResponse) WebServiceHttpRequest.parseJson(PaymentHistoryResponse.class, result.getBody().toString());
                                ArrayList<PaymentHistoryItem> list = response.getPaymentHistoryList();
                                if (null != list && !list.isEmpty()) {
                                    for (int i = 0, size = list.size(); i < size; i++) {
                                        PaymentHistoryItem item = list.get(i);
                                        item.setUserName(UtterUserStore.getInstance().getSelfUserName());
                                        savePaymentHistoryItem(item);
                                    }
                                }

                                ChatEventDispatcher.dispatchEvent(8, 178, null);
                            }
                            break;
                            default: {
                                Logger.log(Log.INFO, "PaymentController", "Payment History not received !!");
                                ChatEventDispatcher.dispatchEvent(8, 179, null);
                            }
                            break;
                        }
                    }
                    break;
                    case 1: {
                        Logger.log(Log.INFO, "PaymentController", "Payment History not received !!");
                        ChatEventDispatcher.dispatchEvent(8, 179, null);
                    }
                    break;
                    default:
                }
                return 2;
            }

            // subscribe catalogue response
            case 9173: {
                // Catalogue subscription reply. It is handled like the unlock reply, but the
                // amount and plan details come from the local PlanStore entry for the plan id in
                // the response, rather than from the response itself.
                WebServiceResult result = (WebServiceResult) data;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Bundle paymentResult = null;
                                CatalogueUnlockCouponResponse couponResponse = (CatalogueUnlockCouponResponse) WebServiceHttpRequest.parseJson(CatalogueUnlockCouponResponse.class, (String) result.getBody());
                                if (!StringUtils.isNullOrEmpty((String) result.getBody())) {
                                    Logger.log(Log.INFO, "PaymentController", "POST_SUBSCRIBE_CATALOGUE success");

                                    // Looks up the plan id returned by the server, which can
                                    // differ from the plan stored on the callback.
                                    Plan plan = PlanStore.getInstance().getPlan(couponResponse.getPlanId());
                                    paymentResult = new Bundle();
                                    paymentResult.putBoolean("RESULT", true);
                                    paymentResult.putString("TXN_TS", String.valueOf(couponResponse.getRechargeTS()));
                                    paymentResult.putString("TXN_ID", couponResponse.getTransactionId());
                                    paymentResult.putString("PAY_METHOD", couponMode);

                                    paymentResult.putString("AMOUNT", String.valueOf(plan.getPlanAmount()));
                                    paymentResult.putString("PLAN_ID", plan.getPlanId() + "");
                                    paymentResult.putInt("PLAN_VALIDITY", plan.getPlanValidity());
                                    paymentResult.putString("PLAN_DESCRIPTION", plan.getPlanDescription());
                                    paymentResult.putString("PROMOTIONAL_AMOUNT", String.valueOf(plan.getPromotionalPlanAmount()));
                                    paymentResult.putString("ORDER_ID", couponResponse.getOrderId());

                                    //update subscription for coupon case
                                    SubscriptionController.getInstance().reloadPlans();

                                    //success
                                    transactionCallback.onTransactionSuccess(paymentResult);
                                } else {
                                    Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON coupon response null");
                                    transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                                }
                            }
                            break;
                            case 400: {
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : Bad Request");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                            }
                            break;
                            case 401: {
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : Unauthorized : User not found");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_user_not_found));
                            }
                            break;
                            case 403: { //Invalid Coupon Code
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : Forbidden : Invalid/Expired coupon");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_invalid_expired_coupon_code));
                            }
                            break;
                            default: {
                                Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : User not found");
                                transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                            }
                            break;
                        }
                        return 2;
                    }
                    case 1: {
                        Logger.log(Log.INFO, "PaymentController", "POST_RECHARGE_COUPON : REQUEST_STATUS_FAILURE");
                        transactionCallback.onTransactionError(UtterApp.appContext.getString(R.string.msg_something_went_wrong));
                        return 2;
                    }
                    default:
                        return 3;
                }
            }

            // initiate payment response
            case 9182: {
                // The reply to the PENDING record sent by initiatePayment. Success and failure are
                // only logged; on success the body is parsed back into a PurchaseRequest just to
                // read its user name.
                WebServiceResult result = (WebServiceResult) data;
                switch (result.getKind()) {
                    case 0: {
                        switch (result.getStatusCode()) {
                            case 200: {
                                Logger.log(Log.DEBUG, "PaymentController", "POST_INITIATE_PAYMENT success for user : " + JsonUtil.fromJson(result.getBody().toString(), PurchaseRequest.class).getUserName());
                            }
                            break;
                            default: {
                                Logger.log(Log.INFO, "PaymentController", "POST_INITIATE_PAYMENT Failure");
                            }
                            break;
                        }
                        return 2;
                    }
                    case 1: {
                        Logger.log(Log.INFO, "PaymentController", "POST_INITIATE_PAYMENT Failure");
                        return 2;
                    }
                    default:
                        return 3;
                }
            }
            default:
                break;
        }
        return 3;
    }

    /**
     * Joins channels 3, 8 and 18; events on these channels reach eventNotify.
     */
    private void registerEventListeners() {
        final EventBus eventBus = EventBus.getInstance();
        eventBus.getChannel(3).addListener(this, 1000);
        eventBus.getChannel(8).addListener(this, 500);
        eventBus.getChannel(18).addListener(this, 1000);
    }

    /**
     * Converts each provider's result Bundle (RESULT, TXN_TS, TXN_ID, PAY_METHOD, ORDER_ID, AMOUNT
     * and failure fields) into EXTRA_ keys. It dispatches them on channel 18 as 229 for success,
     * 230 for failure and 231 for error, after logging analytics. The success and failure paths
     * read the stored plan, so setPlanId2 must have stored a non-blank id first.
     */
    private class TransactionCallback implements PaymentResultListener2 {

        /**
         * Empty until setPlanId2 runs; plan stays null until it receives a non-blank id.
         */
        private String planId = "";
        private Plan plan = null;

        public String getPlanId() {
            return planId;
        }

        /**
         * A blank id clears planId but keeps whatever plan was looked up before. A non-blank id
         * must be numeric or Integer.valueOf throws NumberFormatException.
         */
        public void setPlanId2(String planId) {
            this.planId = planId;
            if (StringUtils.isNotBlank(this.planId)) {
                plan = PlanStore.getInstance().getPlan(Integer.valueOf(planId));
            }
        }

        @Override
        public void onTransactionSuccess(Bundle response) {

            Logger.log(Log.DEBUG, "PaymentController", "onTransactionSuccess");

            final String payMethod = response.getString("PAY_METHOD");
            String orderId = response.getString("ORDER_ID");
            if (StringUtils.isNullOrEmpty(orderId)) {
                // generateOrderId parses the stored plan id, so planId must be numeric whenever
                // the provider omits ORDER_ID.
                orderId = generateOrderId(planId);
            }

            if (payMethod.equals(paytmMode) || payMethod.equals(robiMode) || payMethod.equals(ooredooMyanmarMode) || payMethod.equals(ooredooKuwaitMode)) {
                // Ooredoo Kuwait waits 3000 ms before reloading plans; Paytm, Robi and Ooredoo
                // Myanmar reload at once on a background handler. Coupon replies reload plans
                // themselves in eventNotify.
                int delay = payMethod.equals(ooredooKuwaitMode) ? 3000 : 0;

                new BackgroundHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionController.getInstance().reloadPlans();
                    }
                }, delay);
            }
            Bundle data = new Bundle();
            data.putBoolean("EXTRA_RESULT", response.getBoolean("RESULT"));
            data.putString("EXTRA_TS", response.getString("TXN_TS"));
            data.putString("EXTRA_METHOD", payMethod);
            data.putString("EXTRA_AMOUNT", response.getString("AMOUNT"));
            data.putString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", String.valueOf(plan.getPromotionalPlanAmount()));
            data.putString("EXTRA_AVAILABLE_SESSIONS", String.valueOf(plan.getNoOfLiveSessions()));
            data.putString("EXTRA_TRANSACTION_ID", response.getString("TXN_ID"));
            data.putString("EXTRA_ORDER_ID", orderId);

            data.putString("EXTRA_PLAN_ID", planId);
            data.putInt("EXTRA_PLAN_VALIDITY", plan.getPlanValidity());
            data.putString("EXTRA_PLAN_DESCRIPTION", plan.getPlanDescription());
            // Providers that send no AMOUNT, such as the coupon unlock without a product id, get
            // the stored plan's price.
            if (data.getString("EXTRA_AMOUNT") == null) {
                data.putString("EXTRA_AMOUNT", String.valueOf(plan.getPlanAmount()));
            }
            // Only Fortumo and Razorpay successes are posted from here. Play results are posted in
            // onPurchasesUpdated. Bundle.getInt returns 0 when PAYMENT_FAILURE_REASON_CODE is
            // absent.
            if (payMethod.equals(fortumoMode)) {
                int planId = -1;
                int categoryId = -1;

                if (!SubscriptionController.getInstance().hasActiveSubscription()) {
                    planId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
                    categoryId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);
                }
                PurchaseRequestBuilder builder = new PurchaseRequestBuilder()
                        .setUserName(UtterUserStore.getInstance().getSelfUserName())
                        .setPlanId(this.planId)
                        .setPaymentMode(payMethod)
                        .setPaymentStatus(response.getBoolean("RESULT") ? PaymentStatus.SUCCESS.ordinal() : PaymentStatus.FAILED.ordinal())
                        .setPaymentStatusCode(response.getInt("PAYMENT_FAILURE_REASON_CODE"))
                        .setOrderId(orderId)
                        .setTransactionId(response.getString("TXN_ID"))
                        .setPaymentTS(response.getString("TXN_TS"))
                        .setInAppPaymentGatewayType(PaymentProvider.Fortumo.getValue())
                        .setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1))
                        .setCategoryId(categoryId)
                        .setProductId(planId);
                SubscriptionController.getInstance().postPayment(builder.build());
            } else if (payMethod.equals(razorPayMode)) {
                int planId = -1;
                int categoryId = -1;

                if (!SubscriptionController.getInstance().hasActiveSubscription()) {
                    categoryId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);
                    planId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
                }
                PurchaseRequestBuilder builder = new PurchaseRequestBuilder()
                        .setUserName(UtterUserStore.getInstance().getSelfUserName())
                        .setPlanId(this.planId)
                        .setPaymentMode(payMethod)
                        .setPaymentStatus(response.getBoolean("RESULT") ? PaymentStatus.SUCCESS.ordinal() : PaymentStatus.FAILED.ordinal())
                        .setPaymentStatusCode(response.getInt("PAYMENT_FAILURE_REASON_CODE"))
                        .setOrderId(orderId)
                        .setTransactionId(response.getString("TXN_ID"))
                        .setPaymentTS(response.getString("TXN_TS"))
                        .setInAppPaymentGatewayType(PaymentProvider.RazorPay.getValue())
                        .setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1))
                        .setCategoryId(categoryId)
                        .setProductId(planId);
                SubscriptionController.getInstance().postPayment(builder.build());
            }

            // The description fills the payment-success string resource with the plan id and the
            // pay method.
            final TrackingEvent event = new TrackingEvent.Builder(
                    "PaymentOptions",
                    "ACTION_PAYMENT_RESULT_RECEIVED",
                    String.format(UtterApp.appContext.getString(R.string.anl_payment_success), planId,
                            (StringUtils.isNotBlank(payMethod) ? response.get("PAY_METHOD") : "")))
                    .build();
            AnalyticsManager.getInstance().trackEvent(event);
            HashMap<String, Object> logParams = new HashMap<>();
            logParams.put(FirebaseEventLogger.methodKey, payMethod);
            FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentSuccessEvent, logParams);

            //for FB Analytics
            Bundle eventParams = new Bundle();
            // AMOUNT is parsed as a float and widened, so "4.99" becomes 4.989999771118164; a
            // missing AMOUNT gives 0. USER_COUNTRY must hold a country code that
            // Currency.getInstance accepts, or it throws IllegalArgumentException.
            BigDecimal total = BigDecimal.valueOf(Float.parseFloat(response.getString("AMOUNT") != null ? response.getString("AMOUNT") : "0"));
            Currency currency = Currency.getInstance(new Locale("", Preferences.getInstance().getString("USER_COUNTRY", "")));
            final String userName = UtterUserStore.getInstance().getSelfUserName();
            if (!StringUtils.isNullOrEmpty(userName)) {
                eventParams.putString("utter_user_id", userName);
            }
            if (!StringUtils.isNullOrEmpty(planId)) {
                eventParams.putString("plan_id", planId);
            }
            // The promotional amount is added only when it is positive; the user, plan and method
            // keys are added only when non-empty.
            if (plan.getPromotionalPlanAmount() > 0.0) {
                eventParams.putString("promotional_amount", String.valueOf(plan.getPromotionalPlanAmount()));
            }
            if(!StringUtils.isNullOrEmpty(payMethod)) {
                eventParams.putString("payment_method", payMethod);
            }
            AnalyticsManager.logPurchase(UtterApp.appContext, total, currency, eventParams);

            Analytics analytics = Analytics.getInstance();
            analytics.logEvent("payment_success");
            // Carries the EXTRA_ bundle built above to listeners on channel 18.
            ChatEventDispatcher.dispatchEvent(18, 229, data);

        }

        @Override
        public void onTransactionFailure(String msg, Bundle extras) {
            Logger.log(Log.ERROR, "PaymentController", "onTransactionFailure : " + msg);

            Bundle data = new Bundle();
            data.putBoolean("EXTRA_RESULT", extras.getBoolean("RESULT"));
            data.putString("EXTRA_TS", extras.getString("TXN_TS"));
            data.putString("EXTRA_METHOD", extras.getString("PAY_METHOD"));
            data.putString("EXTRA_AMOUNT", extras.getString("AMOUNT"));
            data.putString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", String.valueOf(plan.getPromotionalPlanAmount()));
            data.putString("EXTRA_AVAILABLE_SESSIONS", String.valueOf(plan.getNoOfLiveSessions()));
            data.putString("EXTRA_ORDER_ID", extras.getString("ORDER_ID"));
            data.putString("EXTRA_TRANSACTION_ID", extras.getString("TXN_ID"));
            data.putString("EXTRA_PAYMENT_FAILURE_REASON", extras.getString("PAYMENT_FAILURE_REASON"));
            data.putString("EXTRA_PLAN_ID", planId);
            data.putInt("EXTRA_PLAN_VALIDITY", plan.getPlanValidity());
            data.putString("EXTRA_PLAN_DESCRIPTION", plan.getPlanDescription());
            if (data.getString("EXTRA_AMOUNT") == null) {
                data.putString("EXTRA_AMOUNT", String.valueOf(plan.getPlanAmount()));
            }
            // PAY_METHOD must be present in extras, since equals is called on the copied value.
            if (data.getString("EXTRA_METHOD").equals(fortumoMode)) {
                PurchaseRequestBuilder builder = new PurchaseRequestBuilder()
                        .setUserName(UtterUserStore.getInstance().getSelfUserName())
                        .setPlanId(this.planId)
                        .setPaymentMode(extras.getString("PAY_METHOD"))
                        .setPaymentStatus(extras.getBoolean("RESULT") ? PaymentStatus.SUCCESS.ordinal() : PaymentStatus.FAILED.ordinal())
                        .setPaymentStatusCode(extras.getInt("PAYMENT_FAILURE_REASON_CODE"))
                        .setOrderId(extras.getString("ORDER_ID"))
                        .setTransactionId(extras.getString("TXN_ID"))
                        .setPaymentTS(extras.getString("TXN_TS"))
                        .setInAppPaymentGatewayType(PaymentProvider.Fortumo.getValue())
                        .setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1))
                        .setCategoryId(Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1))
                        .setProductId(Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
                SubscriptionController.getInstance().postPayment(builder.build());
            } else if (data.getString("EXTRA_METHOD").equals(razorPayMode)) {
                PurchaseRequestBuilder builder = new PurchaseRequestBuilder()
                        .setUserName(UtterUserStore.getInstance().getSelfUserName())
                        .setPlanId(this.planId)
                        .setPaymentMode(extras.getString("PAY_METHOD"))
                        .setPaymentStatus(extras.getBoolean("RESULT") ? PaymentStatus.SUCCESS.ordinal() : PaymentStatus.FAILED.ordinal())
                        .setPaymentStatusCode(extras.getInt("PAYMENT_FAILURE_REASON_CODE"))
                        .setOrderId(extras.getString("ORDER_ID"))
                        .setTransactionId(extras.getString("TXN_ID"))
                        .setPaymentTS(extras.getString("TXN_TS"))
                        .setInAppPaymentGatewayType(PaymentProvider.RazorPay.getValue())
                        .setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1))
                        .setCategoryId(Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1))
                        .setProductId(Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
                SubscriptionController.getInstance().postPayment(builder.build());
            }

            final TrackingEvent event = new TrackingEvent.Builder(
                    "PaymentOptions",
                    "ACTION_PAYMENT_RESULT_RECEIVED",
                    String.format(UtterApp.appContext.getString(R.string.anl_payment_failure), planId,
                            (StringUtils.isNotBlank(extras.getString("PAY_METHOD")) ? extras.get("PAY_METHOD") : "")))
                    .addDimension(4, planId)
                    .addDimension(5, "PAYMENT_OPTION_PAYTM")
                    .build();
            AnalyticsManager.getInstance().trackEvent(event);
            HashMap<String, Object> logParams = new HashMap<>();
            logParams.put(FirebaseEventLogger.methodKey, extras.getString("PAY_METHOD"));
            FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentFailedEvent, logParams);

            // Also reports the failure as a custom Answers event, with AMOUNT defaulting to "0".
            Answers.getInstance().logCustom(new CustomEvent("Purchase Failed")
                    .putCustomAttribute("amount", extras.getString("AMOUNT") != null ? extras.getString("AMOUNT") : "0")
                    .putCustomAttribute("promotional_amount", String.valueOf(plan.getPromotionalPlanAmount()))
                    .putCustomAttribute("payment_method", extras.getString("PAY_METHOD"))
                    .putCustomAttribute("plan_id", planId));

            Analytics analytics = Analytics.getInstance();
            analytics.logEvent("payment_failure");
            // Event 230 carries the failure bundle to listeners on channel 18.
            ChatEventDispatcher.dispatchEvent(18, 230, data);
        }


        @Override
        public void onTransactionError(String msg) {
            final TrackingEvent event = new TrackingEvent.Builder(
                    "PaymentOptions",
                    "ACTION_PAYMENT_RESULT_RECEIVED",
                    String.format(UtterApp.appContext.getString(R.string.anl_payment_error), planId, ""))
                    .build();
            AnalyticsManager.getInstance().trackEvent(event);
            if (StringUtils.isNullOrEmpty(msg)) {
                msg = UtterApp.appContext.getString(R.string.msg_something_went_wrong);
            }
            HashMap<String, Object> logParams = new HashMap<>();
            logParams.put(FirebaseEventLogger.messageKey, msg);
            FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentErrorEvent, logParams);
            SubscriptionController subscriptionController = SubscriptionController.getInstance();
            if (!subscriptionController.isPaymentPendingReported()) {
                Analytics analytics = Analytics.getInstance();
                analytics.logEvent("payment_pending");
            }
            // Event 231 carries only the message string, not a Bundle.
            ChatEventDispatcher.dispatchEvent(18, 231, msg);
        }

    }

    /**
     * The three outcomes a provider can report: success with a result Bundle, failure with a
     * message and a Bundle, or an error with only a message.
     */
    public interface PaymentResultListener2 {
        //Triggered on successful payment
        public void onTransactionSuccess(Bundle extras);
        //Triggered when transaction fails
        public void onTransactionFailure(String msg, Bundle extras);
        // Triggered when an error occurs
        public void onTransactionError(String msg);
    }
}

/*
 * Wraps the Play Billing client for one-time in-app items. The constructor connects at once and,
 * when setup succeeds, tells the listener and queries the SKU ids it was given. The resulting
 * details are cached in skuDetails and reused by initiatePurchaseFlow, which queries the single
 * SKU when it is not cached. Purchase results come back through onPurchasesUpdated. There a
 * purchase is kept only when its state is PURCHASED and its signature checks out against
 * base64Key, and the filtered list goes to the listener. Consuming is a separate call made with a
 * purchase token, and destroy ends the connection.
 */
package com.dordavia.sling.payment.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.framework.logging.Logger;
import com.dordavia.utter.mm.R;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google in-app billing over the Play Billing client: connects, queries the plans' SKUs as in-app
 * items, launches purchases and consumes them, and reports every answer to its listener.
 */
public class GiapBillingClient implements PurchasesUpdatedListener {

    /**
     * Receives every outcome as a BillingResponseCode value, including the codes this class sets
     * itself: BILLING_UNAVAILABLE, ITEM_UNAVAILABLE and ERROR.
     */
    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String purchaseToken, int result);

        /**
         * purchases is null when the flow failed before Play answered. Otherwise it holds only the
         * verified purchases and may be empty.
         */
        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);

        /**
         * The list is the last one that loaded successfully. After a failed query it is the
         * previous list, or the initial empty one, passed together with the failing code.
         */
        void onQuerySkuDetailsFinished(int resultCode, List<SkuDetails> skuDetailsList);
    }

    private final BillingClient billingClient;
    private final BillingListener listener;
    // The base64 public key of the app in the Play console.
    private final String base64Key;
    /**
     * Queried as INAPP once the connection is set up.
     */
    private final ArrayList<String> skuIds;
    /**
     * Replaced as a whole on each successful query, so a query for one SKU leaves the cache
     * holding just that entry.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();

    public GiapBillingClient(Context context, BillingListener listener, String base64Key, ArrayList<String> skuIds) {
        this.listener = listener;
        this.base64Key = base64Key;
        this.skuIds = skuIds;
        // This object is the purchases listener, so every purchase result lands in
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.log(Log.DEBUG, "GiapBillingClient", "onBillingSetupFinished : " + billingResult.getResponseCode());
                // Only a successful setup tells the listener and loads the SKUs. A failed setup
                // reports nothing, and a disconnect only logs, so the later isReady checks are
                // what guard each call.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    GiapBillingClient.this.listener.onBillingClientSetupFinished();
                    querySkuDetails(BillingClient.SkuType.INAPP, GiapBillingClient.this.skuIds, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.log(Log.DEBUG, "GiapBillingClient", "onBillingServiceDisconnected");
            }
        });
    }

    private void querySkuDetails(String skuType, List<String> ids, final Runnable then) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // On an error code or a null list the cache is kept, and it is still reported with
                // the failing code.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                    skuDetails = list;
                }
                listener.onQuerySkuDetailsFinished(billingResult.getResponseCode(), skuDetails);
                // then runs after the cache is updated, so a findSkuDetails inside it sees the new
                // entries.
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    /**
     * Linear search by SKU id over the cache. Returns null when the id is not cached.
     */
    private SkuDetails findSkuDetails(String skuId) {
        for (SkuDetails details : skuDetails) {
            if (details.getSku().equals(skuId)) {
                return details;
            }
        }
        return null;
    }

    /**
     * Starts the Play purchase screen for the SKU, querying it first when it is not known yet. Every
     * outcome reaches the listener's onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, String skuType) {
        // When the client is not connected, the purchase fails at once through the same listener
        // callback, with no purchases.
        if (!billingClient.isReady()) {
            listener.onPurchasesUpdated(BillingResponseCode.BILLING_UNAVAILABLE, null);
            return;
        }
        if (findSkuDetails(skuId) != null) {
            launchBillingFlow(activity, findSkuDetails(skuId));
            return;
        }
        // Unknown SKU: it is queried alone with the given type, and the lookup is retried once the
        // answer arrives. If Play returns nothing for it, ITEM_UNAVAILABLE is reported.
        querySkuDetails(skuType, Collections.singletonList(skuId), new Runnable() {
            @Override
            public void run() {
                SkuDetails details = findSkuDetails(skuId);
                if (details != null) {
                    launchBillingFlow(activity, details);
                } else {
                    listener.onPurchasesUpdated(BillingResponseCode.ITEM_UNAVAILABLE, null);
                }
            }
        });
    }

    private void launchBillingFlow(Activity activity, SkuDetails details) {
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // Only a failure to open the purchase screen is reported here. The result of a purchase
        // that was shown arrives later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result.getResponseCode(), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Pending or unsigned purchases are dropped here, so the listener never sees them.
        ArrayList<Purchase> verified = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Only purchases signed with the app's key count.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    verified.add(purchase);
                }
            }
        }
        int code = billingResult.getResponseCode();
        // Success with nothing verified is turned into ERROR. For example, OK with a single
        // PENDING purchase reaches the listener as ERROR with an empty list. Codes other than OK
        // pass through unchanged.
        if (code == BillingResponseCode.OK && verified.isEmpty()) {
            code = BillingResponseCode.ERROR;
        }
        listener.onPurchasesUpdated(code, verified);
    }

    /**
     * Checks the purchase data against its signature with the app's public key (SHA1withRSA).
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key, empty data or empty signature fails the check without throwing.
        if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the bytes of the purchase's original JSON exactly as received.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.log(Log.ERROR, "GiapBillingClient", "verifyPurchase : " + e.getMessage());
            return false;
        }
    }

    public void consumeAsync(String purchaseToken) {
        // The listener gets the token that comes back in the callback, with the raw response code.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        listener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
    }

    public void destroy() {
        // The connection is ended only while it is ready.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @StringRes
    public int getResponseMessageRes(int responseCode) {
        // Maps a response code to a user message. Codes not listed here, such as ERROR or
        // DEVELOPER_ERROR, get the generic message.
        switch (responseCode) {
            case BillingResponseCode.USER_CANCELED:
                return R.string.err_paytm_back_or_cancel;
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return R.string.msg_not_available;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return R.string.msg_lc_action_error_already_subscribed;
            default:
                return R.string.msg_something_went_wrong;
        }
    }
}

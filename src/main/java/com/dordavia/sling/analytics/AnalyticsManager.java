/*
 * Fans analytics out to several services. The singleton acts as a Tracker: it forwards each call
 * to the trackers registered at construction, which is only a GoogleAnalyticsTracker, and for
 * screens it also sets the Firebase current screen. The static methods log sign-up, login,
 * purchase and general events and set user identity and properties. Each goes to Firebase, to
 * Facebook app events when the facebook_enabled resource is true, and for some to Crashlytics
 * Answers and Branch. The static fields are initialised at class load from UtterApp.appContext, so
 * the class must not load before the application exists.
 */
package com.dordavia.sling.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.database.BotScriptStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.utter.mm.R;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.branch.referral.Branch;
import io.branch.referral.util.CommerceEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONObject;

public class AnalyticsManager implements Tracker {

    /**
     * Gates every Facebook call in the static methods below.
     */
    private static final boolean facebookEnabled = UtterApp.appContext.getResources()
            .getBoolean(R.bool.facebook_enabled);

    /**
     * Created eagerly at class load, after facebookEnabled, because static initialisers run in
     * textual order.
     */
    private static final AnalyticsManager instance = new AnalyticsManager();

    /**
     * Filled once by registerTrackers. The null and empty checks in the forwarding methods turn an
     * empty list into a no-op.
     */
    ArrayList<Tracker> trackers = new ArrayList<>();

    private AnalyticsManager() {
        registerTrackers();
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    private void registerTrackers() {
        GoogleAnalyticsTracker googleAnalyticsTracker = new GoogleAnalyticsTracker();
        trackers.add(googleAnalyticsTracker);
    }

    @Override
    public void trackEvent(TrackingEvent event) {
        if (trackers == null || trackers.isEmpty()) return;
        for (int i = 0, size = trackers.size(); i < size; i++)
            trackers.get(i).trackEvent(event);
    }

    @Override
    public void trackScreen(Activity activity, String screenName, TrackingEvent event) {
        if (trackers != null && !trackers.isEmpty()) {
            for (int i = 0, size = trackers.size(); i < size; i++)
                trackers.get(i).trackScreen(activity, screenName, event);
        }
        // Runs even when no tracker is registered. The event's screen name becomes the Firebase
        // screen name and the screenName argument becomes the class override, so event must not be
        // null.
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity,
                event.getScreenName(), screenName);
    }

    @Override
    public void stopScreen(Activity activity, String screenName) {
        if (trackers != null && !trackers.isEmpty()) {
            for (int i = 0, size = trackers.size(); i < size; i++)
                trackers.get(i).stopScreen(activity, screenName);
        }
        // A null screen name clears Firebase's current screen name, while screenName is still
        // passed as the class override.
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, null, screenName);
    }

    @Override
    public void restartSession() {
        if (trackers == null || trackers.isEmpty()) return;
        for (int i = 0, size = trackers.size(); i < size; i++)
            trackers.get(i).restartSession();
    }

    @Override
    public void setUserId(String id) {
        if (trackers == null || trackers.isEmpty()) return;
        for (int i = 0, size = trackers.size(); i < size; i++)
            trackers.get(i).setUserId(id);
    }


    /************************* Firebase and Facebook Events ************************ */

    public static void logSignUp(Context context, String loginMethod, Bundle params) {

        if (facebookEnabled) {
            // Copied before sign_up_method is added, so Facebook gets fb_registration_method while
            // Firebase, Answers and Branch get sign_up_method. The caller's params is changed in
            // place.
            Bundle fbBundle = new Bundle(params);
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
            fbBundle.putString("fb_registration_method", loginMethod);
            appEventsLogger.logEvent("fb_mobile_complete_registration", fbBundle);
        }

        params.putString("sign_up_method", loginMethod);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);

        SignUpEvent crashEvent = new SignUpEvent();
        crashEvent.putMethod(loginMethod);
        crashEvent.putSuccess(true);

        // Each value is read with getString, so a non-string entry in params arrives as null.
        for (String key : params.keySet()) {
            crashEvent.putCustomAttribute(key, params.getString(key));
        }

        Answers.getInstance().logSignUp(crashEvent);

        JSONObject object = JsonUtil.fromBundle(params);
        Branch.getInstance().userCompletedAction("sign_up", object);


    }

    /**
     * Follows the same steps as logSignUp, with Facebook event name login and Firebase LOGIN. The
     * key written into params is still sign_up_method.
     */
    public static void logLogin(Context context, String loginMethod, Bundle params) {

        if (facebookEnabled) {
            Bundle fbBundle = new Bundle(params);
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(context);
            fbBundle.putString("fb_registration_method", loginMethod);
            appEventsLogger.logEvent("login", fbBundle);
        }
        params.putString("sign_up_method", loginMethod);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);

        LoginEvent crashEvent = new LoginEvent();
        crashEvent.putMethod(loginMethod);
        crashEvent.putSuccess(true);

        for (String key : params.keySet()) {
            crashEvent.putCustomAttribute(key, params.getString(key));
        }

        Answers.getInstance().logLogin(crashEvent);

        JSONObject object = JsonUtil.fromBundle(params);
        Branch.getInstance().userCompletedAction("login", object);
    }

    public static void logPurchase(Context context, BigDecimal purchaseAmount, Currency currency, Bundle bundle) {

        // Only the first catalogue's id is attached, as a string. With no catalogues the key is
        // left unset.
        ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();
        if (!catalogues.isEmpty())
            bundle.putString("catalogue_id", catalogues.get(0).getCatalogueId() + "");

        if (facebookEnabled) {
            // Copied after catalogue_id is added but before currency and price. Facebook therefore
            // gets catalogue_id plus its own amount and currency arguments.
            Bundle fbBundle = new Bundle(bundle);
            AppEventsLogger.newLogger(context).logPurchase(purchaseAmount, currency, fbBundle);
        }

        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.getCurrencyCode());
        // The price is the BigDecimal's string form, so an amount of 4.99 is sent as "4.99".
        bundle.putString(FirebaseAnalytics.Param.PRICE, String.valueOf(purchaseAmount));
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

        PurchaseEvent crashEvent = new PurchaseEvent();
        crashEvent.putItemPrice(purchaseAmount);
        crashEvent.putCurrency(currency);

        for (String key : bundle.keySet()) {
            crashEvent.putCustomAttribute(key, bundle.getString(key));
        }

        Answers.getInstance().logPurchase(crashEvent);

        // Also passes through the instance trackers as a Payments event, so the Google Analytics
        // tracker records the purchase.
        getInstance().trackEvent(new TrackingEvent.Builder("Payments",
                "ACTION_PAYMENT_RESULT_RECEIVED",
                UtterApp.appContext.getString(R.string.anl_purchase_successful)).build());


        // Branch commerce event

        CommerceEvent branchContent = new CommerceEvent();
        // Branch receives the amount as a double. The bundle, now holding currency and price, is
        // attached as custom data.
        branchContent.setRevenue(purchaseAmount.doubleValue());
        JSONObject object = JsonUtil.fromBundle(bundle);
        Branch.getInstance().sendCommerceEvent(branchContent, object, null);
    }

    /**
     * Other general events that are logged using the basic eventName.
     */
    public static void logEvent(Context context, String eventName, Bundle bundle) {

        // A null bundle is replaced so the user id can always be added. A bundle passed in by the
        // caller is modified in place.
        if (bundle == null)
            bundle = new Bundle();

        bundle.putString("utter_user_id", UtterUserStore.getInstance().getSelfUserName());
        // -1 means no stored catalogue. A stored 12 adds catalogue_id "12"; nothing stored adds
        // nothing.
        int catalogueId = Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1);
        if (catalogueId != -1)
            bundle.putString("catalogue_id", catalogueId + "");

        if (facebookEnabled) {
            // Unlike the other log methods, the same bundle instance goes to both Facebook and
            // Firebase, and neither Answers nor Branch is called.
            AppEventsLogger.newLogger(context).logEvent(eventName, bundle);
        }

        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);

    }

    /**
     * A null or blank name clears the Facebook and Firebase identities. Branch identity is only
     * set in this method, never cleared.
     */
    public static void setUserIdentity(Context context, String utterUserName) {

        if (facebookEnabled) {
            if (StringUtils.isNotBlank(utterUserName)) {
                AppEventsLogger.setUserID(utterUserName);
            } else {
                AppEventsLogger.clearUserID();
            }
        }

        if (StringUtils.isNotBlank(utterUserName)) {
            FirebaseAnalytics.getInstance(context).setUserProperty("utter_user_id", utterUserName);
            FirebaseAnalytics.getInstance(context).setUserId(utterUserName);
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty("utter_user_id", null);
            FirebaseAnalytics.getInstance(context).setUserId(null);
        }

        if (StringUtils.isNotBlank(utterUserName))
            Branch.getInstance().setIdentity(utterUserName);

    }

    public static void setBotStats(Context context) {

        int botsAttempted = BotScriptStore.getInstance()
                .getBotScriptValue(UtterUserStore.getInstance().getSelfUserName(), -1);

        int botsCompleted = BotScriptStore.getInstance()
                .getBotScriptCount(UtterUserStore.getInstance().getSelfUserName(), -1);

        if (facebookEnabled) {
            Bundle fbBundle = new Bundle();
            fbBundle.putInt("bots_attempted", botsAttempted);
            fbBundle.putInt("bots_completed", botsCompleted);

            // The property update completes asynchronously and the callback ignores the response.
            // The same pattern repeats in the setters below.
            AppEventsLogger.updateUserProperties(fbBundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                }
            });
        }

        // Firebase user properties take strings, so a count of 3 is sent as "3".
        FirebaseAnalytics.getInstance(context)
                .setUserProperty("bots_attempted", String.valueOf(botsAttempted));
        FirebaseAnalytics.getInstance(context)
                .setUserProperty("bots_completed", String.valueOf(botsCompleted));
    }

    public static void setLiveChatUser(Context context) {

        if (facebookEnabled) {
            Bundle fbBundle = new Bundle();
            fbBundle.putBoolean("live_chat_user", true);
            AppEventsLogger.updateUserProperties(fbBundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                }
            });
        }

        // Only ever sets the flag to true; nothing in this class clears it.
        FirebaseAnalytics.getInstance(context).setUserProperty("live_chat_user", "true");
    }

    public static void setSubscriptionType(Context context, String subscriptionType) {

        if (facebookEnabled) {
            Bundle fbBundle = new Bundle();
            fbBundle.putString("subs_type", subscriptionType);
            AppEventsLogger.updateUserProperties(fbBundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                }
            });
        }

        // A null subscriptionType is passed straight to Firebase, where a null value removes the
        // property.
        FirebaseAnalytics.getInstance(context).setUserProperty("subs_type", subscriptionType);
    }

    public static void setCatalogueId(Context context, int catalogueId) {

        if (facebookEnabled) {
            Bundle fbBundle = new Bundle();
            fbBundle.putInt("catalogue_id", catalogueId);
            AppEventsLogger.updateUserProperties(fbBundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {

                }
            });
        }

        // Facebook gets the id as an int and Firebase gets it as a string.
        FirebaseAnalytics.getInstance(context).setUserProperty("catalogue_id", String.valueOf(catalogueId));
    }

}

/*
 * Keeps the app's plan and subscription data in step with the server and answers questions about
 * the locally stored subscription state. Requests for plans (code 9184), payments (9141) and
 * unsubscribing (9177) go out through RequestSender, and eventNotify handles the results by the
 * same codes. A successful plan fetch hands the parsed response to PlansLoadTask, which rebuilds
 * the plan, product-mapping and user-subscription stores on a background thread through
 * storeSubscriptions and then dispatches event 108. Paid-user and catalogue-subscription flags
 * live in UserPrefsController and catalogue configuration lives as JSON in Preferences. The only
 * state held on the instance is paymentPendingReported. A successful payment for the signed-in
 * user triggers reloadPlans, so the stores are refilled from the server.
 */
package com.dordavia.sling.config;

import android.os.AsyncTask;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.FortumoConfigStore;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.ProductPlanMappingStore;
import com.dordavia.sling.database.ProductStore;
import com.dordavia.sling.database.UserPlanSubscriptionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.CatalogueConfiguration;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.PlanSubscription;
import com.dordavia.sling.model.UpdateUserLiveSessionCountRequest;
import com.dordavia.sling.model.UserPlanSubscription;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.ProductPlanMapping;
import com.dordavia.sling.model.catalogue.ResPlanSubscriptions;
import com.dordavia.sling.model.payment.PurchaseRequest;
import com.dordavia.sling.network.ApiEndpoints.Endpoint;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.service.SubscriptionExpiryService;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * eventNotify switches on the same request codes that this class passes to RequestSender, so each
 * result is matched to its request by that code.
 */
public class SubscriptionController implements EventListener {

    /**
     * Eager singleton: the one instance is built when the class is initialised, so the listener
     * registration in the constructor runs once.
     */
    private static final SubscriptionController instance = new SubscriptionController();

    // Set when the server answers a posted payment (9141) as still pending.
    private boolean paymentPendingReported = false;

    public static SubscriptionController getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way in and the event subscription cannot be duplicated
     * by a second instance.
     */
    private SubscriptionController() {
        registerImageListener();
    }

    private void registerImageListener() {
        // Made from the constructor, so the subscription is in place before any method of this
        // class can send a request.
        EventBus.getInstance().getChannel(3).subscribe(this, 1000);
    }

    /**
     * Always passes enqueued as false, so the plan request is sent directly rather than queued.
     */
    public void loadPlans(boolean wait) {
        fetchPlansAndSubscriptions(wait, false);
    }

    /**
     * Same as loadPlans(false); eventNotify calls this after a successful payment for the
     * signed-in user.
     */
    public void reloadPlans() {
        fetchPlansAndSubscriptions(false, false);
    }

    /**
     * @param enqueued put request in the network queue or not
     */
    public void fetchPlansAndSubscriptions(boolean wait, boolean enqueued) {
        // Does nothing unless UtterApp.isDefaultUserType is set. A null first catalogue or an
        // empty self user name also stops here with only a log line, so no 9184 result and no 108
        // or 109 event follows in those cases.
        if (UtterApp.isDefaultUserType) {
            String userName = UtterUserStore.getInstance().getSelfUserName();
            Catalogue catalogue = CatalogueController.getInstance().getFirstCatalogue();
            if (catalogue == null) {
                Logger.log(3, "SubscriptionController", "Cancelling getPlansAndSubscriptions " +
                        "since catalogue null");
                return;
            }
            if (StringUtils.isNullOrEmpty(userName)) {
                Logger.log(3, "SubscriptionController", "Cancelling getPlansAndSubscriptions " +
                        "since user not set");
                return;
            }
            // The endpoint template is filled in order with the user name and then the catalogue
            // id. For user "u1" and catalogue 5, the first format slot gets "u1" and the second
            // gets 5.
            String url = String.format(
                    Endpoint.GET_PLANS.getUrl(), userName, catalogue.getCatalogueId());
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            // Both paths use request code 9184, so either way the response lands in the 9184 case
            // of eventNotify and, on success, in PlansLoadTask.
            if (enqueued) {
                RequestSender.enqueueFormRequest(url, null, headers, 9184, false);
            } else {
                RequestSender.sendFormRequestDefault(url, null, headers, 9184, false);
            }

        }
    }

    public void postLiveSessionCount(UpdateUserLiveSessionCountRequest
                                             updateUserLiveSessionCountRequest) {
        // Gated on the same user-type flag as the plan fetch. The body is the JSON of the request
        // object, sent as a PUT under code 9185.
        if (UtterApp.isDefaultUserType) {
            String data = JsonUtil.toJson(updateUserLiveSessionCountRequest);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            RequestSender.sendPutRequest(Endpoint.POST_SAVE_LIVE_SESSION_COUNT
                    .getUrl(), data, headers, 9185, false);
        }
    }


    public void markSubscriptionExpired(boolean expired) {
        // Status is stored as the enum ordinal, so reordering UserPlanSubscriptionStatus would
        // change the values already saved. With no current subscription nothing is changed or
        // saved.
        UserPlanSubscription userPlanSubscription = UserPlanSubscriptionStore
                .getInstance().getCurrentSubscription();
        if (userPlanSubscription != null) {
            if (expired) {
                userPlanSubscription.setUserPlanSubscriptionStatus
                        (PlanSubscription.UserPlanSubscriptionStatus.EXPIRED.ordinal());
            } else {
                userPlanSubscription.setUserPlanSubscriptionStatus
                        (PlanSubscription.UserPlanSubscriptionStatus.ACTIVATED.ordinal());
            }

            UserPlanSubscriptionStore.getInstance().save(userPlanSubscription);
        }
    }

    public boolean hasNoSubscription() {
        return UserPlanSubscriptionStore.getInstance().getCurrentSubscription() == null;
    }

    /**
     * @what Post payment id and status to our servers
     */
    public void postPayment(PurchaseRequest purchaseRequest) {
        // Logs the full serialized purchase request at level 4 before sending.
        String data = JsonUtil.toJson(purchaseRequest);
        Logger.log(4, "SubscriptionController", "Payment Request : " + data);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        String mPaymentMode = purchaseRequest.getmPaymentMode();
        // isNotBlank guards the equals call against a null mode. The Google Play mode is posted at
        // once with sendPostRequest. Any other mode, including a blank one, goes to the queue.
        // Both use code 9141.
        if (StringUtils.isNotBlank(mPaymentMode)
                && mPaymentMode.equals(PaymentController.googlePlayMode)) {
            RequestSender.sendPostRequest(Endpoint.POST_PAYMENT.getUrl(), data,
                    headers, 9141, false, true);
        } else {
            RequestSender.enqueuePostRequest(Endpoint.POST_PAYMENT
                    .getUrl(), data, headers, 9141, true);
        }
    }

    public boolean isSubscriptionExpired() {
        UserPlanSubscription userPlanSubscription = getCurrentUserSubscription();
        if (userPlanSubscription != null) {
            // Strict comparison with wall-clock millis. With an expiry timestamp of 1000, a
            // current time of 1000 gives false and 1001 gives true. With no current subscription
            // the result is false.
            long currentTs = System.currentTimeMillis();
            if (currentTs > userPlanSubscription.getSubscriptionExipryTs()) {
                return true;
            }
        }
        return false;
    }

    public UserPlanSubscription getCurrentUserSubscription() {
        return UserPlanSubscriptionStore.getInstance().getCurrentSubscription();
    }

    /**
     * Looks up the stored subscription by plan type, product category and product, the same three
     * keys storeSubscriptions writes for each subscribed product.
     */
    public UserPlanSubscription findUserSubscription(int planType, int productCatId,
                                                     int productId) {
        return UserPlanSubscriptionStore.getInstance().getSubscription(planType,
                productCatId, productId);
    }

    /**
     * Persisted through UserPrefsController. storeSubscriptions overwrites it after every plan
     * fetch.
     */
    public void setPaidUser(boolean paidUser) {
        UserPrefsController.getInstance().setPaidUser(paidUser);
    }

    /**
     * Reflects only the most recent 200 response to code 9141. Failure responses leave the
     * previous value in place.
     */
    public boolean isPaymentPendingReported() {
        return paymentPendingReported;
    }

    public boolean isPaidUser() {
        return UserPrefsController.getInstance().isPaidUser();
    }

    /**
     * Reads the catalogue-subscription preference, not the subscription store.
     * syncLiveSessionCount, isLiveSessionLocked and the button sub-text all branch on it.
     */
    public boolean hasActiveSubscription() {
        return UserPrefsController.getInstance().isUserCatalogueSubscription();
    }

    public Plan getPlan(int planId) {
        return PlanStore.getInstance().getPlan(planId);
    }

    /**
     * storeSubscriptions sets this from the server's everPaid flag on each plan fetch.
     */
    public void setPaidUserEver(boolean paidUserEver) {
        UserPrefsController.getInstance().setPaidUserEver(paidUserEver);
    }

    public boolean isPaidUserEver() {
        return UserPrefsController.getInstance().isPaidUserEver();
    }

    public void unsubscribePlan(String userName, int planId) {
        // Builds a JSON object with both values as strings, so planId 7 is sent as "7". The result
        // arrives under code 9177.
        String data = JsonUtil.createJsonObjectFromArrays(new String[]{"userName", "planId"}, new String[]{userName, planId + ""}).toString();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        RequestSender.sendPostRequest(Endpoint.POST_UNSUBSCRIBE_PLAN.getUrl(),
                data, headers, 9177, true, true);
    }

    /**
     * Returns 2 when a payment or unsubscribe result was handled, and 1 for any plan result. Any
     * other code, or an unrecognised result kind, gives 3.
     */
    @Override
    public int eventNotify(int eventId, Object result) {
        switch (eventId) {



            case 9141: {
                // Result kind 0 is judged by HTTP status code, kind 1 is reported as a failure,
                // and any other kind falls through to return 3.
                WebServiceResult res = (WebServiceResult) result;
                switch (res.getKind()) {
                    case 0:

                        switch (res.getStatusCode()) {
                            case 200:
                                // The response body is parsed as a PurchaseRequest and its status
                                // ordinal decides the outcome.
                                PurchaseRequest purchaseRequest = JsonUtil.fromJson(
                                        res.getBody().toString(), PurchaseRequest.class);
                                Logger.log(3, "SubscriptionController", "POST_PAYMENT success for user : " + purchaseRequest.getUserName());
                                // True only when the status equals the PENDING ordinal; any other
                                // status sets the flag back to false.
                                paymentPendingReported = purchaseRequest.getmPaymentStatus() == PaymentController.PaymentStatus.PENDING.ordinal();
                                // On SUCCESS, plans and payment history are refreshed only if the
                                // payment belongs to the signed-in user, but event 226 is
                                // dispatched in either case. Every other status, pending included,
                                // dispatches 227 with the parsed request.
                                if (purchaseRequest.getmPaymentStatus() == PaymentController.PaymentStatus.SUCCESS.ordinal()) {

                                    if (purchaseRequest.getUserName().equals(UtterUserStore.getInstance().getSelfUserName())) {
                                        getInstance().reloadPlans();
                                        PaymentController.getInstance().fetchPaymentHistory();
                                    }
                                    ChatEventDispatcher.dispatchEvent(
                                            18,
                                            226,
                                            purchaseRequest
                                    );
                                } else {
                                    ChatEventDispatcher.dispatchEvent(
                                            18,
                                            227,
                                            purchaseRequest
                                    );
                                }
                                return 2;
                            // Any non-200 status is treated like a kind-1 result: event 228 with
                            // no payload.
                            default:
                                Logger.log(4, "SubscriptionController", "POST_PAYMENT Failure");
                                ChatEventDispatcher.dispatchEvent(
                                        18,
                                        228,
                                        null
                                );
                                return 2;
                        }

                    case 1:
                        Logger.log(4, "SubscriptionController", "POST_PAYMENT Failure");
                        ChatEventDispatcher.dispatchEvent(
                                18,
                                228,
                                null
                        );
                        return 2;

                }
                return 3;
            }
            // Only a 200 with a parsable body leads to PlansLoadTask, and its 108 event comes
            // later from onPostExecute. A null parse, a non-200 status or a kind-1 result each
            // dispatch (8, 109, null) straight away. Every branch returns 1.
            case 9184: {
                WebServiceResult res = (WebServiceResult) result;
                switch (res.getKind()) {
                    case 0:

                        switch (res.getStatusCode()) {
                            case 200:
                                Logger.log(4, "SubscriptionController", "Plans Received");
                                ResPlanSubscriptions resPlanSubscriptions = JsonUtil.fromJson(
                                        res.getBody().toString(), ResPlanSubscriptions.class);
                                if (resPlanSubscriptions != null) {
                                    // The payload is wrapped in a ResPlanSubscriptions array so
                                    // that the cast in doInBackground succeeds. eventId (9184) is
                                    // carried through to the 108 event.
                                    new PlansLoadTask(eventId).execute(new ResPlanSubscriptions[]{resPlanSubscriptions});
                                } else {
                                    Logger.log(4, "SubscriptionController", "Get Plans " +
                                            "Empty or JSON Error");
                                    ChatEventDispatcher.dispatchEvent(
                                            8,
                                            109,
                                            null);
                                }
                                break;
                            default:
                                Logger.log(4, "SubscriptionController", "Failed to get Plans ");
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        109,
                                        null);

                        }
                        return 1;

                    case 1:
                        Logger.log(4, "SubscriptionController", "Failed to get Plans ");
                        ChatEventDispatcher.dispatchEvent(
                                8,
                                109,
                                null);
                        return 1;

                }
                return 1;
            }

            // A 200 clears the subscription flag in the store and dispatches 217. Any other
            // status, or a kind-1 result, dispatches 218.
            case 9177: {

                WebServiceResult res = (WebServiceResult) result;
                switch (res.getKind()) {
                    case 0:
                        switch (res.getStatusCode()) {
                            case 200:
                                Logger.log(4, "SubscriptionController",
                                        "POST_UNSUBSCRIBE_PLAN Success");
                                UserPlanSubscriptionStore.getInstance().updateIsSubscription(false);
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        217,
                                        null);
                                break;

                            default:
                                Logger.log(4, "SubscriptionController", "POST_UNSUBSCRIBE_PLAN "
                                        + "Failue with response code : " + res.getStatusCode());
                                ChatEventDispatcher.dispatchEvent(
                                        8,
                                        218,
                                        null);
                        }
                        return 2;

                    case 1:
                        Logger.log(4, "SubscriptionController", "POST_UNSUBSCRIBE_PLAN "
                                + "Failue");
                        ChatEventDispatcher.dispatchEvent(
                                8,
                                218,
                                null);
                        return 2;

                }
                return 3;
            }
        }
        return 3;
    }


    /**
     * Runs on the PlansLoadTask background thread. Plans, mappings and user subscriptions are
     * cleared and all expiry tasks cancelled before anything is saved, so the stores reflect only
     * this response. An exception partway through leaves them partly filled.
     */
    private void storeSubscriptions(ResPlanSubscriptions data) {
        String userName = UtterUserStore.getInstance().getSelfUserName();
        ArrayList<PlanSubscription> availablePlans = data.getPlanList();

        PlanStore.getInstance().clearPlans();
        ProductPlanMappingStore.getInstance().clearProductPlanMappings();
        UserPlanSubscriptionStore.getInstance().deleteAll();
        // cancel all subscription expiry tasks
        TaskScheduler.cancelAllTasks(UtterApp.appContext, SubscriptionExpiryService.class);

        // Save the catalogue configuration

        String catalogueConf = JsonUtil.toJson(new CatalogueConfiguration(
                data.getDefaultPlanId(), data.getPopularPlanId(),
                data.getTrialSessionLabel(), data.getPaidSessionLabel(),
                data.getTopupSessionLabel()));
        // Stored as a JSON string under CATALOGUE_CONFIGURATION; getCatalogueConfiguration parses
        // it back.
        saveCatalogueConfiguration(catalogueConf);
        setPaidUserEver(data.isEverPaid());
        boolean isPaidUser = false;
        // save subscription plans and corresponding subscriptions
        for (int i = 0, length = availablePlans.size(); i < length; i++) {
            // Each plan is saved, along with its Fortumo config when one is present, before its
            // product mappings and subscriptions.
            PlanSubscription planSubscription = availablePlans.get(i);
            PlanStore.getInstance().savePlan(planSubscription);

            if (planSubscription.getFortumoConfig() != null) {
                FortumoConfigStore.getInstance()
                        .saveFortumoConfig(planSubscription.getFortumoConfig());
            }

            // map the plan to the products it is available for
            ArrayList<Integer> availableProducts = planSubscription.getAvailbleForProducts();
            for (int j = 0, productsLength = availableProducts.size(); j < productsLength; j++) {
                // Plan ids arrive as strings and must be numeric, since Integer.parseInt throws on
                // anything else. Products the plan is available for get mapping flag 1, while
                // subscribed products in the next loop get flag 0.
                ProductPlanMappingStore.getInstance().saveProductPlanMapping(
                        new ProductPlanMapping(Integer.parseInt(planSubscription.getPlanId()),
                                availableProducts.get(j),
                                1));
            }

            ArrayList<PlanSubscription> subscribedProducts = planSubscription.getSubscribedProducts();
            for (int k = 0, subscribedProductsLength = subscribedProducts.size(); k <
                    subscribedProductsLength; k++) {

                PlanSubscription subscription = subscribedProducts.get(k);
                // Once true it stays true. For example, a type-4 plan with one subscribed product
                // sets it, and a later type-1 plan cannot reset it. Plans with no subscribed
                // products never affect it.
                isPaidUser = isPaidUser ? true : (planSubscription.getPlanType() != 1);
                // Maps each subscribed product id to its category id. One UserPlanSubscription is
                // saved per key, using that category, the plan type and this response's catalogue
                // id.
                HashMap<Integer, Integer> productIdCatalogueMap = ProductStore.getInstance()
                        .getCategoryIdsByProductIds(subscription.getProductIds());

                Iterator<Integer> productsIterator = productIdCatalogueMap.keySet().iterator();
                while (productsIterator.hasNext()) {
                    int productId = productsIterator.next();
                    ProductPlanMappingStore.getInstance().saveProductPlanMapping(
                            new ProductPlanMapping(Integer.parseInt(planSubscription.getPlanId()),
                                    productId, 0));
                    UserPlanSubscription activeSubscription = new UserPlanSubscription(userName,
                            Integer.parseInt(planSubscription.getPlanId()),
                            subscription.getSubscriptionStartTS(), subscription.getSubscriptionEndTS(),
                            subscription.getCompletedLiveSessions(),
                            subscription.getCompletedBotSessions(), subscription.getPlanState(),
                            data.getCatalogueId(), productIdCatalogueMap.get(productId), productId,
                            subscription.isRenewal(), planSubscription.getPlanType());
                    UserPlanSubscriptionStore.getInstance().save(activeSubscription);
                }
                // schedule a worker to mark subscription as expired
                String subExpiryTaskTag = "TASK_SUBSCRIPTION_EXPIRY_"
                        + userName + "_" + planSubscription.getPlanId();
                TaskScheduler.scheduleSubscriptionExpiryTask(UtterApp.appContext,
                        subscription.getSubscriptionEndTS(),
                        subExpiryTaskTag);
            }
        }
        // Written after the loop, so it is false whenever no plan other than type 1 had a
        // subscribed product.
        setPaidUser(isPaidUser);
    }

    public void syncLiveSessionCount() {
        ArrayList<UserPlanSubscription> userPlanSubscriptions = new ArrayList<>();
        // Does nothing without the catalogue-subscription flag. Recent subscriptions are
        // preferred, and all type-1 subscriptions are used only when there are none.
        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            // check if any recently subscribed or active
            userPlanSubscriptions = UserPlanSubscriptionStore
                    .getInstance().getRecentSubscriptions();
            if (userPlanSubscriptions.isEmpty()) {
                userPlanSubscriptions = UserPlanSubscriptionStore
                        .getInstance().findAllByPlanType(1);
            }
            if (!userPlanSubscriptions.isEmpty()) {
                // update current session count to the session counts of subscriptions', which
                // ever found (recent/trial)
                int planId = userPlanSubscriptions.get(0).getPlanId();
                // The first subscription's count plus one is applied to every subscription in the
                // list. If it had 3 completed live sessions, all entries are set to 4 and 4 is
                // posted.
                int liveSessionCount = userPlanSubscriptions.get(0).getCompletedLiveSessionCount() + 1;
                // update session counts of all subscriptions
                for (UserPlanSubscription subscription : userPlanSubscriptions) {
                    subscription.setCompletedLiveSessionCount(liveSessionCount);
                }
                // save
                UserPlanSubscriptionStore.getInstance().saveAll(userPlanSubscriptions);
                // push to plan the new live session count
                int catalogueId = -1;
                // The first catalogue is looked up twice; catalogueId stays -1 when there is none.
                if (CatalogueController.getInstance().getFirstCatalogue() != null) {
                    catalogueId = CatalogueController.getInstance().getFirstCatalogue()
                            .getCatalogueId();

                }
                // When either id is -1 nothing is posted, but the incremented counts are already
                // saved locally.
                if (planId != -1 && catalogueId != -1) {
                    postLiveSessionCount(
                            new UpdateUserLiveSessionCountRequest(catalogueId, -1, liveSessionCount, planId,
                                    UtterUserStore.getInstance().getSelfUserName()));
                }
            }
        }
    }

    public boolean isLiveSessionLocked() {
        boolean isLiveSessionLocked = false;
        // With the catalogue-subscription flag set, type-4 and then type-1 subscriptions are
        // consulted only when getAllSubscriptions is empty. A type-4 entry is asked with true and
        // the trial with false. Without the flag, the trial is checked only when there are no
        // current subscriptions. Every other case returns false.
        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            UserPlanSubscription trialSubscription = UserPlanSubscriptionStore
                    .getInstance().findByPlanType(1);
            ArrayList<UserPlanSubscription> permSubscriptions =
                    UserPlanSubscriptionStore.getInstance().findAllByPlanType(4);
            ArrayList<UserPlanSubscription> allSubscriptions = UserPlanSubscriptionStore
                    .getInstance().getAllSubscriptions();
            if (allSubscriptions.isEmpty()) {
                if (!permSubscriptions.isEmpty()) {
                    isLiveSessionLocked = permSubscriptions.get(0).isLiveSessionLocked(true);
                } else if (trialSubscription != null) {
                    isLiveSessionLocked = trialSubscription.isLiveSessionLocked(false);
                }
            }
        } else {
            ArrayList<UserPlanSubscription> currentSubscriptions =
                    UserPlanSubscriptionStore.getInstance().getCurrentSubscriptions();

            // Check for trial only when there is no catalogue subscription
            if (currentSubscriptions.isEmpty()) {
                UserPlanSubscription trialSubscription = UserPlanSubscriptionStore
                        .getInstance().findByPlanType(1);
                if (trialSubscription != null) {
                    isLiveSessionLocked = trialSubscription.isLiveSessionLocked(false);
                }
            }
        }
        return isLiveSessionLocked;
    }

    public String getPracticeWithExpertButtonSubText() {
        String buttonSubText = "";
        // Picks the same subscription as isLiveSessionLocked for each case and returns "" early
        // wherever that method would skip the lookup.
        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            UserPlanSubscription trialSubscription = UserPlanSubscriptionStore
                    .getInstance().findByPlanType(1);
            ArrayList<UserPlanSubscription> allSubscriptions = UserPlanSubscriptionStore
                    .getInstance().getAllSubscriptions();
            ArrayList<UserPlanSubscription> permSubscriptions =
                    UserPlanSubscriptionStore.getInstance().findAllByPlanType(4);
            if (!allSubscriptions.isEmpty()) {
                return "";
            }
            if (!permSubscriptions.isEmpty()) {
                buttonSubText = permSubscriptions.get(0).getPracticeWithExpertButtonSubText(true);
            } else if (trialSubscription != null) {
                buttonSubText = trialSubscription.getPracticeWithExpertButtonSubText(false);
            }
        } else {
            // Check for trial only when there is no catalogue subscription
            ArrayList<UserPlanSubscription> currentSubscriptions =
                    UserPlanSubscriptionStore.getInstance().getCurrentSubscriptions();
            if (!currentSubscriptions.isEmpty()) {
                return "";
            }
            UserPlanSubscription trialSubscription = UserPlanSubscriptionStore
                    .getInstance().findByPlanType(1);
            if (trialSubscription != null) {
                buttonSubText = trialSubscription.getPracticeWithExpertButtonSubText(false);
            }
        }
        return buttonSubText;
    }

    public CatalogueConfiguration getCatalogueConfiguration() {
        // Returns null when nothing has been saved yet or the stored string is empty; otherwise
        // returns the parsed configuration.
        String pref = Preferences.getInstance().getString("CATALOGUE_CONFIGURATION", "");
        if (StringUtils.isNullOrEmpty(pref)) {
            return null;
        }
        CatalogueConfiguration c = JsonUtil.fromJson(pref, CatalogueConfiguration.class);
        return c;
    }

    public void saveCatalogueConfiguration(String pref) {
        Preferences.getInstance().putString("CATALOGUE_CONFIGURATION", pref);
    }

    /**
     * Raw AsyncTask: doInBackground writes the stores off the main thread, and onPostExecute
     * dispatches (8, 108, requestCode) on the main thread once storeSubscriptions has returned.
     */
    private class PlansLoadTask extends AsyncTask {

        /**
         * Overwritten by the constructor; eventNotify passes 9184.
         */
        int requestCode = -1;

        public PlansLoadTask(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute receives a ResPlanSubscriptions array directly as its
            // varargs array, so params keeps that runtime type.
            return loadSubscriptions((ResPlanSubscriptions[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background result is always the Integer returned by loadSubscriptions, so this
            // cast holds.
            showResult((Integer) result);
        }

        protected Integer loadSubscriptions(ResPlanSubscriptions... params) {
            // Only the first element is used; eventNotify always passes exactly one.
            storeSubscriptions(params[0]);
            return requestCode;
        }

        protected void showResult(Integer finalResult) {
            ChatEventDispatcher.dispatchEvent(8,
                    108, finalResult);
        }
    }
}

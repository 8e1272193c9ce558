/*
 * Writes app analytics and diagnostics into Firebase Realtime Database under per-user paths, and
 * watches the payment record of one order. A single instance, created when the class loads,
 * registers itself with the EventBus. Through eventNotify it keeps its cached user name in step
 * with events 11 and 12 and logs event 209. Every public write first checks isLoggingSuspended,
 * which needs a non-empty sanitized user name and the firebase_database_enabled resource flag, so
 * callers need no checks of their own. Payment outcomes are reported through ChatEventDispatcher,
 * not returned.
 */
package com.dordavia.sling.config;

import android.os.Bundle;
import android.util.Log;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.payment.FirebasePaymentResult;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.FirebaseAuthHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;

public class FirebaseEventLogger implements EventListener {

    private static String TAG = "FirebaseStorylineController";

    /**
     * Static fields initialise in textual order, so the constructor runs before the key strings
     * and transactionsDbUrl below are assigned; code reached from the constructor must not read
     * them.
     */
    private static final FirebaseEventLogger instance = new FirebaseEventLogger();
    /**
     * Reassigned at the start of every write, to the default database or the transactions
     * database, so no method relies on the value an earlier call left here.
     */
    private DatabaseReference databaseRef;
    /**
     * Holds the name already passed through StringUtils.sanitizeKey; it is null until loaded and
     * is reset to null on event 12.
     */
    private String loggedUserName;

    private static String botChatsKey = "BOT CHATS";
    private static String storyLineKey = "STORY LINE";
    private static String transactionKey = "TRANSACTION";
    private static String botCriticalErrorsKey = "BOT_CRITICAL_ERRORS";
    private static String installReferrerKey = "INSTALL REFERRER";

    /**
     * Event names used as storyline keys, for example loginEvent by onUserLogin and
     * helpshiftStartedEvent by eventNotify.
     */
    public static String branchEvent = "BRANCH";
    public static String googlePlayEvent = "GOOGLE PLAY";
    public static String loginEvent = "LOGIN";
    public static String logoutEvent = "LOGOUT";
    public static String botStartedEvent = "BOT STARTED";
    public static String botRestartedEvent = "BOT RESTARTED";
    public static String botCompletedEvent = "BOT COMPLETED";
    public static String catalogueFetchedEvent = "CATALOGUE FETCHED";
    public static String paymentAttemptEvent = "PAYMENT ATTEMPT";
    public static String paymentSuccessEvent = "PAYMENT SUCCESS";
    public static String paymentFailedEvent = "PAYMENT FAILED";
    public static String paymentErrorEvent = "PAYMENT ERROR";
    public static String helpshiftStartedEvent = "HELPSHIFT STARTED";
    public static String utterLiveChatEvent = "UTTER LIVE CHAT STARTED";
    public static String notificationTappedEvent = "NOTIFICATION TAPPED";
    public static String directLoginNumberEvent = "DIRECT LOGIN NUMBER";
    public static String loginPromoCodeEvent = "LOGIN PROMO CODE";
    public static String bubbleTappedEvent = "BUBBLE TAPPED";
    public static String bubbleTapTranslateEvent = "BUBBLE TAP TRANSLATE";
    public static String bubbleTapMeaningEvent = "BUBBLE TAP MEANING";
    public static String bubbleTapSpeakEvent = "BUBBLE TAP SPEAK";
    public static String translationGotItEvent = "TRANSLATION GOT IT";
    public static String translationChangeEvent = "TRANSLATION CHANGE";
    public static String catalogueAutoBotDownloadStartedEvent = "CATALOGUE AUTO BOT DOWNLOAD STARTED";
    public static String catalogueAutoBotQueueEmptyEvent = "CATALOGUE AUTO BOT DOWNLOAD QUEUE EMPTY";

    /**
     * statusKey and amountKey are read from the payment payload, and usernameKey is added to every
     * critical error map.
     */
    public static String methodKey = "METHOD";
    public static String messageKey = "MESSAGE";
    public static String usersKey = "USERS";
    public static String nameKey = "NAME";
    public static String titleKey = "TITLE";
    public static String topicKey = "TOPIC";
    public static String objectKey = "OBJECT";
    public static String payloadKey = "PAYLOAD";
    public static String statusKey = "status";
    public static String amountKey = "amount";
    public static String alreadyDownloadedEvent = "ALREADY_DOWNLOADED";
    public static String resumeBubbleNullEvent = "RESUME_BUBBLE_NULL";
    public static String botFailedEvent = "BOT_FAILED";

    public static String rootFileKey = "rootFile";
    public static String resumeBubblesKey = "resumeBubbles";
    public static String reasonKey = "reason";
    public static String usernameKey = "username";

    /**
     * Read from app resources during class initialisation, so UtterApp.appContext must already be
     * set; an empty value makes subscribeToTransactionStatus dispatch 219 instead of subscribing.
     */
    private static String transactionsDbUrl = UtterApp.appContext.getString(R.string.transactions_db_url);

    static String getTag() {
        return TAG;
    }

    private FirebaseEventLogger() {
        registerListeners();
    }

    private void registerListeners() {
        if (!isSessionInvalid()) {
            // Listens to events 17 and 15, passing 1000 to addListener; isSessionInvalid always
            // returns false here, so both registrations always happen.
            EventBus.getInstance().getEvent(17).addListener(this, 1000);
            EventBus.getInstance().getEvent(15).addListener(this, 1000);
        }
    }

    public static FirebaseEventLogger getInstance() {
        return instance;
    }

    /**
     * The conversation map is stored under version code, production, USERS, user, BOT CHATS, day,
     * botId and then time, so a second write for the same bot in the same second replaces the
     * first.
     */
    public void logBotChat(String botId, BotChatConversation conversation) {
        if(!isLoggingSuspended()){
            databaseRef = FirebaseDatabase.getInstance().getReference();
            if (databaseRef != null) {
                databaseRef
                        .child("" + AppLinks.getVersionCode())
                        .child("production")
                        .child(usersKey)
                        .child(getLoggedUserName())
                        .child(botChatsKey)
                        .child(DateUtils.formatDate("dd-MMM-yy", new Date()))
                        .child(botId)
                        .child(DateUtils.formatDate("HH:mm:ss", new Date()))
                        .setValue(conversation.getMap());
            }
        }
    }

    public void logStoryline(String key, HashMap<String, Object> logMap) {
        if(!isLoggingSuspended()){
            databaseRef = FirebaseDatabase.getInstance().getReference();
            if (databaseRef != null) {
                // A null or empty map takes the else branch, and the event key becomes the string
                // value of the time node instead of a child under it.
                if (logMap != null && !logMap.isEmpty()) {
                    databaseRef
                            .child("" + AppLinks.getVersionCode())
                            .child("production")
                            .child(usersKey)
                            .child(getLoggedUserName())
                            .child(storyLineKey)
                            .child(DateUtils.formatDate("dd-MMM-yy", new Date()))
                            .child(DateUtils.formatDate("HH:mm:ss", new Date()))
                            .child(key)
                            .setValue(logMap);
                } else {
                    // Without details the key itself is stored as the value
                    databaseRef
                            .child("" + AppLinks.getVersionCode())
                            .child("production")
                            .child(usersKey)
                            .child(getLoggedUserName())
                            .child(storyLineKey)
                            .child(DateUtils.formatDate("dd-MMM-yy", new Date()))
                            .child(DateUtils.formatDate("HH:mm:ss", new Date()))
                            .setValue(key);
                }
            }
        }
    }

    /**
     * The caller's bundle must be non-null; it is read for ORDER_ID, then filled with RESULT and
     * possibly AMOUNT and sent back as the event payload, so the caller's object is changed.
     */
    public void subscribeToTransactionStatus(final Bundle bundle) {
        if(!isLoggingSuspended()){
            Logger.log(Log.DEBUG, TAG, "subscribeToTransactionStatus started");
            String orderId = bundle.getString("ORDER_ID");
            if (orderId != null) {

                if (StringUtils.isNullOrEmpty(transactionsDbUrl)) {
                    Logger.log(Log.ERROR, TAG, "TRANSACTIONS_DB_URL empty ");
                    ChatEventDispatcher.dispatchEvent(8, 219, "");
                } else {
                    // Transactions live in a separate database instance, and their path has no
                    // version code segment, unlike the logging paths.
                    databaseRef = FirebaseDatabase.getInstance(transactionsDbUrl).getReference();

                    if (databaseRef != null) {

                        final DatabaseReference ref = databaseRef
                            .child("production")
                            .child(usersKey)
                            .child(getLoggedUserName())
                            .child(transactionKey)
                            .child(orderId)
                            .child(payloadKey);

                        // Keeps listening until the payment reaches a final status
                        ref.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null && dataSnapshot.getKey().equalsIgnoreCase(payloadKey)) {
                                    ChatEventDispatcher.dispatchEvent(8, 207, null);
                                    try {
                                        // The status must arrive as a Long and the amount must be
                                        // present; for example amount 499 becomes the string
                                        // "499", while a missing amount throws a
                                        // NullPointerException that the catch below turns into
                                        // 219.
                                        HashMap<String, Object> transactionDetails = (HashMap<String, Object>) dataSnapshot.getValue();
                                        FirebasePaymentResult paymentResult = new FirebasePaymentResult(((Long) transactionDetails.get(statusKey)).intValue(), transactionDetails.get(amountKey).toString());
                                        if(paymentResult != null) {
                                            int status = paymentResult.getStatus();

                                            // Statuses are compared with
                                            // PaymentController.PaymentStatus ordinals, so the
                                            // stored number must match the enum's declaration
                                            // order.
                                            if (status == PaymentController.PaymentStatus.SUCCESS.ordinal()) {
                                                bundle.putBoolean("RESULT", true);
                                                if(StringUtils.isNotBlank(paymentResult.getAmount())) {
                                                    bundle.putString("AMOUNT", paymentResult.getAmount());
                                                }
                                                Logger.log(Log.DEBUG, getTag(), "subscribeToTransactionStatus Success");
                                                ChatEventDispatcher.dispatchEvent(8, 212, bundle);
                                                // Removing the listener after a final status stops
                                                // later changes to the same order from dispatching
                                                // again.
                                                ref.removeEventListener(this);
                                            } else if (status == PaymentController.PaymentStatus.FAILED.ordinal()) {
                                                bundle.putBoolean("RESULT", false);
                                                Logger.log(Log.DEBUG, getTag(), "subscribeToTransactionStatus PaymentStatus Failed");
                                                ChatEventDispatcher.dispatchEvent(8, 213, bundle);
                                                ref.removeEventListener(this);
                                            } else {
                                                // Any other status leaves the listener attached, so
                                                // the method waits for the next change.
                                                Logger.log(Log.DEBUG, getTag(), "subscribeToTransactionStatus : received status : " + status + " | waiting for next event");
                                            }
                                        }
                                        else {
                                            Logger.log(Log.DEBUG, getTag(), "subscribeToTransactionStatus Failure : paymentResult null");
                                            ChatEventDispatcher.dispatchEvent(8, 219, "");
                                            ref.removeEventListener(this);
                                        }
                                    } catch (Exception e) {
                                        Logger.log(Log.ERROR, getTag(), "Error in transaction status : " + e.getMessage());
                                        ChatEventDispatcher.dispatchEvent(8, 219, "");
                                        ref.removeEventListener(this);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // On cancellation only 219 is dispatched; the listener is not
                                // removed in this code.
                                ChatEventDispatcher.dispatchEvent(8, 219, "");
                                Logger.log(Log.INFO, getTag(), "subscribeToTransactionStatus " + databaseError.getMessage());
                            }
                        });
                    } else {
                        Logger.log(Log.ERROR, TAG, "firebase database null");
                        ChatEventDispatcher.dispatchEvent(8, 219, "");
                    }
                }


            } else {
                // Without an order id there is nothing to watch, so failure (213 with RESULT
                // false) is reported right away.
                bundle.putBoolean("RESULT", false);
                ChatEventDispatcher.dispatchEvent(8, 213, bundle);
                Logger.log(Log.DEBUG, getTag(), "subscribeToTransactionStatus error : orderId was null");
            }
        }
    }

    /**
     * The path has no version or date segments, so each call for the same key replaces the earlier
     * value for that user.
     */
    public void logInstallReferrer(String key, String logMap) {
        if(!isLoggingSuspended()){
            databaseRef = FirebaseDatabase.getInstance().getReference();
            if (databaseRef != null) {
                databaseRef
                        .child("production")
                        .child(usersKey)
                        .child(getLoggedUserName())
                        .child(installReferrerKey)
                        .child(key)
                        .setValue(logMap);
            }
        }
    }

    /**
     * Errors are grouped by version and date rather than by user, so the user name is put into the
     * caller's map itself; a null map writes nothing.
     */
    public void logCriticalError(String key, HashMap<String, Object> logMap) {
        if(!isLoggingSuspended()){
            databaseRef = FirebaseDatabase.getInstance().getReference();
            if (databaseRef != null && logMap != null) {
                logMap.put(usernameKey, getLoggedUserName());
                databaseRef
                        .child("" + AppLinks.getVersionCode())
                        .child("production")
                        .child(botCriticalErrorsKey)
                        .child(DateUtils.formatDate("dd-MMM-yy", new Date()))
                        .child(DateUtils.formatDate("HH:mm:ss", new Date()))
                        .child(key)
                        .setValue(logMap);
            }
        }
    }


    @Override
    public int eventNotify(int eventId, Object data) {
        // Event 11 reloads the name from preferences, and event 12 clears it so the next access
        // reloads it from whatever preferences then hold.
        switch (eventId){
            case 11:
                loadLoggedUserName();
                break;
            case 12:
                loggedUserName = null;
                break;
            case 209:
                // data must be a HashMap or null; null takes the key-as-value form of
                // logStoryline, and any other type throws ClassCastException.
                logStoryline(FirebaseEventLogger.helpshiftStartedEvent, (HashMap<String, Object>) data);
                break;
            default:
                break;
        }

        // Returns 2 for every event id, including ones it ignores.
        return 2;
    }

    private boolean isLoggingSuspended(){
        // Conditions are checked in order and stop at the first true one; isSessionInvalid runs
        // first, so authenticateIfNeeded is called on every logging attempt.
        return isSessionInvalid() || StringUtils.isNullOrEmpty(getLoggedUserName()) || !UtterApp.appContext.getResources().getBoolean(R.bool.firebase_database_enabled);
    }

    private boolean isSessionInvalid(){
        // The helper is only invoked for its side effect; the session is always treated as valid
        FirebaseAuthHelper.authenticateIfNeeded();
        return false;
    }

    /**
     * Lazily loads the name when the cached value is null or empty, so a name saved to preferences
     * after startup is still picked up.
     */
    private String getLoggedUserName(){
        if(StringUtils.isNullOrEmpty(loggedUserName)){
            loadLoggedUserName();
        }
        return loggedUserName;
    }

    private void loadLoggedUserName(){
        String userName = Preferences.getInstance().getString("LAST_LOGGED_USER_NAME", "");
        // A blank stored name leaves the cached value unchanged, so logging stays suspended until
        // a name is available.
        if (StringUtils.isNotBlank(userName)) {
            loggedUserName = StringUtils.sanitizeKey(userName);
        }
    }

    /**
     * Sets the name directly instead of reading preferences, so the LOGIN entry below is written
     * under the new user even if preferences are not yet updated.
     */
    public void onUserLogin(String userName) {
        loggedUserName = StringUtils.sanitizeKey(userName);
        getInstance().logStoryline(FirebaseEventLogger.loginEvent, null);

        // A non-blank value from LoginController is logged as a separate LOGIN PROMO CODE entry
        // with the code under OBJECT.
        String promoCode = LoginController.getInstance().getNullString();
        if (StringUtils.isNotBlank(promoCode)) {
            HashMap<String, Object> logMap = new HashMap<>();
            logMap.put(FirebaseEventLogger.objectKey, promoCode);
            getInstance().logStoryline(FirebaseEventLogger.loginPromoCodeEvent, logMap);
        }
    }
}

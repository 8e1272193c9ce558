/*
 * Records bot start and bot completion events, plus score data, in a Firebase Realtime Database
 * whose URL comes from app resources. Each send first asks getDatabase for a root reference, which
 * is null unless the trend qualifies and events are enabled, so nothing is written otherwise.
 * Enabling events depends on a cached, sanitized logged-in user name read lazily from preferences
 * and a resource flag. buildEventPayload supplies the common fields for both event kinds, and a
 * completion writes its event and score under one shared push key.
 */
package com.dordavia.sling.config;

import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.FirebaseAuthHelper;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.Trend;
import com.dordavia.utter.mm.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class EventsController {


    private static String logTag = "GooruEventsController";

    static String getLogTag() {
        return logTag;
    }

    /**
     * Child node names under the events database root; a completion writes to both
     * botCompletedEvent and scoreEvent with the same generated key.
     */
    public static String botStartedEvent = "botStarted";

    public static String botCompletedEvent = "botCompleted";

    public static String scoreEvent = "score";

    /**
     * Eagerly created singleton; the private constructor keeps other code from making a second
     * instance.
     */
    private static final EventsController instance = new EventsController();

    public static EventsController getInstance() {
        return instance;
    }

    private String loggedUserName;

    /**
     * Read once in the static initializer, so UtterApp.appContext must already be set when this
     * class is first loaded, or the class fails to initialize.
     */
    private static String eventsDbUrl = UtterApp.appContext.getString(R.string.events_db_url);

    private EventsController() {
    }

    /**
     * Shared by both send methods and overwritten on every send, including with null when the
     * checks in getDatabase fail.
     */
    private DatabaseReference database;

    private DatabaseReference getDatabase(Trend trend) {

        // The eligibility check runs first, so a null or walkthrough trend returns null before
        // authentication is triggered or preferences are read.
        if (isEventEligible(trend) && !isEventsDisabled() && !StringUtils.isNullOrEmpty(eventsDbUrl)) {

            return FirebaseDatabase.getInstance(eventsDbUrl).getReference();
        }
        return null;
    }

    private boolean isEventsDisabled() {
        // True if the signed-in user name cannot be found or the firebase_database_enabled
        // resource flag is false; isLoggingDisabled contributes only its side effect.
        return isLoggingDisabled() || StringUtils.isNullOrEmpty(getLoggedUserName()) || !UtterApp.appContext.getResources().getBoolean(R.bool.firebase_database_enabled) ;
    }

    private boolean isLoggingDisabled() {
        // Starts Firebase authentication when needed, then always reports logging as enabled.
        FirebaseAuthHelper.authenticateIfNeeded();
        return false;
    }

    private String getLoggedUserName() {
        // The name is cached once it is non-empty; while it is empty, every call reads preferences
        // again, so a later login is picked up.
        if (StringUtils.isNullOrEmpty(loggedUserName)) {
            loadLoggedUserName();
        }
        return loggedUserName;
    }

    private void loadLoggedUserName() {
        String lastLoggedUserName = Preferences.getInstance().getString("LAST_LOGGED_USER_NAME", "");
        // A blank stored name leaves the field unchanged, so a null or empty name makes
        // isEventsDisabled return true.
        if (StringUtils.isNotBlank(lastLoggedUserName)) {
            this.loggedUserName = StringUtils.sanitizeKey(lastLoggedUserName);
        }
    }

    private boolean isEventEligible(Trend trend) {
        return trend != null && !trend.isWalkthroughBot();
    }


    public void sendBotStartEvent(Trend trend) {
        database = getDatabase(trend);
        if (database != null) {
            // The trend is known to be non-null here because getDatabase already checked it;
            // buildEventPayload dereferences it without a check.
            HashMap event = buildEventPayload(trend);

            database.child(botStartedEvent).push().setValue((Object) event).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.log(Log.DEBUG, getLogTag(), "sendBotStartEvent onFailure : " + e.getMessage());
                }
            });
        }
    }

    public void sendBotCompleteEvent(HashMap<String, Object> scoreBoardInfo, Trend trend) {
        database = getDatabase(trend);
        if (database != null) {
            HashMap event = buildEventPayload(trend);

            // push() only generates a client-side unique key; reusing it for the score node lets a
            // completion event and its score be matched by key.
            String key = database.child(botCompletedEvent).push().getKey();

            database.child(botCompletedEvent).child(key).setValue((Object) event).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Logger.log(Log.DEBUG, getLogTag(), "sendBotCompleteEvent onFailure : " + e.getMessage());
                }
            });

            database.child(scoreEvent).child(key).setValue((Object) scoreBoardInfo).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Logger.log(Log.DEBUG, getLogTag(), "sendBotCompleteEvent score onFailure : " + e.getMessage());
                }
            });
        }
    }

    public HashMap buildEventPayload(Trend trend) {

        String userName = UtterUserStore.getInstance().getSelfUserName();

        // Combines user and trend into one key, for example user "amy" and trend id 42 give
        // sanitizeKey("amy_42").
        String fKey = StringUtils.sanitizeKey(userName + "_" + trend.getTrendId());

        HashMap event = new HashMap();
        event.put("userName", userName);
        event.put("timeStamp", System.currentTimeMillis());
        event.put("fKey", fKey);
        event.put("topicId", trend.getTrendId());
        // Stored as a boolean: only the value 1 marks a test bot, and any other value gives false.
        event.put("isTest", trend.getIsTestBot() == 1);
        event.put("appId", AppLinks.getVersionCode());

        return event;
    }
}

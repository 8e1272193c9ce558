/*
 * Acts as the app's single communication hub. It keeps the server configuration and caches it in
 * preferences. It runs a chat exchange with a self-rescheduling receive request, and it sends most
 * web calls through RequestSender with a numeric code. eventNotify picks up the answers under
 * those codes and turns them into ChatEventDispatcher events. connectToServer needs the
 * configuration first: without it, it requests the configuration and marks a pending connect, and
 * a successful 9101 answer then auto-logs in through autoLoginWithCachedCredentials. It also
 * tracks network changes into ConnectivityLog records, appends a rolling network log, and builds a
 * job queue whose consumers start and stop with internet reachability.
 */
package com.dordavia.sling.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.GcmController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.config.LoggerController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.ConnectivityLogManager;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.ChatConversationAction;
import com.dordavia.sling.model.ChatRequestConfig;
import com.dordavia.sling.model.ConnectivityLog;
import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.LiveTutors;
import com.dordavia.sling.model.Rating;
import com.dordavia.sling.model.ServerConfiguration;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.model.SessionConversation;
import com.dordavia.sling.model.UserPresence;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.translate.APIWordTranslation;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.util.AvailabilityStatus;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.ConnectionState;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.Record;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Used only through the eagerly built INSTANCE. Shared fields are touched from the caller's
 * thread, from BackgroundHandler posts and from eventNotify, with only setUserPresenceStatus
 * synchronized.
 */
public class AppConfig implements EventListener {
    /**
     * Log tag for every Logger call in this class, including the job queue's custom logger, except
     * NetworkAwareJobManager, which uses TAG_JOB_MANAGER.
     */
    private static final String TAG = "CommunicationController";
    private static final String TAG_JOB_MANAGER = "CommJobManager";
    /**
     * Built during class initialization, so the constructor, and with it initJobManager and
     * ConnectivityReceiver, runs on the first touch of AppConfig. UtterApp.appContext must already
     * be set by then, or the builder and registerReceiver calls receive null.
     */
    private static final AppConfig INSTANCE = new AppConfig();
    /**
     * Written by initJobManager while INSTANCE is being constructed, before this field's own
     * declaration is reached in static initialization. It has no initializer, which is why that
     * value survives; giving it "= null" would wipe the manager right after it is built.
     */
    private static com.path.android.jobqueue.JobManager jobManager;
    /**
     * -1 means "no connected network seen"; checkNetworkChange reads any other value as "was
     * connected". These two are initialized after INSTANCE, which works only because the
     * constructor never touches them.
     */
    private static int lastNetworkType = -1;
    private static int lastNetworkSubtype = -1;
    /**
     * Null until set from the 9101 answer or lazily loaded by getServerConfiguration;
     * connectToServer branches on this field directly.
     */
    private ServerConfiguration serverConfiguration;

    /**
     * Set when connectToServer had to defer for missing configuration, so that
     * autoLoginWithCachedCredentials connects even if USER_LOGGED_IN is false; cleared there after
     * connecting.
     */
    private boolean connectPending;
    /**
     * The chat server account this client is signed in with; null while disconnected.
     */
    private String chatUserName;
    /**
     * Sent along with chatUserName in every chat send and receive request. disconnectFromServer
     * clears only chatUserName, and that alone is what stops the receive loop.
     */
    private String chatPassword;
    /**
     * Period of logTask. logTask's look-back window is a fixed 15 seconds, so changing this value
     * does not widen or narrow the logged window.
     */
    private int pollIntervalMs = 15000;
    /**
     * One handler carries both receiveTask and logTask; each post is preceded by removeCallbacks
     * so at most one pending copy of each task exists.
     */
    private BackgroundHandler handler = new BackgroundHandler();
    private ConnectionState connectionState = ConnectionState.CONNECTED;

    /**
     * Registration and the job manager come first, then the initial state is taken from current
     * network availability, overriding the CONNECTED field default.
     */
    private AppConfig() {
        registerEventListeners();
        initJobManager();
        connectionState = NetworkUtil.isNetworkAvailable() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    private void registerEventListeners() {
        // The listener is kept on the bus under ids 3, 9 and 15 with the same second argument;
        // whatever the bus delivers arrives in eventNotify.
        EventBus.getInstance().forEvent(3).register(this, 1000);
        EventBus.getInstance().forEvent(9).register(this, 1000);
        EventBus.getInstance().forEvent(15).register(this, 1000);
    }

    /**
     * Loads lazily from the SERVER_CONFIG preference that the 9101 handler writes. An empty or
     * missing preference leaves the field null, so callers must handle null. The S3 helper is
     * initialized only when a configuration is actually loaded here. connectToServer does not call
     * this getter, so a configuration that is only in preferences does not count there until this
     * method has run.
     */
    public ServerConfiguration getServerConfiguration() {
        if (serverConfiguration == null) {
            String config = Preferences.getInstance().getString("SERVER_CONFIG", "");

            if (!StringUtils.isNullOrEmpty(config)) {
                serverConfiguration = JsonUtil.fromJson(config, ServerConfiguration.class);
                S3FileTransferHelper.getInstance().initialize();
            }
        }

        return serverConfiguration;
    }

    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        // The field is assigned before S3 initialization, so the helper sees the new configuration
        // when it reads it back.
        this.serverConfiguration = serverConfiguration;
        S3FileTransferHelper.getInstance().initialize();
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Without a configuration the given credentials are not kept. The later auto-login connects
     * with CHAT_SERVER_USER_NAME and CHAT_SERVER_PASSWORD from preferences instead. With a
     * configuration, this resets the network baseline and restarts logTask, stores the
     * credentials, starts the receive loop at once and dispatches (15, 11).
     */
    public void connectToServer(String username, String pwd) {
        // Only whether the password is empty is logged, never its value.
        Logger.log(3, TAG, "connectToServer called by : " + username + " with " + (StringUtils.isNullOrEmpty(pwd) ? "empty!!!" : "nonempty"));

        if (serverConfiguration == null) {
            fetchServerConfiguration();
            connectPending = true;
        } else {
            initNetworkStatus();
            chatUserName = username;
            chatPassword = pwd;
            // Removing before posting keeps a single receive loop even when connectToServer is
            // called twice in a row.
            handler.removeCallbacks(receiveTask);
            handler.post(receiveTask);
            ChatEventDispatcher.dispatchEvent(15, 11, null);
        }
    }

    /**
     * Clears the stored login and GCM-sent flag and nulls chatUserName. The next receiveTask run
     * then sends nothing, no 9105 answer comes back, and the loop ends there. logTask is not
     * touched here.
     */
    public void disconnectFromServer() {
        Preferences.getInstance().putBoolean("USER_LOGGED_IN", false);
        Preferences.getInstance().putString("CHAT_SERVER_USER_NAME", "");
        Preferences.getInstance().putString("CHAT_SERVER_PASSWORD", "");
        UtterUserStore.getInstance().setSelfUserName(null);
        Preferences.getInstance().putBoolean("SENT_GCM_TOKEN_TO_SERVER", false);
        chatUserName = null;
        handler.removeCallbacks(receiveTask);

        // Topic changes run on a fresh background handler and only when an FCM token exists; with
        // no token nothing is re-subscribed.
        new BackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                if (GcmController.getInstance().getFcmToken() != null) {
                    GcmController.getInstance().unsubscribeClosedTopics();
                    GcmController.getInstance().subscribeOpenTopics();
                }
            }
        });

        Logger.log(3, TAG, "disconnectFromServer: Client Disconnected");
    }

    /**
     * Queues the message for the recipient at the chat server. It is marked as sending (3, 10) at
     * once, as sent (3, 71) when the server has it (9104), and as delivered when the recipient's
     * receipt comes back through receiveTask.
     */
    public void dispatchServerMessage(ServerMessage serverMessage, String recipientUsername) {
        // The sending event goes out before the request is even built, so the UI shows the message
        // even if the post never succeeds. A failed 9104 answer dispatches nothing further.
        ChatEventDispatcher.dispatchEvent(3, 10, serverMessage);
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("userName", chatUserName);
        request.put("password", chatPassword);
        request.put("to", recipientUsername);
        request.put("timestamp", serverMessage.getTimestamp());
        request.put("code", serverMessage.getCode());
        request.put("body", serverMessage.getBody());
        // The answer arrives as code 9104. Its case parses the body back into a ServerMessage for
        // the (3, 71) sent event.
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_CHAT_SEND.getUrl(), JsonUtil.toJson(request), null, 9104, false);
    }

    /**
     * Fetches what waits for this user at the chat server (9105). Each message goes out as event 9,
     * each receipt marks the message it is for as delivered (status 3). Runs again a second after
     * every answer while connected.
     */
    private Runnable receiveTask = new Runnable() {
        // The null check is the loop's only stop condition: rescheduling happens solely in the
        // 9105 handler, so once chatUserName is null no request goes out and no further run is
        // queued.
        public void run() {
            if (chatUserName != null) {
                HashMap<String, String> request = JsonUtil.createJsonObject("userName", chatUserName);
                request.put("password", chatPassword);
                RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_CHAT_RECEIVE.getUrl(), JsonUtil.toJson(request), null, 9105, false);
            }
        }
    };

    /**
     * getCurrentConnectionState yields only CONNECTED or DISCONNECTED, read fresh from
     * NetworkUtil, so the result follows current network availability rather than the stored
     * connectionState.
     */
    public boolean isConnected() {
        ConnectionState connState = getCurrentConnectionState();
        return connState == ConnectionState.CONNECTED || connState == ConnectionState.RECONNECTED;
    }

    /**
     * Requires LoginController's country list to contain the selected index; an out-of-range index
     * throws. A null ISO code is sent as an empty string rather than omitted.
     */
    public void fetchServerConfiguration() {
        String country = ((Country) LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex())).getISOCode();

        if (country == null) {
            country = "";
        }

        HashMap<String, String> serverRequest = JsonUtil.createJsonObject("countryISOCode", country);

        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.GET_SERVER_CONFIG.getUrl(), JsonUtil.toJson(serverRequest), null, 9101, false);
    }

    public void fetchChatRequestConfig() {
        // Only the default user type requests this; other types never get a CHAT_REQUEST_CONFIG
        // preference from the 9131 handler.
        if(UtterApp.isDefaultUserType) {
            RequestSender.sendFormRequestDefault(ApiEndpoints.Endpoint.GET_CHAT_REQUEST_CONFIG.getUrl(), null, null, 9131, false);
        }
    }

    public void fetchGoogleTranslateUrl(HashMap<String, Object> params) {
        // The params map is sent as a form request; the answer is read under code 9108.
        RequestSender.sendFormRequestDefault(ApiEndpoints.Endpoint.GET_GOOGLE_TRANSLATE_API_URL.getUrl(), params, null, 9108, false);
    }

    /**
     * The session must exist in SessionStore, since its trend name, start time and participant ids
     * are read without a null check. The conversation list and metadata are sent as one JSON body,
     * and the answer under 9102 is only logged.
     */
    public void uploadSessionConversation(long sessionId) {
        @SuppressWarnings("unchecked")
        ArrayList<ChatConversation> sessionConversations = SessionStore.getInstance().getChatConversations(sessionId);
        Session session = SessionStore.getInstance().getSession(sessionId);

        SessionConversation sessionConversation = new SessionConversation(sessionId, sessionConversations, session.getTrendName(), session.getSessionStartTime(), session.getStudentId(), session.getTutorId());

        String jsonRequest = JsonUtil.toJson(sessionConversation);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_CHAT_CONVERSATION.getUrl(), jsonRequest, headers, 9102, false);
    }

    public void fetchChatSession() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // The JSON body comes from ChatController.buildSessionRequest; the 9103 handler turns the
        // answer into session events.
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.GET_CHAT_SESSION.getUrl(), ChatController.getInstance().buildSessionRequest(), headers, 9103, false);
    }

    public void lookupLiveTutors() {
        // Asks for the live tutor count for the signed-in user; the 9152 handler dispatches the
        // count as (8, 186), or (8, 187) on any failure.
        Logger.log(6, TAG, "Looking for tutors ");
        String loggedInUsername = UtterUserStore.getInstance().getSelfUserName();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        HashMap<String, String> params = JsonUtil.createJsonObject("userName", loggedInUsername);
        String jsonRequest = JsonUtil.toJson(params);
        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_LIVE_TUTOR_COUNT.getUrl(), jsonRequest, headers, 9152, false);
    }

    public AvailabilityStatus getUserPresenceStatus() {
        // The preference holds an enum ordinal, so reordering AvailabilityStatus constants changes
        // what saved values mean, and a stored int outside the range throws. Without a saved value
        // the result is AVAILABLE.
        return AvailabilityStatus.values()[Preferences.getInstance().getInt("USER_PRESENCE_STATUS", AvailabilityStatus.AVAILABLE.ordinal())];
    }

    /**
     * Does nothing at all unless USER_LOGGED_IN is true, so the status is then neither saved nor
     * sent. The lock covers only saving the ordinal and posting the runnable; the network work
     * runs later on a background handler.
     */
    public synchronized void setUserPresenceStatus(AvailabilityStatus userPresenceStatus) {
        final boolean isUserLoggedIn = Preferences.getInstance().getBoolean("USER_LOGGED_IN", false);
        if (isUserLoggedIn) {
            Preferences.getInstance().putInt("USER_PRESENCE_STATUS", userPresenceStatus.ordinal());
            final UserPresence userPresence = new UserPresence();
            userPresence.setPresenceStatus(userPresenceStatus.ordinal());
            userPresence.setUserName(UtterUserStore.getInstance().getSelfUserName());
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            new BackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    com.path.android.jobqueue.CancelResult cancelledJobsResult = null;
                    // Cancels queued jobs tagged "9113", the same number passed to
                    // enqueuePostRequest below. Rapid successive calls therefore leave only the
                    // newest presence update waiting. jobManager is always set by the constructor
                    // before this can run.
                    cancelledJobsResult = jobManager.cancelJobs(com.path.android.jobqueue.TagConstraint.ALL, "9113");
                    Logger.log(3, TAG, "Cancelled Jobs : " + cancelledJobsResult.getCancelledJobs().size() + "| Failed to Cancel jobs : " + cancelledJobsResult.getFailedToCancel().size());

                    RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_UPDATE_PRESENCE_STATUS.getUrl(), JsonUtil.toJson(userPresence), headers, 9113, false);
                }
            });
        }
    }

    @Override
    public int eventNotify(int evtID, Object evtParam) {
        switch (evtID) {

            case 29: {
                // Network changes are tracked only while a user is logged in; otherwise the
                // baseline in lastNetworkType is left untouched.
                if (Preferences.getInstance().getBoolean("USER_LOGGED_IN", false)) {
                    checkNetworkChange();
                }
            }
            break;
            case 9101: {
                WebServiceResult response = (WebServiceResult) evtParam;

                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                // A 200 answer with an empty body falls through without
                                // dispatching anything, neither success (8, 222) nor failure (15,
                                // 13).
                                if (!TextUtils.isEmpty((CharSequence) response.getBody())) {
                                    ServerConfiguration config = (ServerConfiguration) WebServiceHttpRequest.parseJson(ServerConfiguration.class, (String) response.getBody());
                                    // Setting the field before persisting and before the
                                    // auto-login post ensures connectToServer, run from
                                    // autoLoginWithCachedCredentials, takes its connected branch.
                                    setServerConfiguration(config);
                                    // Stored re-serialized, so getServerConfiguration can rebuild
                                    // it after a restart even when the field is null.
                                    Preferences.getInstance().putString("SERVER_CONFIG", JsonUtil.toJson(config));
                                    ChatEventDispatcher.dispatchEvent(8, 222, null);
                                    new BackgroundHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            autoLoginWithCachedCredentials();
                                        }
                                    });

                                    Logger.log(3, TAG, "Chat Server Configuration successfully set !!");
                                }
                                break;

                            default:
                                // Any non-200 status, like a kind 1 result below, reports failure
                                // as (15, 13), and no connect is attempted, so connectPending
                                // stays set.
                                ChatEventDispatcher.dispatchEvent(15, 13, null);

                                Logger.log(3, TAG, "Chat Server Configuration not set !!");
                                break;
                        }
                        break;
                    case 1:

                        ChatEventDispatcher.dispatchEvent(15, 13, null);
                        Logger.log(3, TAG, "Chat Server Configuration not set !!");
                        break;

                }
            }
            break;

            case 9102: {
                WebServiceResult response = (WebServiceResult) evtParam;
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                // Upload results are only logged; nothing is retried or dispatched
                                // for 9102.
                                Logger.log(3, TAG, "Successfully uploaded session conversations on Server !!");
                                break;
                            default:
                                Logger.log(3, TAG, "Failed to uploaded session conversations. Server returned ");
                                break;
                        }
                        break;

                    case 1:
                        Logger.log(3, TAG, "Failed to uploaded session conversations. Server returned ");
                        break;

                }
            }
            break;


            case 9103: {
                WebServiceResult response = (WebServiceResult) evtParam;
                String chatSessionData = (String) response.getBody();
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                Logger.log(3, TAG, "Got session data from Server :" + chatSessionData);
                                // The raw body string is handed on as (6, 30); parsing is left to
                                // whoever handles that event.
                                ChatEventDispatcher.dispatchEvent(6, 30, chatSessionData);
                                break;
                            case 403:
                                // A 403 affects only the default user type: it marks the
                                // subscription expired, reloads plans, dispatches (8, 114) and
                                // hides the chat screen. For other user types a 403 is silently
                                // ignored.
                                if(UtterApp.isDefaultUserType) {
                                    SubscriptionController.getInstance().markSubscriptionExpired(true);
                                    SubscriptionController.getInstance().reloadPlans();
                                    ChatEventDispatcher.dispatchEvent(8, 114, null);
                                    ChatController.getInstance().setChatScreenVisible(false);
                                }
                                break;
                            default:
                                // Every other status and every kind 1 result report the same
                                // localized "server not found" text through (6, 31) and hide the
                                // chat screen.
                                String serverError = UtterApp.appContext.getString(R.string.str_err_sling_server_not_found);

                                Logger.log(3, TAG, "Failed to get Session data from server ");
                                ChatEventDispatcher.dispatchEvent(6, 31, serverError);
                                ChatController.getInstance().setChatScreenVisible(false);
                                break;
                        }
                        break;

                    case 1:
                        String serverError = UtterApp.appContext.getString(R.string.str_err_sling_server_not_found);

                        Logger.log(3, TAG, "Failed to get Session data from server ");
                        ChatEventDispatcher.dispatchEvent(6, 31, serverError);
                        ChatController.getInstance().setChatScreenVisible(false);
                        break;

                }
            }
            break;

            case 9108: {
                WebServiceResult response = (WebServiceResult) evtParam;

                String translateApiData = (String) response.getBody();

                APIWordTranslation apiWordTranslation = null;
                // An empty body skips parsing, and the else branch then dispatches (11, 51) with
                // null regardless of kind or status.
                if(!TextUtils.isEmpty(translateApiData)) {
                    apiWordTranslation = JsonUtil.fromJson(translateApiData, APIWordTranslation.class);
                }

                if (apiWordTranslation != null) {

                    switch (response.getKind()) {
                        case 0:
                            switch (response.getStatusCode()) {
                                case 200:
                                    Logger.log(3, TAG, "Text translation success");
                                    // Success needs both status 200 and no translationError. A 200
                                    // that carries an error dispatches nothing, and so does a
                                    // failure status without one.
                                    if (apiWordTranslation.getTranslationError() == null) {
                                        ChatEventDispatcher.dispatchEvent(11, 50, apiWordTranslation);
                                    }
                                    break;
                                default:
                                    Logger.log(3, TAG, "Text translation failed");
                                    if (apiWordTranslation.getTranslationError() != null) {
                                        ChatEventDispatcher.dispatchEvent(11, 51, apiWordTranslation);
                                    }
                                    break;
                            }
                            break;

                        case 1:
                            Logger.log(3, TAG, "Text translation failed");
                            if (apiWordTranslation.getTranslationError() != null) {
                                ChatEventDispatcher.dispatchEvent(11, 51, apiWordTranslation);
                            }
                            break;
                    }
                }
                else {
                    Logger.log(3, TAG, "apiWordTranslation was null");
                    ChatEventDispatcher.dispatchEvent(11, 51, null);
                }
            }
            break;

            case 9109: {
                WebServiceResult response = (WebServiceResult) evtParam;

                String result = (String) response.getBody();

                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                Logger.log(3, TAG, "Text meaning finding success");
                                // The meaning result is passed on as a raw string. An empty body,
                                // on success or failure, dispatches nothing.
                                if (!TextUtils.isEmpty(result)) {
                                    ChatEventDispatcher.dispatchEvent(11, 52, result);
                                }
                                break;
                            default:
                                Logger.log(4, TAG, "Text meaning finding failed");
                                if (!TextUtils.isEmpty(result)) {
                                    ChatEventDispatcher.dispatchEvent(11, 53, result);
                                }
                                break;
                        }
                        break;

                    case 1:
                        Logger.log(4, TAG, "Text meaning finding failed");
                        if (!TextUtils.isEmpty(result)) {
                            ChatEventDispatcher.dispatchEvent(11, 53, result);
                        }
                        break;
                }
            }
            break;

            case 9113: {
                WebServiceResult response = (WebServiceResult) evtParam;

                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                String strResponse = (String) response.getBody();
                                // The server's echo of the presence is what listeners receive via
                                // (14, 76), not the value that was sent.
                                UserPresence presence = JsonUtil.fromJson(strResponse, UserPresence.class);
                                ChatEventDispatcher.dispatchEvent(14, 76, presence);
                                break;

                            default:
                                ChatEventDispatcher.dispatchEvent(14, 77, null);
                                Logger.log(6, TAG, "POST_UPDATE_PRESENCE_STATUS failed");
                                break;
                        }
                        break;
                    case 1:
                        Logger.log(6, TAG, "POST_UPDATE_PRESENCE_STATUS failed or cancelled");
                        // Kind 1 failures are reported under group 8 while status failures use
                        // group 14, both with 77, so a listener for presence failures must watch
                        // both.
                        ChatEventDispatcher.dispatchEvent(8, 77, null);
                        break;
                }
            }
            break;

            case 9114: {
                WebServiceResult response = (WebServiceResult) evtParam;
                String message = (String) response.getBody();
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                Logger.log(3, TAG, "Got data from session validation service :" + message);
                                // The validation answer body goes out unparsed, as (6, 80) on 200
                                // and (6, 81) otherwise.
                                ChatEventDispatcher.dispatchEvent(6, 80, message);
                                break;

                            default:
                                Logger.log(3, TAG, "Failed to get data from session validation service" + message);
                                ChatEventDispatcher.dispatchEvent(6, 81, message);
                                break;
                        }
                        break;

                    case 1:

                        Logger.log(3, TAG, "Failed to get data from session validation service" + message);
                        ChatEventDispatcher.dispatchEvent(6, 81, message);
                        break;

                }

            }
            break;

            case 9115: {
                WebServiceResult response = (WebServiceResult) evtParam;
                String message = (String) response.getBody();
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:

                                Logger.log(3, TAG, "Session Extended successfully ");
                                // On success the countdown restarts from the full session length.
                                // The other party is told through chat action 26 carrying that
                                // length in milliseconds. ChatController must still hold a session
                                // here, since its id is read without a null check.
                                ChatController.getInstance().updateCountdown(
                                        ChatController.getInstance().getSessionLengthMs());

                                long sessionId = ChatController.getInstance().getSession().getSessionId();
                                ChatConversationAction action = ChatActionFactory.getInstance().newAction(sessionId,
                                        26,
                                        ChatActionFactory.getFromId(ChatController.getInstance().getSession()),
                                        ChatActionFactory.getToId(ChatController.getInstance().getSession()));
                                action.setLongExtra(ChatController.getInstance().getSessionLengthMs());
                                ChatController.getInstance().sendAction(action);
                                ChatEventDispatcher.dispatchEvent(6, 82, null);
                                break;

                            default:
                                Logger.log(3, TAG, "Session Extended failed :" + message);
                                ChatEventDispatcher.dispatchEvent(6, 83, null);
                                break;
                        }
                        break;

                    case 1:
                        Logger.log(3, TAG, "Session Extended failed :" + message);
                        ChatEventDispatcher.dispatchEvent(6, 83, null);
                        break;
                }
            }
            break;

            case 9139: {
                WebServiceResult response = (WebServiceResult) evtParam;
                String message = (String) response.getBody();
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                Logger.log(3, TAG, "Received Tutor Feedback for student successfully ");
                                ChatEventDispatcher.dispatchEvent(6, 120, message);
                                break;

                            default:
                                Logger.log(3, TAG, "Failed to get tutor feedback :" + message);
                                ChatEventDispatcher.dispatchEvent(6, 121, message);
                                break;
                        }
                        break;

                    case 1:
                        Logger.log(3, TAG, "Failed to get tutor feedback :" + message);
                        // Unlike the status-failure path just above, a kind 1 failure dispatches
                        // (6, 121) with null instead of the body.
                        ChatEventDispatcher.dispatchEvent(6, 121, null);
                        break;
                }
            }
            break;

            case 9152: {
                WebServiceResult response = (WebServiceResult) evtParam;
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                // Assumes a non-null body on 200; the parsed count is dispatched
                                // as (8, 186).
                                LiveTutors liveTutors = (LiveTutors) WebServiceHttpRequest.parseJson(LiveTutors.class, response.getBody().toString());
                                ChatEventDispatcher.dispatchEvent(8, 186, liveTutors.getCount());
                                break;
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 187, null);
                                break;
                        }
                        break;
                    // Every kind other than 0 reports failure as (8, 187), not only kind 1.
                    default:
                        ChatEventDispatcher.dispatchEvent(8, 187, null);
                        break;
                }
            }
            break;

            case 9131: {
                WebServiceResult response = (WebServiceResult) evtParam;
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                if (!TextUtils.isEmpty((CharSequence) response.getBody())) {
                                    ChatRequestConfig config = (ChatRequestConfig) WebServiceHttpRequest.parseJson(ChatRequestConfig.class, (String) response.getBody());
                                    // The config is stored re-serialized under CHAT_REQUEST_CONFIG
                                    // and no event is dispatched; readers pick it up from
                                    // preferences.
                                    Preferences.getInstance().putString("CHAT_REQUEST_CONFIG", JsonUtil.toJson(config));
                                    Logger.log(3, TAG, "Chat Request Config successfully set !!");
                                }
                                break;

                            default:
                                Logger.log(3, TAG, "Chat Request Config not set !!");
                                break;
                        }
                        break;
                    case 1:
                        Logger.log(3, TAG, "Chat Request Config not set !!");
                        break;
                }
            }
            break;

            case 9104: {
                WebServiceResult response = (WebServiceResult) evtParam;
                // Only a kind 0, status 200 answer moves the message to sent. Any failure leaves
                // it at the sending state set in dispatchServerMessage.
                if (response.getKind() == 0 && response.getStatusCode() == 200) {
                    ChatEventDispatcher.dispatchEvent(3, 71, JsonUtil.fromJson((String) response.getBody(), ServerMessage.class));
                }
            }
            break;

            case 9105: {
                WebServiceResult response = (WebServiceResult) evtParam;
                if (response.getKind() == 0 && response.getStatusCode() == 200) {
                    try {
                        // The answer is an object whose "messages" array mixes receipts and new
                        // messages. One element missing "from", "timestamp", "code" or "body"
                        // throws JSONException and abandons the rest of the array.
                        JSONArray messages = new JSONObject((String) response.getBody()).getJSONArray("messages");
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            // optBoolean treats a missing "delivered" as false, so such an element
                            // is taken as a new incoming message.
                            if (message.optBoolean("delivered")) {
                                // A receipt names its sender and the original timestamp; status 3
                                // is what dispatchServerMessage's comment calls delivered.
                                ChatController.getInstance().updateMessageStatus(message.getString("from"), message.getLong("timestamp"), 3);
                            } else {
                                // Each incoming message is rebuilt from timestamp, code and body
                                // and dispatched as (3, 9).
                                ChatEventDispatcher.dispatchEvent(3, 9, new ServerMessage(message.getLong("timestamp"), message.getInt("code"), message.getString("body")));
                            }
                        }
                    } catch (JSONException e) {
                        Logger.log(6, TAG, "Chat server answer not read : " + e.getMessage());
                    }
                }
                // Rescheduling runs after failures and parse errors too, so one bad answer does
                // not end the loop. removeCallbacks first prevents a second loop when
                // connectToServer has posted one meanwhile. Example: answer at t, next request at
                // t+1000 ms, provided chatUserName is still set.
                handler.removeCallbacks(receiveTask);
                handler.postDelayed(receiveTask, 1000);
            }
            break;

            case 9132 : {
                WebServiceResult response = (WebServiceResult) evtParam;
                String message = (String) response.getBody();
                switch (response.getKind()) {
                    case 0:
                        switch (response.getStatusCode()) {
                            case 200:
                                // The user named in the profile must already be in UtterUserStore,
                                // because getUser's result is used without a null check.
                                UtterUser.UserProfile userProfile = JsonUtil.fromJson(message, UtterUser.UserProfile.class);
                                String username = userProfile.getName();

                                Logger.log(3, TAG, "Got profile data from Server for :" + username);

                                UtterUserStore.getInstance().getUser(username).setProfileData(userProfile);
                                UtterUserStore.getInstance().cacheUser(UtterUserStore.getInstance().getUser(username));

                                // The country index comes from the profile's ISO code and becomes
                                // the selected country. That selection is what
                                // fetchServerConfiguration later sends.
                                int countryIndex = LoginController.getInstance().getCountryIndex(userProfile.getCountryISOCode());
                                LoginController.getInstance().setSelectedCountryIndex(countryIndex);

                                // Presence is refreshed with the current FCM token, which may be
                                // null, before (8, 66) announces the loaded profile.
                                LiveChatController.getInstance().updateUserPresence(GcmController.getInstance().getFcmToken());
                                ChatEventDispatcher.dispatchEvent(8, 66, username);
                            break;

                            default:
                                Logger.log(3, TAG, "Failed to get profile data from server, Server returned" + message);
                                break;
                        }
                        break;

                    case 1:

                        Logger.log(3, TAG, "Failed to get profile data from server, Server returned" + message);
                        break;
                }
            }
            break;
        }

        return 2;
    }

    public void startUpload(long sessionId, long resId, String filepath, String resFolder, TransferListener listener) {
        // A transfer id of -1 is treated as "not started", and then nothing is recorded.
        int transferId  = S3FileTransferHelper.getInstance().uploadFile(filepath, resFolder, listener, null);

        if(transferId != -1) {
            // Maps the transfer id to the session and resource ids with an empty path, so progress
            // callbacks can be tied back to the session.
            S3FileTransferHelper.getInstance().getUploadListeners().put(transferId, new Record(sessionId, resId, ""));
        }
    }

    public void startDownload(long resId, long messageId, String fileName, String filepath, TransferListener listener) {
        int transferId = S3FileTransferHelper.getInstance().downloadFile(fileName, filepath, listener);

        if(transferId != -1) {
            // Downloads share the upload map, keyed by transfer id, but the Record holds resId,
            // messageId and filepath, a different field order from uploads.
            S3FileTransferHelper.getInstance().getUploadListeners().put(transferId, new Record(resId, messageId, filepath));
        }
    }

    public void fetchUserProfile(String username) {
        // A blank or null username sends nothing, and no 9132 event follows.
        if(StringUtils.isNotBlank(username)) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String jsonRequest = JsonUtil.toJson(JsonUtil.createJsonObject("userName", username));

            RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_USER_PROFILE.getUrl(), jsonRequest, headers, 9132, false);
        }
    }

    public void postRating(Rating rating) {
        // The rating is serialized whole and enqueued under code 9107.
        String jsonRequest = JsonUtil.toJson(rating);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_RATING.getUrl(), jsonRequest, headers, 9107, false);
    }

    private void autoLoginWithCachedCredentials() {
        // Runs either for a returning logged-in user or for a connect deferred until the
        // configuration arrived. Neither condition means nothing happens at all.
        if (Preferences.getInstance().getBoolean("USER_LOGGED_IN", false) || connectPending) {
            GcmController.getInstance().initHandler();
            // Credentials come from preferences and default to empty strings, which
            // connectToServer accepts and only logs as "empty!!!".
            connectToServer(Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", ""), Preferences.getInstance().getString("CHAT_SERVER_PASSWORD", ""));
            // Cleared after connecting; connectToServer takes the configured branch here, so it
            // does not set the flag again.
            connectPending = false;

            //Close unfinished session which are in db
            ArrayList<Long> unfinishedSessionIds = ChatController.getInstance().closeInactiveSessions();
            Logger.log(3, TAG, "User Auto Logged with cached credentials");
            /**
             * For Tutor
             * check if previous session is closed
             *     If closed, check for user's previous selection and set presence accordingly
             *     If not closed, set presence as Available
             */

            if(!UtterApp.isDefaultUserType) {
                // With no unfinished sessions the saved choice is restored, otherwise AVAILABLE is
                // forced. In both cases setUserPresenceStatus does nothing unless USER_LOGGED_IN
                // is true, so a deferred connect without that flag sends no presence.
                if (unfinishedSessionIds.size() == 0) {
                    setUserPresenceStatus(AvailabilityStatus.values()[Preferences.getInstance().getInt("USER_PRESENCE_STATUS", AvailabilityStatus.AVAILABLE.ordinal())]);
                    Logger.log(3, TAG, "Presence set as per as users selection");
                } else {
                    // Indexing values() by AVAILABLE's ordinal yields AVAILABLE itself.
                    setUserPresenceStatus(AvailabilityStatus.values()[AvailabilityStatus.AVAILABLE.ordinal()]);
                    Logger.log(3, TAG, "Presence set as Available since unfinished session is discarded at app restart");
                }
            }
        }
    }

    public void initNetworkStatus() {
        ConnectivityManager connMgr = (ConnectivityManager)UtterApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Reset first so an inactive or unconnected network leaves -1. lastNetworkSubtype is not
        // reset and may hold a subtype from an earlier network.
        lastNetworkType = -1;
        if (networkInfo != null) {
            Logger.log(3, TAG, "Init: ACTIVE NetworkInfo: " + networkInfo.toString());
            boolean currConnected = false;
            currConnected = networkInfo.isConnected();
            if( currConnected ) {
                lastNetworkType = networkInfo.getType();
                lastNetworkSubtype = networkInfo.getSubtype();
            }
        }

        Logger.log(3, TAG, "initNetworkStatus currNetworkType -> " + lastNetworkType);
        Logger.log(3, TAG, "initNetworkStatus currNetworkSubType -> " + lastNetworkSubtype);

        // Restarts the periodic logger; the first dump comes pollIntervalMs after connecting, 15 s
        // by default.
        handler.removeCallbacks(logTask);
        handler.postDelayed(logTask, pollIntervalMs);
    }

    /**
     * Compares the live network with the saved baseline. Connected before and now gone gives
     * DISCONNECTED. Connected now on a different type, including from -1, gives CONNECTED.
     * Connected on the same type still gives CONNECTED but logs RECONNECTED. Disconnected before
     * and now does nothing.
     */
    public void checkNetworkChange() {
        boolean tmpIsConnected = false;
        int tmpNetType = -1;
        ConnectivityManager connMgr = (ConnectivityManager)UtterApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                tmpIsConnected = true;
                // type: MOBILE or WIFI
                tmpNetType = networkInfo.getType();
            }
        }

        // -1 is the "not connected" marker kept by initNetworkStatus and by the disconnect branch
        // below.
        boolean lastIsConnected = (lastNetworkType == -1) ? false : true;

        if (lastIsConnected && (tmpIsConnected == false)) {
            Logger.log(3, TAG, "we got disconnected");

            // The event is dispatched before the log row, and the log uses the subtype of the
            // network just lost, before it is reset to -1.
            onConnectionStateChanged(ConnectionState.DISCONNECTED);

            ConnectivityLogManager.getInstance().insertLog(new ConnectivityLog(System.currentTimeMillis(), ConnectivityLog.ConnectionMedium.CONN_MEDIUM_INTERNET, lastNetworkSubtype, ConnectivityLog.ConnectionStatus.CONN_STATUS_DISCONNECTED));

            lastNetworkType = -1;
            lastNetworkSubtype = -1;
        } else if(tmpIsConnected && (tmpNetType != lastNetworkType)) {
            Logger.log(3, TAG, "we got (re)connected: " + networkInfo.toString());


            onConnectionStateChanged(ConnectionState.CONNECTED);



            // The baseline is updated before logging, so the row records the new network's
            // subtype.
            lastNetworkType = networkInfo.getType();
            lastNetworkSubtype = networkInfo.getSubtype();
            ConnectivityLogManager.getInstance().insertLog(new ConnectivityLog(System.currentTimeMillis(), ConnectivityLog.ConnectionMedium.CONN_MEDIUM_INTERNET, lastNetworkSubtype, ConnectivityLog.ConnectionStatus.CONN_STATUS_CONNECTED));

        } else if(tmpIsConnected && (tmpNetType == lastNetworkType)) {
            Logger.log(3, TAG, "we stay connected, we confirm the connectivity by re-logging");


            // Still CONNECTED for listeners; only the log row marks this as a reconnection.
            onConnectionStateChanged(ConnectionState.CONNECTED);


            ConnectivityLogManager.getInstance().insertLog(new ConnectivityLog(System.currentTimeMillis(), ConnectivityLog.ConnectionMedium.CONN_MEDIUM_INTERNET, lastNetworkSubtype, ConnectivityLog.ConnectionStatus.CONN_STATUS_RECONNECTED));

        }
    }

    public ConnectionState getCurrentConnectionState() {
        // Reads NetworkUtil on every call and never returns CONNECTING or RECONNECTED.
        return NetworkUtil.isNetworkAvailable() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    public void postSessionAck(String json) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // The caller's JSON goes out as given under code 9112.
        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_SESSION_ACK.getUrl(), json, headers, 9112, false);
    }

    public void validateSession(long sessionId) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // The id is sent as a string; the 9114 handler reports the result.
        String jsonRequest = JsonUtil.toJson(JsonUtil.createJsonObject("sessionId", sessionId + ""));

        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_SESSION_VALIDATION.getUrl(), jsonRequest, headers, 9114, false);
    }

    public void extendSession(long sessionId, long extendDurationInMs) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // Convert to minutes
        long extendDurationInMin = extendDurationInMs/(1000*60);
        String jsonRequest = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(new String[] {"sessionId","sessionExtendDuration"},new String[] {sessionId + "", extendDurationInMin + ""}));

        RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_SESSION_EXTEND.getUrl(), jsonRequest, headers, 9115, false);
    }

    public void onConnectionStateChanged(ConnectionState connectionStateChanged) {
        // The stored state comes from network availability, not from the argument. The argument
        // only picks the event: CONNECTED 36, DISCONNECTED 37, CONNECTING 74, RECONNECTED 70.
        connectionState = NetworkUtil.isNetworkAvailable() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;

        switch (connectionStateChanged) {
            case CONNECTED:
                ChatEventDispatcher.dispatchEvent(15, 36, connectionStateChanged);
                break;
            case DISCONNECTED:
                ChatEventDispatcher.dispatchEvent(15, 37, connectionStateChanged);
                break;
            case CONNECTING:
                ChatEventDispatcher.dispatchEvent(15, 74, connectionStateChanged);
                break;
            case RECONNECTED:
                ChatEventDispatcher.dispatchEvent(15, 70, connectionStateChanged);
                break;
        }
    }

    /**
     * Hands Android connectivity broadcasts to the job queue's listener. What it reports is
     * NetworkUtil.isInternetReachable, not the broadcast's contents.
     */
    private static class ConnectivityReceiver implements com.path.android.jobqueue.network.NetworkEventProvider, com.path.android.jobqueue.network.NetworkUtil {
        Context context;

        public ConnectivityReceiver(Context cxt) {
            context = cxt;
            // receive network state changes
            // Use app context
            cxt.getApplicationContext().registerReceiver(
                    new BroadcastReceiver() {
                        public void onReceive(final Context context, Intent intent) {
                            // Broadcasts that arrive before setListener is called are dropped.
                            // After that, the listener is called on a background handler, not on
                            // the broadcast thread.
                            if(listener != null) {
                                new BackgroundHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onNetworkChange(ConnectivityReceiver.this.isConnected(context));
                                    }
                                });
                            }
                        }
                    },
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            );
        }

        /**
         * Set through setListener, and read inside the anonymous receiver only when a broadcast
         * arrives.
         */
        private com.path.android.jobqueue.network.NetworkEventProvider.Listener listener;

        @Override
        public boolean isConnected(Context cxt) {
            // The context argument is ignored; reachability is checked through NetworkUtil.
            return NetworkUtil.isInternetReachable();
        }

        @Override
        public void setListener(com.path.android.jobqueue.network.NetworkEventProvider.Listener listener) {
            this.listener = listener;
        }
    }

    /**
     * Starts or stops job consumers on every network change. The decision comes from a fresh
     * reachability check rather than the hasNetwork flag, which is only logged.
     */
    private static class NetworkAwareJobManager extends com.path.android.jobqueue.JobManager {
        public NetworkAwareJobManager(com.path.android.jobqueue.config.Configuration configuration) {
            super(UtterApp.appContext, configuration);
        }

        @Override
        public void onNetworkChange(boolean hasNetwork) {
            // The base class is told about the change first, then consumers are started or
            // stopped.
            super.onNetworkChange(hasNetwork);
            if (NetworkUtil.isInternetReachable()) {
                start();
                Logger.log(3, TAG_JOB_MANAGER, "onNetworkChange : " + hasNetwork + " : starting");
            } else {
                stop();
                Logger.log(3, TAG_JOB_MANAGER, "onNetworkChange : " + hasNetwork + " : stopping");
            }
        }
    }

    /**
     * One to three consumer threads with a keep-alive of 120. Connectivity is supplied by
     * ConnectivityReceiver, so queued jobs wait while the internet is unreachable.
     */
    private static void initJobManager() {
        com.path.android.jobqueue.config.Configuration config = new com.path.android.jobqueue.config.Configuration.Builder(UtterApp.appContext)
                .customLogger(new com.path.android.jobqueue.log.CustomLogger() {
                    @Override
                    public boolean isDebugEnabled() {
                        // Returning false keeps the library's debug output off; the d callback
                        // below still forwards anything the library passes to it.
                        return false;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Logger.log(3, TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        // The throwable's message is appended directly after the formatted text,
                        // with no separator.
                        Logger.log(6, TAG, String.format(text, args) + t.getMessage());
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Logger.log(6, TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .consumerKeepAlive(120)
                .networkUtil(new ConnectivityReceiver(UtterApp.appContext))
                .build();

        jobManager = new NetworkAwareJobManager(config);
    }

    public static com.path.android.jobqueue.JobManager getJobManager() {
        // Non-null once AppConfig is initialized, because class initialization builds INSTANCE and
        // so runs initJobManager.
        return jobManager;
    }

    private Runnable logTask = new Runnable() {
        // Started by initNetworkStatus and re-posting itself every pollIntervalMs. It appends the
        // connectivity rows of the last 15 seconds with a count of disconnections; an empty window
        // writes only the current time.
        public void run() {
            // dump to a readable format, polled every pollIntervalMs
            // For checking connectivity behaviour, log last 15sec
            Calendar cal = Calendar.getInstance();
            long endTime = cal.getTimeInMillis();
            cal.add(Calendar.SECOND, -15);
            long startTime = cal.getTimeInMillis();
            ArrayList<ConnectivityLog> logs = ConnectivityLogManager.getInstance().getLogsBetween(startTime, endTime);
            String logString = "";
            int disconnectCount = 0;
            if (logs != null && !logs.isEmpty()) {
                for (ConnectivityLog log : logs) {
                    // getConnStatus is an int, so it is compared with the enum's ordinal.
                    if(log.getConnStatus() == ConnectivityLog.ConnectionStatus.CONN_STATUS_DISCONNECTED.ordinal()) {
                        disconnectCount++;
                    }
                    // One row per line, concatenated in the order getLogsBetween returns them.
                    logString += log.toString() + "\n";
                }
            } else {
                // Example: 5 March 14:07:09.123 formats as "05_03_14_07_09_123".
                logString += DateUtils.formatDate("dd_MM_HH_mm_ss_SSS", endTime);
            }
            LoggerController.appendNetworkLog(logString + " Disconnected Count : " + disconnectCount + "\n" + "\n");


            // removeCallbacks first keeps a single pending run even if initNetworkStatus has
            // posted one in between.
            handler.removeCallbacks(logTask);
            handler.postDelayed(logTask, pollIntervalMs);
        }
    };

    /**
     * Null until the storage configuration has arrived. Requests to the store go unsigned.
     */
    public AWSCredentialsProvider getCredentialsProvider() {
        // A new provider is built on every call that finds a storage configuration.
        if (AppConfigurationController.getInstance().getStorageConfig() == null) {
            return null;
        }
        return new StaticCredentialsProvider(new AnonymousAWSCredentials());
    }

    public String getBaseUrl() {
        // A BASE_URL preference takes precedence; otherwise the base_url string resource is used.
        return Preferences.getInstance().getString("BASE_URL", UtterApp.appContext.getString(R.string.base_url));
    }
}

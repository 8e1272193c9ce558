/*
 * Singleton that drives the app side of live chat. It keeps the current LiveChat, asks the server
 * to create one, and receives the reply through the event bus. It sends text and media messages
 * and moves media to and from S3, reporting each change as a media status plus a UI event. It also
 * keeps presence and an active flag in preferences. Three pieces of state are shared by these
 * paths: the liveChat field, the cached activeState, and the S3 helper's listener map. That map is
 * keyed by transfer id and is used by both uploads and downloads to find the message a transfer
 * belongs to.
 */
package com.dordavia.sling.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.LiveChatCommunicationController;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.DownloadStateListener;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.S3Utils;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.LiveChatServerConfiguration;
import com.dordavia.sling.model.LiveChatServerConfigurations;
import com.dordavia.sling.model.NewLiveChatRequest;
import com.dordavia.sling.model.Response;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.livechat.LiveChat;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ScrLiveChatConversation;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Listens on the event bus so that the reply to createLiveChat and other chat events reach
 * eventNotify. The listener's methods use the liveChat field, so a chat must be set for the calls
 * that read its id.
 */
public class LiveChatController implements EventListener {
    /**
     * Built eagerly when the class loads, so the bus registration in the constructor happens once,
     * at first use of the class.
     */
    private static final LiveChatController INSTANCE = new LiveChatController();
    public static boolean enabled = true;
    private static String logTag = "LiveChatController";
    private LiveChat liveChat;
    private MediaUploadListener uploadListener;
    private MediaDownloadListener downloadListener;
    /**
     * Holds -1 until isLiveChatActive first reads the stored flag; after that it caches 0 or 1,
     * and setLiveChatActive keeps it in step with preferences.
     */
    private int activeState = -1;

    private LiveChatController() {
        // Registers this instance on bus channels 19 and 3, each with the value 1000, before the
        // two transfer listeners are created.
        registerListeners();
        uploadListener = new MediaUploadListener();
        downloadListener = new MediaDownloadListener();
    }

    public static LiveChatController getInstance() {
        return INSTANCE;
    }

    private void registerListeners() {
        EventBus.getInstance().getChannel(19).register(this, 1000);
        EventBus.getInstance().getChannel(3).register(this, 1000);

    }

    /**
     * Sends the self user's id, full name and stored presence status along with the given id;
     * nothing is sent when no self user is stored.
     */
    public void updateUserPresence(String id) {
        UtterUser selfUser = UtterUserStore.getInstance().getSelfUser();
        if (selfUser != null) {
            LiveChatCommunicationController.getInstance()
                    .updateLearnerInfo(selfUser.getId(), selfUser.getFullName(), getPresenceStatus(), id);
        }
    }

    public boolean isFirebaseAuthorised() {
        return Preferences.getInstance().getBoolean("IS_FIREBASE_AUTHORISED", false);
    }

    /**
     * Stores the status first so that getPresenceStatus and later updateUserPresence calls report
     * it, then pushes it to the backend.
     */
    public void setPresenceStatus(int status) {
        Preferences.getInstance().putInt("LIVE_CHAT_USER_PRESENCE_STATUS", status);
        publishPresence(status);
    }

    /**
     * Only publishes the status; unlike setPresenceStatus it does not store it, so
     * getPresenceStatus keeps returning the last stored value.
     */
    public void publishPresence(int status) {
        String user = UtterUserStore.getInstance().getSelfUserName();
        LiveChatCommunicationController.getInstance().ensureDatabaseReady(
                user, true, status);
    }

    public int getPresenceStatus() {
        // Returns 3 when no status has ever been stored.
        return Preferences.getInstance().getInt("LIVE_CHAT_USER_PRESENCE_STATUS", 3);
    }

    public void sendTypingStatus(String user, boolean typingStatus) {
        // Without a current chat there is nothing to attach the typing state to, so the call is
        // dropped.
        if (liveChat != null) {
            LiveChatCommunicationController.getInstance().setTypingStatus(liveChat, user, typingStatus);
        }
    }

    public void detachChatListener() {
        LiveChatCommunicationController.getInstance().stopObservingChat();
    }

    /**
     * Stops observing before dropping the chat, so no observer keeps running against a chat this
     * controller no longer holds.
     */
    public void resetChat() {
        LiveChatController.getInstance().unsubscribeAll();
        LiveChatController.getInstance().clearLiveChat();
    }

    public void subscribeToChat() {
        // Observes whatever chat is current, which may be null if none has been set yet.
        LiveChatCommunicationController.getInstance().observeChat(liveChat);
    }

    public void unsubscribeAll() {
        LiveChatCommunicationController.getInstance().stopObservingChat();
    }

    /**
     * Opens the conversation screen and then logs an analytics event. The msgUrlSource value goes
     * only into the log, not into the intent.
     */
    public void openConversation(Context context, String topic, String botFileName, String msgUrlSource) {
        Intent intent = new Intent(context, ScrLiveChatConversation.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // an application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TITLE", topic);
        intent.putExtra("EXTRA_BOT_FILE_NAME", botFileName);
        context.startActivity(intent);

        HashMap logParams = new HashMap();
        logParams.put("Topic", topic);

        // The user details below are logged only when a self user exists; the topic and the
        // arrival source are logged in every case.
        UtterUser selfUser = UtterUserStore.getInstance().getSelfUser();
        if (selfUser != null) {
            String userName = selfUser.getFullName();
            if (StringUtils.isNotBlank(userName)) {
                logParams.put("User Full Name", userName);
            }

            String displayName = UtterUserStore.getInstance().getSelfDisplayName();
            if (StringUtils.isNotBlank(displayName)) {
                logParams.put("User Display Name", displayName);
            }

            String phoneNo = selfUser.getContactNo();
            if (StringUtils.isNotBlank(phoneNo)) {
                logParams.put("Phone number", phoneNo);
            }

            // Only the first catalogue is logged, formatted as "id - name", for example "12 -
            // Basics".
            ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();
            if (!catalogues.isEmpty()) {
                Catalogue catalogue = catalogues.get(0);
                String catalogueInfo = catalogue.getCatalogueId() + " - " + catalogue.getCatalogueName();
                logParams.put("Catalogue info", catalogueInfo);
            }

            // The two login-method checks are independent, and each adds the same login id under
            // its own key.
            boolean isFacebookLogin = LoginController.getInstance().isLoginMethod("facebook_login");
            if (isFacebookLogin) {
                logParams.put("Facebook id", LoginController.getInstance().getLoginId());
            }

            boolean isGmailLogin = LoginController.getInstance().isLoginMethod("google_login");
            if (isGmailLogin) {
                logParams.put("Google id", LoginController.getInstance().getLoginId());
            }

            String status = SubscriptionController.getInstance().isPaidUser()
                    ? "paid_subscription" : "free_subscription";
            logParams.put("Subscription Type", status);
        }

        logParams.put("Arriving from", msgUrlSource);

        FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.utterLiveChatEvent, logParams);
    }

    /**
     * Stamps the sender's user name and display name onto the message and returns the message id
     * that sendMessage gives back. A self user must exist, since its display name is read without
     * a null check.
     */
    public String postConversation(LiveChatConversation conversation) {
        conversation.setfromUser(UtterUserStore.getInstance().getSelfUserName());
        conversation.setFromUserName(UtterUserStore.getInstance().getSelfUser().getDisplayName());
        return LiveChatCommunicationController.getInstance()
                .sendMessage(conversation, liveChat);
    }

    /**
     * Posts the message first and only then uploads, because the upload is keyed to the returned
     * message id.
     */
    public void sendMediaMessage(LiveChatConversation conversation) {
        String filePath = conversation.getMediaPath();
        // The full local path is kept in filePath for reading the file. The message itself carries
        // only the name, which also becomes the remote key under the media folder.
        String name = AppStorage.getFileNameOrStem(filePath, true);
        conversation.setMediaPath(name);
        String messageId = postConversation(conversation);
        // Types 2 to 5 carry media and start an upload; any other type is only posted.
        switch (conversation.getType()) {
            case 2:
            case 3:
            case 4:
            case 5:
                uploadMedia(messageId, filePath, S3FileTransferHelper.getInstance().getMediaFolder()
                        + conversation.getMediaPath());
        }
    }

    public com.google.firebase.database.Query getChatReference() {
        // Requires a current chat, since its id is read directly.
        return LiveChatCommunicationController.getInstance()
                .getCreationTimeQuery(liveChat.getId());
    }

    /**
     * Builds the creation request for the self user and sends it as a JSON PUT. The reply is not
     * returned here; it arrives later in eventNotify under event 9186, the id passed to the
     * sender.
     */
    public void createLiveChat(LiveChatConversation conversation, boolean urgent, String subject,
                               ArrayList<String> tags, String source, String resourceID) {
        conversation.setfromUser(UtterUserStore.getInstance().getSelfUserName());
        NewLiveChatRequest request = new NewLiveChatRequest(
                UtterUserStore.getInstance().getSelfUserName(), conversation, urgent, subject, tags, source, resourceID);
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        LiveChatServerConfigurations configurations = AppConfigurationController.getInstance().getLiveChatConfig();
        // The API key and version headers are added only when a live server configuration with a
        // non-blank key exists; otherwise only Content-Type is sent.
        if (configurations != null) {
            LiveChatServerConfiguration server = configurations.getLive();
            if (server != null) {
                if (StringUtils.isNotBlank(server.getxApiKey())) {
                    headers.put("x-api-key", server.getxApiKey());
                    headers.put("x-api-version", "2");
                }
            }
        }

        String data = JsonUtil.toJson(request);
        RequestSender.sendPutRequest(ApiEndpoints.Endpoint.POST_CREATE_LIVE_CHAT.getUrl(), data, headers, 9186, true);
    }

    @Override
    public int eventNotify(int evt, Object arg) {
        int ret = 3;
        WebServiceResult result;
        switch (evt) {
            case 9186:
                result = (WebServiceResult) arg;
                // A kind other than 0 is handled the same way as a non-200 status, by dispatching
                // event 254.
                switch (result.getKind()) {
                    case 0:
                        switch (result.getStatusCode()) {
                            case HttpURLConnection.HTTP_OK:
                                // On 200 the body is parsed as the new chat and stored before the
                                // UI is told with event 253, so screens reacting to that event can
                                // read it through getLiveChat.
                                LiveChat liveChat = JsonUtil.fromJson(result.getBody().toString(), LiveChat.class);
                                LiveChatController.getInstance().setLiveChat(liveChat);
                                // Start watching the new chat after a short delay
                                new BackgroundHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LiveChatCommunicationController.getInstance().watchActivePrivateChat();
                                    }
                                }, 1500);
                                ChatEventDispatcher.dispatchEvent(8, 253, null);
                                ret = 2;
                                break;
                            // For 423 the body is parsed as an error response and its message goes
                            // to the UI with event 255.
                            case 423:
                                Response errResponse = JsonUtil.fromJson(result.getBody().toString(), Response.class);
                                String errorMessage = errResponse.getErrorMessage();
                                ChatEventDispatcher.dispatchEvent(8, 255, errorMessage);
                                ret = 2;
                                break;
                            default:
                                ChatEventDispatcher.dispatchEvent(8, 254, null);
                                ret = 2;
                                break;
                        }
                        break;
                    default:
                        ChatEventDispatcher.dispatchEvent(8, 254, null);
                        ret = 2;
                        break;
                }

                break;
            case 239:
                // Logs the text passed with the event, or a fixed text when none was passed.
                String errorMessage = "Chat fetch error";
                if (arg != null) {
                    errorMessage = (String) arg;
                }
                Logger.log(3, logTag, errorMessage);
                break;
            case 237:
                // Stores that chat registration has happened.
                Preferences.getInstance().putBoolean("IS_FIREBASE_CHAT_REGISTERED", true);
                ret = 2;
                break;
        }
        return ret;
    }

    /**
     * Returns the typing label when at least one tutor is marked true, and the default expert
     * label otherwise. For example, {a: false, b: true} gives a count of 1 and the typing label;
     * an empty or null map gives the expert label. Map values must be non-null, because each one
     * is unboxed in the comparison.
     */
    public String getTypingLabel(Context context, LiveChat liveChat) {
        HashMap<String, Boolean> typingMap = liveChat.getTypingTutors();
        String typingLabel = null;
        if (typingMap != null && !typingMap.isEmpty()) {
            int typingCount = 0;
            Set<String> keys = typingMap.keySet();
            for (String key : keys) {
                Boolean tutorTypingStatus = typingMap.get(key);
                if (tutorTypingStatus == true) {
                    typingCount++;
                }
            }
            if (typingCount > 0) {
                typingLabel = context.getString(R.string.msg_tutor_typing);
            } else {
                typingLabel = context.getString(R.string.utter_expert);
            }

        } else {
            typingLabel = context.getString(R.string.utter_expert);
        }
        return typingLabel;
    }

    public LiveChat getLiveChat() {
        return liveChat;
    }

    public void setLiveChat(LiveChat liveChat) {
        this.liveChat = liveChat;
    }

    public void clearLiveChat() {
        this.liveChat = null;
    }

    /**
     * Returns the words of str2 that also appear in str1, in str2's order and with repeats kept.
     * Both strings first lose special characters and emojis and are split on spaces. For example,
     * "a b c" and "c c d" give [c, c]. The match is exact and case-sensitive, since List.contains
     * uses equals.
     */
    public ArrayList<String> getCommonWords(String str1, String str2) {
        ArrayList<String> myArray1 = new ArrayList<String>();
        ArrayList<String> myArray2 = new ArrayList<String>();
        str1 = StringUtils.removeSpecialCharacters(str1);
        str2 = StringUtils.removeSpecialCharacters(str2);
        String uncommonString1 = StringUtils.removeEmojis(str1);
        String uncommonString2 = StringUtils.removeEmojis(str2);
        StringTokenizer st = new StringTokenizer(uncommonString1, " ");
        while (st.hasMoreTokens()) {
            myArray1.add(st.nextToken());
        }
        st = new StringTokenizer(uncommonString2, " ");
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if (myArray1.contains(temp)) {
                myArray2.add(temp);
            }
        }
        return myArray2;
    }

    /**
     * Scans every entry in the shared listener map, uploads and downloads alike, and returns early
     * if any entry already belongs to this message id. This stops a second transfer starting for
     * the same message.
     */
    public void uploadMedia(String messageId, String itemPath, String resource) {
        HashMap<Integer, DownloadStateListener> listenerHashMap = S3FileTransferHelper.getInstance().getDownloadListeners();
        Set<Integer> keys = listenerHashMap.keySet();
        for (int key : keys) {
            DownloadStateListener dls = listenerHashMap.get(key);
            String valMessageId = dls.getMessageId();
            if (valMessageId.equals(messageId)) {
                Logger.log(8, logTag, "Upload already in progress");
                return;
            }
        }

        // A returned id of -1 means no transfer was started, so nothing is recorded. A real id is
        // recorded with the message and chat so that the upload listener can map its callbacks
        // back to the message. A current chat is required.
        int mediaTransferId = S3FileTransferHelper.getInstance().uploadFile(itemPath, resource, uploadListener, null);
        if (mediaTransferId != -1) {
            S3FileTransferHelper.getInstance().getDownloadListeners().put(mediaTransferId, new DownloadStateListener(messageId, liveChat.getId()));
        }
    }

    /**
     * Uses the same duplicate check as uploadMedia, on the same shared map.
     */
    public void downloadMedia(String messageId, String resource, String itemPath) {
        HashMap<Integer, DownloadStateListener> listenerHashMap = S3FileTransferHelper.getInstance().getDownloadListeners();
        Set<Integer> keys = listenerHashMap.keySet();
        for (int key : keys) {
            DownloadStateListener dls = listenerHashMap.get(key);
            String valMessageId = dls.getMessageId();
            if (valMessageId.equals(messageId)) {
                Logger.log(8, logTag, "Download already in progress");
                return;
            }
        }
        int mediaTransferId = S3FileTransferHelper.getInstance().downloadFile(resource, itemPath, downloadListener);
        if (mediaTransferId != -1) {
            // The local path is stored too, alongside the message and chat ids.
            listenerHashMap.put(mediaTransferId, new DownloadStateListener(messageId, liveChat.getId(), itemPath));
        }
    }

    /**
     * Decides whether a message's media needs an upload or a download. With no network it
     * dispatches event 68 and stops.
     */
    public void syncMedia(LiveChatConversation liveChatConversation) {
        String messageId = liveChatConversation.getId();
        if (!NetworkUtil.isNetworkAvailable()) {
            ChatEventDispatcher.dispatchEvent(8, 68, null);
            return;
        }

        String fileNameToTransfer = liveChatConversation.getMediaPath();

        AppStorage.MessageFolder messageFolder;
        // Own messages resolve under the sent folder and others under the received folder, using
        // the media type derived from the message type.
        if (liveChatConversation.isMine()) {
            messageFolder = AppStorage.MessageFolder.SENT;
        } else {
            messageFolder = AppStorage.MessageFolder.RECEIVED;
        }

        String itemPath = AppStorage.resolveMediaFile(messageFolder, LiveChatController.getInstance().getMediaType(liveChatConversation.getType()), fileNameToTransfer);
        File file = new File(itemPath);
        // A local file with media status 1 is uploaded. A missing file with status 3 is downloaded
        // to the resolved path. Every other combination does nothing.
        if (file.exists()) {
            if (liveChatConversation.getMediaStatus() == 1) {
                uploadMedia(messageId, itemPath, S3FileTransferHelper.getInstance().getMediaFolder()
                        + AppStorage.getFileName(liveChatConversation.getMediaPath()));
            }
        } else {
            if (liveChatConversation.getMediaStatus() == 3) {
                downloadMedia(messageId, S3FileTransferHelper.getInstance().getMediaFolder()
                        + fileNameToTransfer, itemPath);
            }
        }
    }

    /**
     * Called with true by the upload listener while a transfer is in progress; that sets media
     * status 2 and refreshes the message with event 26. The download listener passes false, which
     * does nothing.
     */
    private void onUploadComplete(boolean readMedia, String messageId, String id) {
        if (readMedia) {
            LiveChatCommunicationController.getInstance().updateMediaStatus(id, messageId, 2, null);
            ChatEventDispatcher.dispatchEvent(8, 26, messageId);
        }
    }

    /**
     * Marks the media as status 3 and saves the uploaded file name as its resource, then refreshes
     * the message.
     */
    private void onUploadFinished(String messageId, String id, String resource) {
        LiveChatCommunicationController.getInstance().updateMediaStatus(id, messageId, 3, resource);
        ChatEventDispatcher.dispatchEvent(8, 26, messageId);
    }

    private void showMessage(String messageId) {
        ChatEventDispatcher.dispatchEvent(8, 26, messageId);
    }

    /**
     * With true, the status goes back to 1, the status syncMedia uploads from. With false, the
     * status is left as it is. Either way the message is refreshed with event 26.
     */
    private void onDownloadDone(boolean download, String messageId, String id) {
        if (download) {
            LiveChatCommunicationController.getInstance().updateMediaStatus(id, messageId, 1, null);
        }
        ChatEventDispatcher.dispatchEvent(8, 26, messageId);
    }


    /**
     * Maps 2 to AUDIO, 3 to IMAGE and 4 to VIDEO. Any other value, including 5, falls back to
     * IMAGE.
     */
    public AppStorage.MediaType getMediaType(int type) {
        AppStorage.MediaType mediaType = AppStorage.MediaType.IMAGE;
        switch (type) {
            case 2:
                mediaType = AppStorage.MediaType.AUDIO;
                break;
            case 3:
                mediaType = AppStorage.MediaType.IMAGE;
                break;
            case 4:
                mediaType = AppStorage.MediaType.VIDEO;
                break;
        }
        return mediaType;
    }
    /**
     * The delta is in milliseconds. Only a delta from -10 to 0 gives the just-now label; for
     * example, 500 ms ago gives the time format. Anything up to 86,400,000 ms (24 hours),
     * including timestamps more than 10 ms in the future, shows the time, such as "3:05 PM". Older
     * timestamps show the date.
     */
    public String formatTimestamp(Context context, long timestamp) {
        long delta = System.currentTimeMillis() - timestamp;
        String timestampText;

        if (delta >= -10 && delta < 1) {
            timestampText = context.getString(R.string.lbl_just_now);
        } else if (delta <= 86400000L) {
            timestampText = DateUtils.formatDate("h:mm aa", timestamp);
        } else {
            timestampText = DateUtils.formatDate("MMM dd, yyyy", timestamp);
        }

        return timestampText;
    }

    /**
     * True when the stored active flag is on; otherwise the user preference decides.
     */
    public boolean isChatAvailable() {
        if (isLiveChatActive()) {
            return true;
        }
        return UserPrefsController.getInstance().isUtterLiveChatEnabled();
    }

    /**
     * True if chat is active. If it is not active but the user preference enables chat, the result
     * is false. Only when neither holds does the analytics enabled flag decide.
     */
    public boolean canUseLiveChat() {
        if (isLiveChatActive()) {
            return true;
        }
        if (isChatAvailable()) {
            return false;
        }
        return Analytics.getInstance().isEnabled();
    }

    /**
     * Reads preferences once and then answers from activeState; a missing stored value counts as
     * 0, meaning not active.
     */
    public boolean isLiveChatActive() {
        if (activeState == -1) {
            activeState = Preferences.getInstance().getInt("IS_LIVE_CHAT_ACTIVE", 0);
        }

        return activeState == 1;
    }

    /**
     * Updates the cache and preferences together so that isLiveChatActive never reads an old
     * value. Turning it off also stops watching the active private chat, and event 220 is sent in
     * both cases.
     */
    public void setLiveChatActive(boolean status) {
        activeState = status ? 1 : 0;
        Preferences.getInstance().putInt("IS_LIVE_CHAT_ACTIVE", activeState);
        if (!status) {
            LiveChatCommunicationController.getInstance().unwatchActivePrivateChat();
        }
        ChatEventDispatcher.dispatchEvent(8, 220, null);
    }

    /**
     * Handles upload callbacks by finding the message through the shared listener map. Callbacks
     * for ids not in the map are ignored.
     */
    class MediaUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            S3FileTransferHelper transferHelper = S3FileTransferHelper.getInstance();

            switch (state) {
                case IN_PROGRESS:
                    DownloadStateListener dsListener = transferHelper.getDownloadListeners().get(id);
                    if (dsListener != null) {
                        String messageId = dsListener.getMessageId();
                        Logger.log(3, logTag, "S3MediaUploadListener:onStateChanged : " + state.toString() + " messageId" + " " + messageId);
                        // Each in-progress callback passes true, which sets media status 2 and
                        // refreshes the message.
                        LiveChatController.getInstance().onUploadComplete(true, messageId, dsListener.getChatId());
                    }
                    break;
                case COMPLETED:
                    dsListener = transferHelper.getDownloadListeners().get(id);
                    if (dsListener != null) {
                        String messageId = dsListener.getMessageId();
                        // The resource name saved with the message is the file name of the
                        // transfer's local path.
                        TransferObserver transferObserver = S3Utils.getTransferObserver(id);
                        String path = transferObserver.getAbsoluteFilePath();
                        File file = new File(path);
                        String name = file.getName();
                        Logger.log(3, logTag, "S3MediaUploadListener:onStateChanged : " + state.toString() + " messageId" + " " + messageId + "resource" + " " + name);
                        LiveChatController.getInstance().onUploadFinished(messageId, dsListener.getChatId(), name);
                        // The map entry is removed 2 seconds later, not at once, so uploadMedia
                        // still treats the message as in progress during that window. new
                        // Handler() needs a Looper on the callback thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                transferHelper.getDownloadListeners().remove(id);
                            }
                        }, 2000);
                    }

                    break;
                case CANCELED:
                // Cancelled and failed uploads pass true, putting the status back to 1 so that
                // syncMedia can start the upload again later; the map entry is left in place here.
                case FAILED:
                    dsListener = transferHelper.getDownloadListeners().get(id);
                    if (dsListener != null) {
                        String messageId = dsListener.getMessageId();
                        Logger.log(3, logTag, "S3MediaUploadListener:onStateChanged : " + state.toString() + " messageId" + " " + messageId);
                        LiveChatController.getInstance().onDownloadDone(true, messageId, dsListener.getChatId());
                    }
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            // Handled the same way as a failed state: status back to 1 and a message refresh.
            DownloadStateListener dsListener = S3FileTransferHelper.getInstance().getDownloadListeners().get(id);
            if (dsListener != null) {
                String messageId = dsListener.getMessageId();
                Logger.log(3, logTag, "S3MediaUploadListener:onError messageId" + " " + messageId);
                LiveChatController.getInstance().onDownloadDone(true, messageId, dsListener.getChatId());
            }
        }
    }

    /**
     * Handles download callbacks through the same shared map as uploads.
     */
    class MediaDownloadListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            S3FileTransferHelper transferHelper = S3FileTransferHelper.getInstance();

            DownloadStateListener dsListener;
            switch (state) {
                case IN_PROGRESS:
                    dsListener = transferHelper.getDownloadListeners().get(id);
                    if (dsListener != null) {
                        String messageId = dsListener.getMessageId();
                        Logger.log(3, logTag, "S3MediaDownloadListener:onStateChanged : " + state.toString() + " messageId" + " " + messageId);
                        // Passing false means an in-progress download only logs; no status change
                        // or UI event follows.
                        LiveChatController.getInstance().onUploadComplete(false, messageId, dsListener.getChatId());
                    }
                    break;
                case COMPLETED:
                    dsListener = transferHelper.getDownloadListeners().get(id);
                    if (dsListener != null) {
                        String messageId = dsListener.getMessageId();
                        Logger.log(3, logTag, "S3MediaDownloadListener:onStateChanged : " + state.toString() + " messageId" + " " + messageId);
                        // Refreshes the message and removes the entry at once, so a later download
                        // for the same message is not blocked.
                        LiveChatController.getInstance().showMessage(messageId);
                        transferHelper.getDownloadListeners().remove(id);
                    }

                    break;
                case CANCELED:
                case FAILED:
                    dsListener = transferHelper.getDownloadListeners().get(id);
                    if (dsListener != null) {
                        String messageId = dsListener.getMessageId();
                        Logger.log(3, logTag, "S3MediaDownloadListener:onStateChanged : " + state.toString() + " messageId" + " " + messageId);
                        // Passing false leaves the stored media status unchanged and only
                        // refreshes the message; the map entry is not removed here.
                        LiveChatController.getInstance().onDownloadDone(false, messageId, dsListener.getChatId());
                    }
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            DownloadStateListener dsListener = S3FileTransferHelper.getInstance().getDownloadListeners().get(id);
            if (dsListener != null) {
                String messageId = dsListener.getMessageId();
                // The failing transfer's local path is read only for the log line.
                TransferObserver observer = S3Utils.getTransferObserver(id);
                String resourceKey = observer.getAbsoluteFilePath();
                Logger.log(3, logTag, "S3MediaDownloadListener:onError media id " + messageId + "resource " + resourceKey);
                LiveChatController.getInstance().onDownloadDone(false, messageId, dsListener.getChatId());
            }
        }

    }
}

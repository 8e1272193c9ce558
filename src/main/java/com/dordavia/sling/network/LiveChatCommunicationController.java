/*
 * Connects the app to two Firebase projects, live and archive, each with a Realtime Database and a
 * Firestore, and carries the learner's live chat traffic over them. start() builds both backends
 * from the live chat server configuration and signs each in anonymously, then after a delay starts
 * watching the learner's activePrivateChat node. Learner records sit under learner/<name> and
 * messages under messages/<chatId> in the Realtime Database, while chat documents sit under
 * privateChats/<chatId> in Firestore. Several public methods only ask the configuration controller
 * to observe the live chat config while the live database reference is null. Outcomes go out
 * through ChatEventDispatcher with first argument 19, and premium changes come in through the
 * event bus.
 */
package com.dordavia.sling.network;

import android.os.Handler;
import android.util.Log;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.LiveChatServerConfiguration;
import com.dordavia.sling.model.LiveChatServerConfigurations;
import com.dordavia.sling.model.livechat.LiveChat;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveChatCommunicationController implements EventListener {
    private static String TAG = "LiveChatCommunicationController";

    /**
     * Created eagerly when the class loads, so the constructor, and with it the event bus
     * registration, runs once per process.
     */
    private static final LiveChatCommunicationController INSTANCE = new LiveChatCommunicationController();
    /**
     * Root reference of the live project's Realtime Database; it stays null until initLiveBackend
     * gets an app, and several methods use that null as the signal to request the configuration.
     */
    private DatabaseReference liveDatabase;
    /**
     * Root reference of the archive project's Realtime Database, set by initArchiveBackend.
     */
    private DatabaseReference archiveDatabase;
    /**
     * Firestore of the live project, holding the privateChats documents that this class reads,
     * merges and observes.
     */
    private FirebaseFirestore liveFirestore;
    /**
     * Firestore of the archive project, used only when loadPrivateChat is asked to read from the
     * archive.
     */
    private FirebaseFirestore archiveFirestore;
    /**
     * Listener on learner/<self>/activePrivateChat; non-null means it is registered, which keeps
     * watchActivePrivateChat from adding a second one and lets unwatchActivePrivateChat remove it.
     */
    private ValueEventListener activeChatListener;
    /**
     * Registration of the Firestore snapshot listener that observeChat attaches to a single chat
     * document.
     */
    private ListenerRegistration chatListenerRegistration;

    public static LiveChatCommunicationController getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to reach the controller.
     */
    private LiveChatCommunicationController() {
        registerForEvents();
    }

    /**
     * Sets up the live backend before the archive one; either is skipped if its configuration is
     * missing or its app is already registered.
     */
    public void start() {
        initLiveBackend();
        initArchiveBackend();

        // The Handler uses the calling thread's Looper, so start must run on a thread that has
        // one. The 2000 delay only defers the watch; if the live reference is still null by then,
        // watchActivePrivateChat does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveChatCommunicationController.getInstance().watchActivePrivateChat();
            }
        }, 2000);
    }

    /**
     * Returns null in three cases: no live chat configuration, no entry for the requested side, or
     * an app already registered under that project id. For example, a second call to start finds
     * both apps by name, gets null for each, and leaves the existing references untouched.
     */
    public static FirebaseApp initFirebaseApp(boolean issLiveDB) {
        FirebaseApp firebaseApp = null;
        LiveChatServerConfigurations liveChatServerConfigurations = AppConfigurationController.getInstance().getLiveChatConfig();

        if (liveChatServerConfigurations != null) {

            LiveChatServerConfiguration config;
            if (issLiveDB) {
                config = liveChatServerConfigurations.getLive();
            } else {
                config = liveChatServerConfigurations.getArchive();
            }

            if (config != null) {
                // The app is registered under its project id as name, so this scan finds apps
                // created by earlier calls.
                List<FirebaseApp> firebaseApps = FirebaseApp.getApps(UtterApp.appContext);

                // An app already registered for this project is not initialized again.
                for (FirebaseApp app : firebaseApps) {
                    if (app.getName().equals(config.getProjectId())) {
                        return firebaseApp;
                    }
                }

                // Builds options from the configured API key, app id, database URL and project id;
                // these must belong to the same project.
                FirebaseOptions firebaseOptions = new FirebaseOptions.Builder().setApiKey(config.getApiKey())
                        .setApplicationId(config.getAppId())
                        .setDatabaseUrl(config.getDbUrl())
                        .setProjectId(config.getProjectId()).build();

                // Passing the project id as the app name is what the scan above matches against.
                firebaseApp = FirebaseApp.initializeApp(UtterApp.appContext, firebaseOptions, firebaseOptions.getProjectId());
                // Offline persistence must be switched on before any other use of this database
                // instance, which is why it happens straight after the app is created.
                FirebaseDatabase.getInstance(firebaseApp).setPersistenceEnabled(true);
            }
        }

        return firebaseApp;
    }

    /**
     * Subscribes this instance to notifier 18 with the value 1000; eventNotify then receives its
     * event codes.
     */
    private void registerForEvents() {
        EventBus eventBus = EventBus.getInstance();
        eventBus.getNotifier(18).register(this, 1000);
    }

    /**
     * Sets both the live Realtime Database and Firestore references from the same app before
     * signing in, so the references exist even if sign-in later fails.
     */
    private void initLiveBackend() {
        FirebaseApp firebaseApp = initFirebaseApp(true);

        if (firebaseApp != null) {
            liveDatabase = FirebaseDatabase.getInstance(firebaseApp).getReference();
            liveFirestore = FirebaseFirestore.getInstance(firebaseApp);

            signInFirebase(firebaseApp);
        }
    }

    /**
     * Mirrors initLiveBackend for the archive project.
     */
    private void initArchiveBackend() {
        FirebaseApp firebaseApp = initFirebaseApp(false);

        if (firebaseApp != null) {
            archiveDatabase = FirebaseDatabase.getInstance(firebaseApp).getReference();
            archiveFirestore = FirebaseFirestore.getInstance(firebaseApp);
            signInFirebase(firebaseApp);
        }
    }

    /**
     * Signs in anonymously on the given app; the result of the last call to finish overwrites
     * IS_FIREBASE_AUTHORISED, so with two apps the flag reflects whichever completed last.
     */
    private void signInFirebase(FirebaseApp firebaseApp) {
        FirebaseAuth.getInstance(firebaseApp).signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                Preferences.getInstance().putBoolean("IS_FIREBASE_AUTHORISED", task.isSuccessful());
            }
        });
    }

    /**
     * With no live reference it only requests the configuration and writes nothing, so callers may
     * need to call again after the config arrives.
     */
    public void updateLearnerInfo(String learnerName, String fullname, int appVersion, String fcmId) {
        if (liveDatabase == null) {
            AppConfigurationController.getInstance().observeLiveChatConfig();
        } else {
            Logger.log(Log.DEBUG, TAG, "Updated learner info");

            // updateChildren changes only these keys of learner/<name>, leaving siblings such as
            // activePrivateChat and ntu in place.
            Map<String, Object> map = new HashMap<>();
            map.put("fullName", fullname);
            map.put("appVerCode", 6);
            map.put("fcmId", fcmId);

            liveDatabase.child("learner")
                    .child(learnerName)
                    .updateChildren(map)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.log(Log.DEBUG, TAG, "Updated learner info : " + task.isSuccessful());
                            // Stores whether the learner record write succeeded.
                            Preferences.getInstance().putBoolean("IS_FIREBASE_CHAT_REGISTERED", task.isSuccessful());
                        }
                    });
        }
    }

    /**
     * Only requests the live chat configuration when the live reference is null; otherwise it has
     * no effect.
     */
    public void ensureDatabaseReady(final String userName, final boolean forLiveDB, final int fromEvent) {
        if (liveDatabase == null) {
            AppConfigurationController.getInstance().observeLiveChatConfig();
        }
    }

    /**
     * Writes nothing for a null chat or any status other than 1.
     */
    public void setTypingStatus(LiveChat chat, String learner, boolean state) {
        // Status 1: chat is active
        if (chat != null && chat.getStatus() == 1) {
            HashMap<String, Boolean> typingLearners = new HashMap<>();
            typingLearners.put(learner, state);

            HashMap<String, Object> data = new HashMap<>();
            data.put("typingLearners", typingLearners);

            // With a merge write the nested typingLearners map is merged, so only this learner's
            // entry changes and other learners' typing flags remain.
            liveFirestore.collection("privateChats")
                    .document(chat.getId())
                    .set(data, SetOptions.merge());
        }
    }

    /**
     * Attaches at most one persistent listener, and only when a self user name exists and the live
     * reference is set.
     */
    public void watchActivePrivateChat() {
        final String userName = UtterUserStore.getInstance().getSelfUserName();

        if (!StringUtils.isNullOrEmpty(userName) && liveDatabase != null && activeChatListener == null) {
            activeChatListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing or null node means the learner has no active private chat.
                    boolean hasActiveConversation = dataSnapshot != null && dataSnapshot.exists();
                    LiveChatController.getInstance().setLiveChatActive(hasActiveConversation);

                    // When no chat is active, reads the learner's ntu node once and, if present,
                    // syncs the live session count and then deletes the node, so the sync runs
                    // once per ntu value.
                    if (!hasActiveConversation) {
                        liveDatabase.child("learner")
                                .child(userName)
                                .child("ntu")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot != null && dataSnapshot.exists()) {
                                            SubscriptionController.getInstance().syncLiveSessionCount();
                                            liveDatabase.child("learner")
                                                    .child(userName)
                                                    .child("ntu")
                                                    .removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled listener, such as a denied read, is treated as no active chat.
                    LiveChatController.getInstance().setLiveChatActive(false);
                }
            };

            // addValueEventListener fires with the current value first and then on every change.
            liveDatabase.child("learner")
                    .child(userName)
                    .child("activePrivateChat")
                    .addValueEventListener(activeChatListener);
        }
    }

    /**
     * Removes the listener only when one was registered and a user name is known.
     */
    public void unwatchActivePrivateChat() {
        if (liveDatabase == null) {
            AppConfigurationController.getInstance().observeLiveChatConfig();
        } else {
            String userName = UtterUserStore.getInstance().getSelfUserName();

            if (!StringUtils.isNullOrEmpty(userName) && (activeChatListener != null || liveDatabase == null)) {

                liveDatabase.child("learner")
                        .child(userName)
                        .child("activePrivateChat")
                        .removeEventListener(activeChatListener);

                // Cleared so a later watchActivePrivateChat call can register a fresh listener.
                activeChatListener = null;
            }
        }
    }

    /**
     * Reads the active chat id once; a found id is loaded from the live Firestore, and no id
     * dispatches 238 with null.
     */
    public void fetchActiveChat() {
        if (liveDatabase == null) {
            AppConfigurationController.getInstance().observeLiveChatConfig();
        } else {
            Logger.log(Log.DEBUG, TAG, "Get active chat");
            // keepSynced keeps the whole learner/<self> subtree synced locally, so later reads of
            // it can be served from the cache.
            liveDatabase.child("learner")
                    .child(UtterUserStore.getInstance().getSelfUserName())
                    .keepSynced(true);

            liveDatabase.child("learner")
                    .child(UtterUserStore.getInstance().getSelfUserName())
                    .child("activePrivateChat")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The node is expected to hold the chat id as a plain string; the cast
                            // fails on any other type.
                            if (dataSnapshot.exists()) {
                                String chatUid = (String) dataSnapshot.getValue();
                                loadPrivateChat(false, chatUid);
                            } else {
                                ChatEventDispatcher.dispatchEvent(19, 238, null);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // fail silently
                        }
                    });
        }
    }

    /**
     * Reads privateChats/<uid> once and reports the result as 238 with the chat, 238 with null, or
     * 239 with the error message.
     */
    public void loadPrivateChat(boolean fromArchive, final String uid) {
        // Only the Firestore is chosen by the flag; the cleanup below always writes to the live
        // Realtime Database.
        FirebaseFirestore db = fromArchive ? archiveFirestore : liveFirestore;

        db.collection("privateChats").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // toObject returns null when the document does not exist, which routes to the
                    // cleanup branch.
                    LiveChat chat = task.getResult().toObject(LiveChat.class);

                    if (chat != null) {
                        chat.setId(uid);

                        ChatEventDispatcher.dispatchEvent(19, 238, chat);
                    } else {
                        // Remove active conversation data.
                        liveDatabase.child("learner")
                                .child(UtterUserStore.getInstance().getSelfUserName())
                                .child("activePrivateChat")
                                .setValue((Object) null); //Null value means delete.

                        // Dispatched after the cleanup write is issued, not after it completes.
                        ChatEventDispatcher.dispatchEvent(19, 238, null);
                    }
                } else {
                    // Failure sends the exception message, not a chat.
                    ChatEventDispatcher.dispatchEvent(19, 239, task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Reads the learner's activePrivateChat id once and sets premium on that chat document; with
     * no active chat nothing is written.
     */
    public void setPremiumStatus(final boolean isPremium) {
        if (liveDatabase == null) {
            AppConfigurationController.getInstance().observeLiveChatConfig();
        } else {
            liveDatabase.child("learner")
                    .child(UtterUserStore.getInstance().getSelfUserName())
                    .child("activePrivateChat")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot != null && dataSnapshot.exists()) {
                                String chatUid = (String) dataSnapshot.getValue();

                                // update, unlike set, needs the document to exist; its outcome is
                                // not observed.
                                liveFirestore.collection("privateChats")
                                        .document(chatUid)
                                        .update("premium", Boolean.valueOf(isPremium));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            //Fail Silently
                        }
                    });
        }
    }

    /**
     * Orders the chat's messages by their creationTS child; the live reference must be set before
     * this is called.
     */
    public Query getCreationTimeQuery(String chatId) {
        return liveDatabase.child("messages").child(chatId).orderByChild("creationTS");
    }

    /**
     * Returns the new message id at once, before the write completes; a failed message write
     * triggers no follow-up.
     */
    public String sendMessage(LiveChatConversation conversation, final LiveChat chat) {
        final String chatId = chat.getId();
        // push generates the key on the client, so the id exists without a server round trip.
        String messageId = liveDatabase.child("messages").child(chatId).push().getKey();

        liveDatabase.child("messages").child(chatId).child(messageId)
                .setValue(conversation)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            HashMap<String, Object> updateBundle = new HashMap<>();

                            // Runs only after the message write succeeds; it writes with merge so
                            // existing chat fields are kept, and any exception dispatches 250.
                            liveFirestore.collection("privateChats")
                                    .document(chat.getId())
                                    .set(updateBundle, SetOptions.merge())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if(task.getException() != null) {
                                                ChatEventDispatcher.dispatchEvent(19, 250, null);
                                            }
                                        }
                                    });
                        }
                    }
                });

        return messageId;
    }

    /**
     * Overwrites the whole message node at the id carried by the conversation itself.
     */
    public void updateMessage(LiveChatConversation conversation, LiveChat liveChat) {
        String messageId = conversation.getId();

        liveDatabase.child("messages").child(liveChat.getId()).child(messageId)
                .setValue(conversation)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {

                        }
                    }
                });
    }

    /**
     * Always writes mediaStatus; mediaPath is added only for status 3 with a non-blank path. For
     * example, status 3 with a path writes both keys, while status 2 writes only mediaStatus.
     */
    public void updateMediaStatus(String chatId, String messageId, int status, String localPath) {
        Map<String, Object> data = new HashMap<>();
        data.put("mediaStatus", status);

        // Status 3: media received, store its local path
        if (status == 3 && StringUtils.isNotBlank(localPath)) {
            data.put("mediaPath", localPath);
        }

        // updateChildren leaves the message's other fields untouched.
        liveDatabase.child("messages").child(chatId).child(messageId).updateChildren(data);
    }

    /**
     * Replaces any earlier chat observer before attaching one to this chat's document.
     */
    public void observeChat(final LiveChat liveChat) {
        final String chatId = liveChat.getId();

        if(chatListenerRegistration != null) {
            stopObservingChat();
        }

        chatListenerRegistration = liveFirestore.collection("privateChats").document(chatId).addSnapshotListener(
                new com.google.firebase.firestore.EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {

                // Events carrying an error or no snapshot are ignored.
                if (error == null && value != null) {
                    if (value.exists()) {

                        // The document id is set by hand after mapping, as in loadPrivateChat.
                        LiveChat updatedChat = value.toObject(LiveChat.class);
                        updatedChat.setId(chatId);

                        // Notify only when the chat status has changed
                        if(LiveChatController.getInstance().getLiveChat().getStatus() != updatedChat.getStatus()) {
                            // Status 1 dispatches 248, 2 dispatches 249 and 3 dispatches 250;
                            // other values dispatch nothing here.
                            switch (updatedChat.getStatus()) {
                                case 1: {
                                    ChatEventDispatcher.dispatchEvent(19, 248, null);
                                }
                                break;
                                case 2: {
                                    ChatEventDispatcher.dispatchEvent(19, 249, null);
                                }
                                break;
                                case 3: {
                                    ChatEventDispatcher.dispatchEvent(19, 250, null);
                                }
                                break;
                            }
                        }

                        // The stored chat is replaced on every snapshot, so the next snapshot
                        // compares its status against this one.
                        LiveChatController.getInstance().setLiveChat(updatedChat);
                        // Sent for every snapshot, status change or not.
                        ChatEventDispatcher.dispatchEvent(19, 251, updatedChat);
                    } else {

                        // A deleted chat document dispatches the same code as status 2.
                        ChatEventDispatcher.dispatchEvent(19, 249, null);
                    }
                }
            }
        });
    }

    /**
     * Removes the Firestore snapshot listener if observeChat has registered one.
     */
    public void stopObservingChat() {
        if(chatListenerRegistration != null) {
            chatListenerRegistration.remove();
        }
    }

    /**
     * Event 229 sets premium true and 230 sets it false on the active chat; every code, handled or
     * not, returns 3.
     */
    @Override
    public int eventNotify(int eventCode, Object eventData) {
        switch (eventCode) {
            case 229:
                setPremiumStatus(true);
                break;
            case 230:
                setPremiumStatus(false);
                break;
        }

        return 3;
    }
}

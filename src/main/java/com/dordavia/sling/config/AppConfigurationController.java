/*
 * Keeps app settings in sync with a Firebase Realtime Database tree whose root is the app's
 * version code, under its "production" node. Each observe method signs in if needed and points a
 * ValueEventListener at one child node. It registers the listener only when the matching field is
 * null, so repeated calls add no duplicates, and onCancelled detaches the listener and nulls the
 * field so a later observe call can attach again. Base URL and upgrade data are written to
 * Preferences, while live chat and storage settings are held in fields whose setters start the
 * services that depend on them. Storage settings come from the current group's node, falling back
 * to a shared default node while the group node holds no value.
 */
package com.dordavia.sling.config;

import com.common.framework.logging.Logger;

import android.util.Log;

import com.dordavia.sling.network.LiveChatCommunicationController;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.FirebaseAuthHelper;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.LiveChatServerConfigurations;
import com.dordavia.sling.model.UtterStorageConfiguration;

public class AppConfigurationController {

    /**
     * Shared by all listeners through getProductionRef; assigned once, when the eager singleton
     * below is constructed.
     */
    private static com.google.firebase.database.FirebaseDatabase database;
    /**
     * Created during class initialization, so the constructor runs before any code can take a
     * reference from the database. That lets setPersistenceEnabled run first, as Firebase requires
     * it before the instance is otherwise used.
     */
    private static AppConfigurationController instance = new AppConfigurationController();

    /**
     * Each listener field doubles as the "already observing" flag for its path: non-null means a
     * listener is attached, and onCancelled resets it to null.
     */
    private BaseUrlListener baseUrlListener;
    private AppUpgradeListener appUpgradeListener;
    private LiveChatListener liveChatListener;
    private GroupStorageListener groupStorageListener;
    private DefaultStorageListener defaultStorageListener;
    /**
     * Filled only by setLiveChatConfig, so it stays null until the first snapshot arrives.
     */
    private LiveChatServerConfigurations liveChatConfig;
    private UtterStorageConfiguration storageConfig;

    private AppConfigurationController() {
        database = com.google.firebase.database.FirebaseDatabase.getInstance("https://YOUR_FIREBASE_PROJECT.firebaseio.com/");
        // Caches synced data on disk, so values from earlier sessions can be delivered while
        // offline.
        database.setPersistenceEnabled(true);
    }

    public static AppConfigurationController getInstance() {
        return instance;
    }

    private com.google.firebase.database.DatabaseReference getProductionRef() {
        // Every path begins with the version code, so each build reads its own subtree; e.g.
        // version code 57 reads the base URL from 57/production/baseUrl.
        return database.getReference().child(String.valueOf(AppLinks.getVersionCode())).child("production");
    }

    public void observeBaseUrl() {
        FirebaseAuthHelper.authenticateIfNeeded();
        com.google.firebase.database.DatabaseReference ref = getProductionRef().child("baseUrl");
        // keepSynced keeps this path's local copy current even while no listener is attached.
        ref.keepSynced(true);
        if (baseUrlListener == null) {
            baseUrlListener = new BaseUrlListener();
            // A value listener fires once with the current data and again on every change, so the
            // preference is refreshed for the life of the process.
            ref.addValueEventListener(baseUrlListener);
        }
    }

    private class BaseUrlListener implements com.google.firebase.database.ValueEventListener {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            String baseUrl = dataSnapshot.getValue(String.class);
            // A missing or blank value leaves the stored BASE_URL untouched instead of overwriting
            // it with nothing.
            if (StringUtils.isNotBlank(baseUrl)) {
                Preferences.getInstance().putString("BASE_URL", baseUrl);
            }
            Logger.log(Log.DEBUG, "AppConfigurationController", "syncBaseUrl : " + baseUrl);
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Logger.log(6, "AppConfigurationController", "syncBaseUrl : Error " + databaseError.getMessage());
            if (baseUrlListener != null) {
                // A new reference to the same path is enough to detach the listener; clearing the
                // field lets observeBaseUrl attach a fresh one later.
                getProductionRef().child("baseUrl").removeEventListener(baseUrlListener);
                baseUrlListener = null;
            }
        }
    }

    public void observeAppUpgrade() {
        FirebaseAuthHelper.authenticateIfNeeded();
        com.google.firebase.database.DatabaseReference ref = getProductionRef().child("appUpgrade");
        ref.keepSynced(true);
        if (appUpgradeListener == null) {
            appUpgradeListener = new AppUpgradeListener();
            ref.addValueEventListener(appUpgradeListener);
        }
    }

    private class AppUpgradeListener implements com.google.firebase.database.ValueEventListener {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            // The whole node, whatever its shape, is stored as JSON text; when the node is
            // missing, getValue() gives null and that null is passed to JsonUtil.toJson as is.
            String serializeObject = JsonUtil.toJson(dataSnapshot.getValue());
            Preferences.getInstance().putString("KEY_APP_UPGRADE_RESPONSE", serializeObject);
            Logger.log(3, "AppConfigurationController", "syncAppUpgradeInfo : " + serializeObject);
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Logger.log(6, "AppConfigurationController", "syncAppUpgradeInfo : Error " + databaseError.getMessage());
            if (appUpgradeListener != null) {
                getProductionRef().child("appUpgrade").removeEventListener(appUpgradeListener);
                appUpgradeListener = null;
            }
        }
    }

    /**
     * Returns null on the first call: the lookup only starts the observer, and the value arrives
     * later on the listener callback, so callers must handle null until then.
     */
    public LiveChatServerConfigurations getLiveChatConfig() {
        if (liveChatConfig == null) {
            observeLiveChatConfig();
        }
        return liveChatConfig;
    }

    public void setLiveChatConfig(LiveChatServerConfigurations liveChatConfig) {
        this.liveChatConfig = liveChatConfig;
        // Communication is started on every configuration update for which chat is available, not
        // just the first one.
        if (LiveChatController.getInstance().isChatAvailable()) {
            LiveChatCommunicationController.getInstance().start();
        }
    }

    public void observeLiveChatConfig() {
        FirebaseAuthHelper.authenticateIfNeeded();
        com.google.firebase.database.DatabaseReference ref = getProductionRef().child("liveChatServerConfiguration");
        ref.keepSynced(true);
        if (liveChatListener == null) {
            liveChatListener = new LiveChatListener();
            ref.addValueEventListener(liveChatListener);
        }
    }

    private class LiveChatListener implements com.google.firebase.database.ValueEventListener {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            LiveChatServerConfigurations serverConfig = dataSnapshot.getValue(LiveChatServerConfigurations.class);
            if (serverConfig != null) {
                setLiveChatConfig(serverConfig);
            } else {
                Logger.log(3, "AppConfigurationController", "syncLiveChatServerConfiguration Failed");
            }
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            // Unlike the other listeners, this one logs nothing when cancelled.
            if (liveChatListener != null) {
                getProductionRef().child("liveChatServerConfiguration").removeEventListener(liveChatListener);
                liveChatListener = null;
            }
        }
    }

    /**
     * Same lazy pattern as getLiveChatConfig: null until a group or default snapshot has been
     * applied.
     */
    public UtterStorageConfiguration getStorageConfig() {
        if (storageConfig == null) {
            observeStorageConfig();
        }
        return storageConfig;
    }

    public void setStorageConfig(UtterStorageConfiguration storageConfig) {
        this.storageConfig = storageConfig;
        // The field is assigned first, so the helper is reinitialized after the new configuration
        // is in place; this happens on every update from either storage listener.
        S3FileTransferHelper.getInstance().initialize();
    }

    public void observeStorageConfig() {
        FirebaseAuthHelper.authenticateIfNeeded();
        // A missing GROUP_ID gives -1, which maps to the node named "default" under groupId; e.g.
        // GROUP_ID 42 observes storageConfiguration/groupId/42.
        int groupId = Preferences.getInstance().getInt("GROUP_ID", -1);
        String groupIdString;
        if (groupId != -1) {
            groupIdString = String.valueOf(groupId);
        } else {
            groupIdString = "default";
        }

        // Compares with the group the current listener was created for; on a match nothing changes
        // and the running listener is kept.
        if (groupStorageListener != null
                && !groupStorageListener.getGroupId().equals(groupIdString)) {
            // group changed: stop observing the previous group's configuration
            getProductionRef().child("storageConfiguration").child("groupId")
                    .child(groupStorageListener.getGroupId()).removeEventListener(groupStorageListener);
            groupStorageListener = null;
        }

        // Null here means either no listener existed yet or the previous group's listener was just
        // removed above.
        if (groupStorageListener == null) {
            com.google.firebase.database.DatabaseReference ref = getProductionRef()
                    .child("storageConfiguration").child("groupId").child(groupIdString);
            groupStorageListener = new GroupStorageListener(groupIdString);
            ref.addValueEventListener(groupStorageListener);
        }
    }

    /**
     * Watches one group's storage node. The group id is fixed at construction, so
     * observeStorageConfig and onCancelled can rebuild the exact path the listener was added on.
     */
    public class GroupStorageListener implements com.google.firebase.database.ValueEventListener {

        private final String groupId;

        GroupStorageListener(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            com.google.firebase.database.DatabaseReference ref = getProductionRef()
                    .child("storageConfiguration").child("defaultStorageConfiguration");
            // keepSynced on the default node is set on every group callback, so the fallback data
            // is held locally before it may be needed.
            ref.keepSynced(true);
            UtterStorageConfiguration serverConfig = dataSnapshot.getValue(UtterStorageConfiguration.class);
            if (serverConfig != null) {
                // A group value takes precedence: it is applied, and then the default listener is
                // removed so a later change to the default node cannot overwrite the group's
                // configuration.
                setStorageConfig(serverConfig);

                if (defaultStorageListener != null) {
                    ref.removeEventListener(defaultStorageListener);
                    defaultStorageListener = null;
                }

                Logger.log(3, "AppConfigurationController",
                        "GroupIDStorageConfgValListener : syncStorageConfiguration on groupId : " +
                                groupId + " - " + serverConfig.getStorageBucket());
            } else {
                Logger.log(3, "AppConfigurationController",
                        "GroupIDStorageConfgValListener " +
                                ":syncStorageConfiguration Failed, switching to default");

                // switch to default
                if (defaultStorageListener == null) {
                    defaultStorageListener = new DefaultStorageListener();
                    // Attached at most once; while the group node stays empty, repeated callbacks
                    // reuse the running default listener, whose own first callback applies the
                    // default configuration through setStorageConfig.
                    ref.addValueEventListener(defaultStorageListener);
                }
            }
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Logger.log(6, "AppConfigurationController",
                    "GroupIDStorageConfgValListener :Error " + databaseError.getMessage());
            // A failure on the group path also tears down the default fallback, leaving storage
            // unobserved until observeStorageConfig runs again.
            if (groupStorageListener != null) {
                getProductionRef().child("storageConfiguration").child("groupId").child(groupId)
                        .removeEventListener(groupStorageListener);
                groupStorageListener = null;
            }
            if (defaultStorageListener != null) {
                getProductionRef().child("storageConfiguration").child("defaultStorageConfiguration")
                        .removeEventListener(defaultStorageListener);
                defaultStorageListener = null;
            }
        }

        public String getGroupId() {
            return groupId;
        }
    }

    /**
     * Fallback observer for the shared default node; it is added only by GroupStorageListener and
     * removed once a group value arrives.
     */
    public class DefaultStorageListener implements com.google.firebase.database.ValueEventListener {

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            UtterStorageConfiguration configuration =
                    dataSnapshot.getValue(UtterStorageConfiguration.class);
            if (configuration != null) {
                setStorageConfig(configuration);
                Logger.log(3, "AppConfigurationController",
                        "DefaultStorageConfgValListener :syncStorageConfiguration default :" +
                                " " + configuration.getStorageBucket());
            } else {
                // An empty default node leaves the previous storage configuration, if any, in
                // place.
                Logger.log(3, "AppConfigurationController",
                        "DefaultStorageConfgValListener :syncStorageConfiguration Failed");
            }
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            Logger.log(6, "AppConfigurationController",
                    "DefaultStorageConfgValListener :syncStorageConfiguration : Error "
                            + databaseError.getMessage());
            // Cancellation here also removes the group listener, so both storage observers are
            // cleared together.
            if (groupStorageListener != null) {
                getProductionRef().child("storageConfiguration").child("groupId")
                        .child(groupStorageListener.getGroupId()).removeEventListener(groupStorageListener);
                groupStorageListener = null;
            }
            if (defaultStorageListener != null) {
                getProductionRef().child("storageConfiguration").child("defaultStorageConfiguration")
                        .removeEventListener(defaultStorageListener);
                defaultStorageListener = null;
            }
        }
    }
}

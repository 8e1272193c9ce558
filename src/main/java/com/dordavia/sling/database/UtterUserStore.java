/*
 * Keeps an in-memory map of users keyed by id, loaded from UtterUserData when the singleton is
 * created and updated after each successful save. getUser never returns null. An unknown id gets a
 * new UtterUser that is saved and, if the save succeeds, cached and passed to AppConfig for a
 * profile fetch. The self user name is read lazily from Preferences and cached, and both the self
 * and the latest-other names are recorded as Crashlytics keys.
 */
package com.dordavia.sling.database;

import com.crashlytics.android.Crashlytics;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;

import java.util.HashMap;

public class UtterUserStore {

    private static UtterUserStore instance = new UtterUserStore();

    private HashMap<String,UtterUser> users;

    private UtterUserData userData;

    private String selfUserName;
    private String latestOtherUserName;

    /**
     * The first assignment is replaced at once by the map loaded from the table.
     */
    private UtterUserStore() {
        users = new HashMap<>();
        userData = new UtterUserData();
        users = userData.getAllUsers();
    }

    public static UtterUserStore getInstance() {
        return instance;
    }

    public boolean addUser(UtterUser user) {
        if (userData.save(user)) {
            users.put(user.getId(), user);
            AppConfig.getInstance().fetchUserProfile(user.getId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as addUser, but without asking AppConfig to fetch the profile.
     */
    public boolean cacheUser(UtterUser user) {
        if (userData.save(user)) {
            users.put(user.getId(), user);
            return true;
        } else {
            return false;
        }
    }


    /**
     * If the save fails, the new object is still returned but not cached, so the next call for
     * that id builds and saves another one.
     */
    public UtterUser getUser(String id) {
        UtterUser user = users.get(id);
        if (user == null) {
            user = new UtterUser(id);
            getInstance().addUser(user);
        }
        return user;
    }

    /**
     * Checks only the in-memory map, never the table.
     */
    public boolean hasUser(String id) {
        return users.get(id) != null;
    }

    public UtterUser getSelfUser() {
        String username = getSelfUserName();
        if (StringUtils.isNotBlank(username)) {
            return getUser(username);
        }
        return null;
    }

    public String getSelfUserName() {
        // Preferences is read whenever StringUtils.isNullOrEmpty reports the cached name. Because
        // the default is the empty string, an empty stored name is read again on every call until
        // a name is set.
        if(StringUtils.isNullOrEmpty(selfUserName)){
            selfUserName = Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", "");
        }
        return selfUserName;
    }

    public void setSelfUserName(String selfUserName) {
        this.selfUserName = selfUserName;
        Crashlytics.setString("Self User", selfUserName);
    }

    public String getLatestOtherUserName() {
        return latestOtherUserName;
    }

    public void setLatestOtherUserName(String lastOtherUserName) {
        this.latestOtherUserName = lastOtherUserName;
        Crashlytics.setString("Latest Other User", lastOtherUserName);
    }

    public String getSelfDisplayName() {
        UtterUser utterUser = getUser(getSelfUserName());
        return utterUser != null ? utterUser.getDisplayName() : "";
    }

    public String getDisplayName(String userName) {
        UtterUser utterUser = getUser(userName);
        return utterUser != null ? utterUser.getDisplayName() : "";
    }
}

/*
 * An eagerly created singleton that forwards reads and saves of UserPrefs to one UserPrefsDao and
 * returns its results unchanged.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.UserPrefs;

public class UserPrefsStore {

    private static final UserPrefsStore instance = new UserPrefsStore();

    private UserPrefsDao prefsData;

    private UserPrefsStore() {
        prefsData = new UserPrefsDao();
    }

    public static UserPrefsStore getInstance() {
        return instance;
    }

    public UserPrefs getPrefs(){
        return prefsData.getUserPrefs();
    }

    public boolean savePrefs(UserPrefs userPrefs){
        return prefsData.savePrefs(userPrefs);
    }
}

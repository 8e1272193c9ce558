/*
 * Maps the signed-in user's preferences to and from a row of user_prefs matched by name. Saving
 * turns a UserPrefs into column values and writes them with replace, and loading reads the row
 * whose name equals the user name from UtterUserStore. toContentValues and fromCursor must list
 * the same columns, or a field is lost on the way through the database.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.UserPrefs;

public class UserPrefsDao extends DbAccess{

    private static ContentValues toContentValues(UserPrefs prefs){
        ContentValues values = new ContentValues();
        values.put("name", prefs.getName());
        // This first group is stored as the getters return it and read back with getInt or getLong
        // into the matching setters.
        values.put("isFreeSessionsInfoSeen", prefs.getIsFreeSessionsInfoSeen());
        values.put("catalogueDataTS", prefs.getCatalogueDataTS());
        values.put("translationLanguageCode", prefs.getTranslationLanguageCode());
        values.put("isDefaultTranslationLanguageSet", prefs.getIsDefaultTranslationLanguageSet());
        values.put("isUserCatalogueSubscription", prefs.getIsUserCatalogueSubscription());
        values.put("isExpertChatEnabled", prefs.getIsExpertChatEnabled());

        // From here on, booleans are written as 1 or 0 and read back as true only when the stored
        // value is exactly 1.
        values.put("isUtterLiveChatEnabled", prefs.isUtterLiveChatEnabled() ? 1 : 0);
        values.put("isPaidUser", prefs.isPaidUser() ? 1 : 0);
        values.put("isPaidUserEver", prefs.isPaidUserEver() ? 1 : 0);
        values.put("isUtterNotificationsEnabled", prefs.isUtterNotificationsEnabled() ? 1 : 0);
        values.put("showShareDialog", prefs.showShareDialog() ? 1 : 0);
        values.put("postPaymentBotCount",prefs.getPostPaymentBotCount());
        values.put("isShareDialogEnabled",prefs.isShareDialogEnabled()?1:0);
        return values;
    }

    private static UserPrefs fromCursor(Cursor cursor){
        // Every column must be in the result: getColumnIndex gives -1 for an unknown name, and
        // reading index -1 fails.
        UserPrefs prefs = new UserPrefs(cursor.getString(cursor.getColumnIndex("name")));
        prefs.setIsFreeSessionsInfoSeen(cursor.getInt(cursor.getColumnIndex("isFreeSessionsInfoSeen")));
        prefs.setCatalogueDataTS(cursor.getLong(cursor.getColumnIndex("catalogueDataTS")));
        prefs.setTranslationLanguageCode(cursor.getString(cursor.getColumnIndex("translationLanguageCode")));
        prefs.setIsDefaultTranslationLanguageSet(cursor.getInt(cursor.getColumnIndex("isDefaultTranslationLanguageSet")));
        prefs.setIsUserCatalogueSubscription(cursor.getInt(cursor.getColumnIndex("isUserCatalogueSubscription")));
        prefs.setIsExpertChatEnabled(cursor.getInt(cursor.getColumnIndex("isExpertChatEnabled")));

        prefs.setUtterLiveChatEnabled(cursor.getInt(cursor.getColumnIndex("isUtterLiveChatEnabled"))==1);
        prefs.setPaidUser(cursor.getInt(cursor.getColumnIndex("isPaidUser"))==1);
        prefs.setPaidUserEver(cursor.getInt(cursor.getColumnIndex("isPaidUserEver"))==1);
        prefs.setUtterNotificationsEnabled(cursor.getInt(cursor.getColumnIndex("isUtterNotificationsEnabled"))==1);
        prefs.setShowShareDialog(cursor.getInt(cursor.getColumnIndex("showShareDialog"))==1);
        prefs.setPostPaymentBotCount(cursor.getInt(cursor.getColumnIndex("postPaymentBotCount")));
        prefs.setIsShareDialogEnabled(cursor.getInt(cursor.getColumnIndex("isShareDialogEnabled"))==1);

        return prefs;
    }

    public UserPrefs getUserPrefs(){
        String[] selectionArgs = new String[]{UtterUserStore.getInstance().getSelfUserName()};
        // The user name is bound as an argument rather than placed in the SQL text; "? = name"
        // matches the same rows as "name = ?".
        Cursor cursor = db.query(true, "user_prefs", null,  "? = name", selectionArgs
                , null, null, null, null);

        // Stays null when the user has no stored preferences.
        UserPrefs userPrefs = null;
        if(cursor!=null){
            if(cursor.moveToFirst()) {
                userPrefs = fromCursor(cursor);
            }
            cursor.close();
        }
        return userPrefs;
    }

    public boolean savePrefs(UserPrefs userPrefs){

        // replace returns the row id, or -1 on error, so true means the row was written.
        return (db.replace("user_prefs", null, UserPrefsDao.toContentValues(userPrefs)) != -1);
    }

}

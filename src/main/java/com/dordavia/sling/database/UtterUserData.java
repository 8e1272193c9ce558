/*
 * Persists UtterUser records in the user table. toContentValues and fromCursor map twelve fields
 * to columns and back, save writes one user through db.replace, and getAllUsers reads the whole
 * table into a map keyed by user id.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.UtterUser;

import java.util.HashMap;

public class UtterUserData extends DbAccess {

    /**
     * Returns true unless db.replace returns -1; UtterUserStore caches the user only when this is
     * true.
     */
    public boolean save(UtterUser user) {
        ContentValues values = toContentValues(user);

        long id = db.replace("user", null, values);
        return id != -1;
    }

    /**
     * Reads every row with no filter. When two rows share an id, the one read later overwrites the
     * earlier map entry, and an empty or null cursor gives an empty map.
     */
    public HashMap<String, UtterUser> getAllUsers() {

        HashMap<String, UtterUser> users = new HashMap<>();
        boolean unique = false;
        String table = "user";
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    UtterUser user = fromCursor(cursor);
                    users.put(user.getId(), user);
                }while(cursor.moveToNext());
            }

            cursor.close();
        }
        return users;
    }




    /**
     * email comes from getUserEmail, role from getUserRole and profilePicPath from
     * getProfilePhotoPath, so the column and getter names differ.
     */
    public static ContentValues toContentValues(UtterUser user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("fullName", user.getFullName());
        values.put("presence", user.getPresence());
        values.put("email", user.getUserEmail());
        values.put("role", user.getUserRole());
        values.put("statusMessage", user.getStatusMessage());
        values.put("contactNo", user.getContactNo());
        values.put("rating", user.getRating());
        values.put("isProfileFetched", user.isProfileFetched());
        values.put("profilePicPath", user.getProfilePhotoPath());
        values.put("countryISOCode", user.getCountryISOCode());
        values.put("displayName", user.getDisplayName());
        return values;
    }

    /**
     * The constructor takes the columns in the same order toContentValues writes them, and
     * isProfileFetched reads as true for any stored value above 0.
     */
    public static UtterUser fromCursor(Cursor cursor) {
        UtterUser user = new UtterUser(
                cursor.getString(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("fullName")),
                cursor.getInt(cursor.getColumnIndex("presence")),
                cursor.getString(cursor.getColumnIndex("email")),
                cursor.getString(cursor.getColumnIndex("role")),
                cursor.getString(cursor.getColumnIndex("statusMessage")),
                cursor.getString(cursor.getColumnIndex("contactNo")),
                cursor.getFloat(cursor.getColumnIndex("rating")),
                cursor.getInt(cursor.getColumnIndex("isProfileFetched")) > 0,
                cursor.getString(cursor.getColumnIndex("profilePicPath")),
                cursor.getString(cursor.getColumnIndex("countryISOCode")),
                cursor.getString(cursor.getColumnIndex("displayName"))
        );
        return user;
    }


}

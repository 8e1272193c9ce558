/*
 * Reads and writes user_product_progress rows, each identified by user name plus product, category
 * and catalogue ids, with a progress value and a timestamp. Inserts go through replace, updates
 * change only the progress column of the matching row, and every lookup is limited to the
 * signed-in user from UtterUserStore. getCurrentProgress takes its three ids from Preferences; the
 * other lookups take them as arguments.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.UserProductProgress;
import com.dordavia.sling.util.Preferences;

import java.util.ArrayList;

public class UserProductProgressDao extends DbAccess {


    /**
     * Returns the new row id, or -1 if replace fails.
     */
    public long insertProgress(UserProductProgress progress){

        ContentValues values = new ContentValues();
        values.put("userName", progress.getUserName());
        values.put("productId", progress.getProductId());
        values.put("categoryId", progress.getCategoryId());
        values.put("catalogueId", progress.getCatalogueId());
        values.put("progress", progress.getProgress());
        values.put("timeStamp", progress.getTimeStamp());

        return db.replace("user_product_progress", null, values);
    }

    public long updateProgress(UserProductProgress progress){
        ContentValues values = new ContentValues();
        // quotes in the user name are doubled so they stay inside the SQL literal
        String whereClause = "userName='"+String.valueOf(progress.getUserName()).replace("'", "''")+"' AND productId="+progress.getProductId()+" AND categoryId="+progress.getCategoryId()+" AND catalogueId="+progress.getCatalogueId();
        // Only progress is changed; the timestamp written at insert stays as it was.
        values.put("progress", progress.getProgress());
        return db.updateRow("user_product_progress", null, values, whereClause);
    }

    /**
     * Arguments follow the constructor order: user name, product, category, catalogue, progress,
     * timestamp.
     */
    private UserProductProgress fromCursor(Cursor cursor){
        return new UserProductProgress(
                cursor.getString(cursor.getColumnIndex("userName")),
                cursor.getInt(cursor.getColumnIndex("productId")),
                cursor.getInt(cursor.getColumnIndex("categoryId")),
                cursor.getInt(cursor.getColumnIndex("catalogueId")),
                cursor.getInt(cursor.getColumnIndex("progress")),
                cursor.getLong(cursor.getColumnIndex("timeStamp")));
    }

    public int getCurrentProgress(){

        // Each id falls back to -1 when its preference is unset; rows saved through
        // UserProductProgressManager.saveProgress never hold -1, so such a lookup finds none of
        // them and yields 0.
        String[] selectionArgs = new String[]{UtterUserStore.getInstance().getSelfUserName(),
                Preferences.getInstance().getInt("CURRENT_PRODUCT_ID",-1) + "",
                Preferences.getInstance().getInt("CURRENT_CATEGORY_ID",-1) + "",
                Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID",-1) + ""};
        Cursor cursor = db.query(true, "user_product_progress", null, "? = userName AND ? = productId AND ? = categoryId AND ? = catalogueId", selectionArgs
                , null, null, null, null);

        // Returns 0 when no record exists, unlike getProgress2, which returns -1 so a missing
        // record can be told apart from zero progress.
        int progress = 0;
        if(cursor!=null){
            if(cursor.moveToFirst()) {
                progress = fromCursor(cursor).getProgress();
            }
            cursor.close();
        }
        return progress;
    }

    public int getProgress2(int productId, int categoryId, int catalogueId){

        String[] selectionArgs = new String[]{UtterUserStore.getInstance().getSelfUserName(),
                productId+"",
                categoryId+"",
                catalogueId+""};
        Cursor cursor = db.query(true, "user_product_progress", null, "? = userName AND ? = productId AND ? = categoryId AND ? = catalogueId", selectionArgs
                , null, null, null, null);

        // -1 marks a missing record; for example, a product never started returns -1, while one
        // saved at 0 returns 0.
        int progress = -1;
        if(cursor!=null){
            if(cursor.moveToFirst()) {
                progress = fromCursor(cursor).getProgress();
            }
            cursor.close();
        }
        return progress;
    }

    public ArrayList<UserProductProgress> getCatalogueProgresses(int catalogueId){

        ArrayList<UserProductProgress> progresses = new ArrayList<>();
        String[] selectionArgs = new String[]{UtterUserStore.getInstance().getSelfUserName(),catalogueId+""};
        // Only unfinished items are listed (progress other than 100), newest timestamp first; an
        // empty list comes back when none exist.
        Cursor cursor = db.query(true, "user_product_progress", null, "? = userName AND ? = catalogueId AND progress != 100 ", selectionArgs
                , null, null, "timeStamp DESC ", null);

        if(cursor!=null){
            if(cursor.moveToFirst()) {
                do{
                    progresses.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return progresses;
    }

    public UserProductProgress getProductProgress(int productId, int categoryId, int catalogueId){

        String[] selectionArgs = new String[]{UtterUserStore.getInstance().getSelfUserName(),
                productId+"",
                categoryId+"",
                catalogueId+""};
        Cursor cursor = db.query(true, "user_product_progress", null, "? = userName AND ? = productId AND ? = categoryId AND ? = catalogueId", selectionArgs
                , null, null, null, null);
        // Stays null when no record matches all four keys.
        UserProductProgress progress = null;
        if(cursor!=null){
            if(cursor.moveToFirst()) {
                progress = fromCursor(cursor);
            }
            cursor.close();
        }
        return progress;
    }
}

/*
 * Maps UserCatalogue objects to and from rows of the user_catalogue table; every read and the
 * delete are limited to the self user name taken from UtterUserStore. add writes a row through
 * db.replace, and getCatalogue and getCatalogueIds read rows back. deleteAll first gathers the
 * user's catalogue ids, passes them to CatalogueManager as one parenthesised list, then deletes
 * the user's rows.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.catalogue.UserCatalogue;

import java.util.ArrayList;

public class UserCatalogueData extends DbAccess{


    /**
     * Writes the same three columns that fromCursor reads back, with isCatalogueLocked stored as
     * given.
     */
    private static ContentValues toContentValues(UserCatalogue catalogue) {
        ContentValues values = new ContentValues();
        values.put("userName", catalogue.getUserName());
        values.put("catalogueId", catalogue.getCatalogueId());
        values.put("isCatalogueLocked", catalogue.getIsCatalogueLocked());
        return values;
    }


    private static UserCatalogue fromCursor(Cursor cursor) {
        UserCatalogue catalogue = new UserCatalogue(
                cursor.getString( cursor.getColumnIndex("userName")),
                cursor.getInt(cursor.getColumnIndex("catalogueId")),
                cursor.getInt(cursor.getColumnIndex("isCatalogueLocked")));

        return catalogue;
    }

    /**
     * Collects the catalogueId of each distinct row stored for the self user, in cursor order; the
     * list is empty when there are no rows or the cursor is null.
     */
    public ArrayList<Integer> getCatalogueIds() {
        ArrayList<Integer> catalogueIds = new ArrayList<>();
        boolean unique = true;
        String table = "user_catalogue";
        String[] columns = null;
        String selection = "? = userName";
        String[] selectionArgs = {UtterUserStore.getInstance().getSelfUserName()};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){

            if(cursor.moveToFirst()){
                do{
                    catalogueIds.add(cursor.getInt(cursor.getColumnIndex("catalogueId")));
                }while(cursor.moveToNext());
            }

            cursor.close();
        }

        return catalogueIds;
    }

    /**
     * Returns true unless db.replace returns -1.
     */
    public boolean add(UserCatalogue catalogue) {
        ContentValues values = toContentValues(catalogue);
        long id = db.replace("user_catalogue", null, values);
        return id!=-1;
    }

    /**
     * The id is bound as text, so 12 becomes "12"; returns the first matching row, or null.
     */
    public UserCatalogue getCatalogue(int id) {
        UserCatalogue catalogue = null;
        boolean unique = true;
        String table = "user_catalogue";
        String[] columns = null;
        String selection = "? = userName AND ? = catalogueId";
        String[] selectionArgs = {UtterUserStore.getInstance().getSelfUserName(), id+""};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                catalogue = fromCursor(cursor);
            }
            cursor.close();
        }
        return catalogue;
    }

    /**
     * The ids are read before any row is deleted because getCatalogueIds queries this same table.
     * With no ids the method returns without calling CatalogueManager or touching the table.
     */
    public void deleteAll() {

        //fetch catalogue IDs.
        ArrayList<Integer> mIdsArray = getCatalogueIds();
        if(mIdsArray==null || mIdsArray.isEmpty())
            return;

        //Concatenate these IDs inside '()'
        String mIds = "";
        int size = mIdsArray.size();
        for(int i=0;i<size;i++){
            mIds = mIds + mIdsArray.get(i) + ", ";
        }
        // For ids 3 and 7 the loop builds "3, 7, ". The substring cuts at the last separator to
        // give "3, 7", and the result is "( 3, 7 )".
        mIds = "( "+mIds.substring(0, mIds.lastIndexOf(", "))+" )";


        //delete each catalogue given their IDs.
        CatalogueManager.getInstance().deleteCatalogue(mIds);

        //delete records from catalogueData database
        String whereClause = "userName=?";
        String[] whereArgs = {UtterUserStore.getInstance().getSelfUserName()};
        db.delete("user_catalogue", whereClause, whereArgs);

    }
}

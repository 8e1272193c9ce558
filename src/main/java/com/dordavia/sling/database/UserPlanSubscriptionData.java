/*
 * Reads and writes UserPlanSubscription rows in the user_plan_subscription table. toContentValues
 * and fromCursor map twelve columns both ways, storing the renewal flag as 1 or 0 in
 * isSubscription. Lookups bind the self user name from UtterUserStore, and the "current" queries
 * add the catalogue, category and product ids kept in Preferences, each -1 when unset. Single-row
 * lookups return the first match or null, and list queries gather every row the cursor yields.
 * Writes go through db.replace, one at a time in save or inside one transaction in addOrUpdateAll.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.framework.logging.Logger;
import com.dordavia.sling.model.UserPlanSubscription;
import com.dordavia.sling.util.Preferences;

import java.util.ArrayList;

public class UserPlanSubscriptionData extends DbAccess {

    private static ContentValues toContentValues(UserPlanSubscription subscription) {
        ContentValues values = new ContentValues();
        values.put("userName", subscription.getUserName());
        values.put("planId", subscription.getPlanId());
        values.put("subscriptionStartTs", subscription.getSubscriptionStartTs());
        values.put("subscriptionExipryTs", subscription.getSubscriptionExipryTs());
        values.put("completedLiveSessionCount", subscription.getCompletedLiveSessionCount());
        values.put("userPlanSubscriptionStatus", subscription.getUserPlanSubscriptionStatus());
        values.put("catalogueId", subscription.getCatalogueId());
        values.put("categoryId", subscription.getCategoryId());
        values.put("productId", subscription.getProductId());
        values.put("completedBotSessionCount", subscription.getCompletedBotSessionCount());
        // isRenewal() is written as 1 for true and 0 for false. fromCursor turns it back with ==
        // 1, so any other stored value reads as false.
        values.put("isSubscription", subscription.isRenewal()?1:0);
        values.put("planTypeId", subscription.getPlanTypeId());
        return values;
    }


    private static UserPlanSubscription fromCursor(Cursor cursor) {
        // The constructor takes completedBotSessionCount straight after completedLiveSessionCount
        // and before the status, which is not the order toContentValues writes them.
        UserPlanSubscription subscription = new UserPlanSubscription(
                cursor.getString( cursor.getColumnIndex("userName")),
                cursor.getInt(cursor.getColumnIndex("planId")),
                cursor.getLong(cursor.getColumnIndex("subscriptionStartTs")),
                cursor.getLong(cursor.getColumnIndex("subscriptionExipryTs")),
                cursor.getInt(cursor.getColumnIndex("completedLiveSessionCount")),
                cursor.getInt(cursor.getColumnIndex("completedBotSessionCount")),
                cursor.getInt(cursor.getColumnIndex("userPlanSubscriptionStatus")),
                cursor.getInt(cursor.getColumnIndex("catalogueId")),
                cursor.getInt(cursor.getColumnIndex("categoryId")),
                cursor.getInt(cursor.getColumnIndex("productId")),
                cursor.getInt(cursor.getColumnIndex("isSubscription"))==1,
                cursor.getInt(cursor.getColumnIndex("planTypeId"))
                );

        return subscription;
    }

    /**
     * Matches the first row for the self user and the catalogue, category and product ids in
     * Preferences, or returns null. When no id is stored, "-1" is bound for each, so only rows
     * holding -1 in those columns can match.
     */
    public UserPlanSubscription getCurrentSubscription(){
        UserPlanSubscription subscription = null;
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "? = userName AND ? = catalogueId AND ? = categoryId AND ? = productId";
        String[] selectionArgs = {
                UtterUserStore.getInstance().getSelfUserName(),
                ""+ Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                ""+ Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                ""+ Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1) };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                subscription = fromCursor(cursor);
            }
            cursor.close();
        }
        return subscription;
    }

    /**
     * Uses the same filter as getCurrentSubscription plus planTypeId, returning the first row of
     * that plan type for the current catalogue, category and product, or null.
     */
    public UserPlanSubscription findByPlanType(int planTypeId){

        UserPlanSubscription subscription = null;
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "? = userName AND ? = catalogueId AND ? = categoryId AND ?" +
                " = productId AND ? = planTypeId";
        String[] selectionArgs = {
                UtterUserStore.getInstance().getSelfUserName(),
                ""+ Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                ""+ Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                ""+ Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
                ""+planTypeId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                subscription = fromCursor(cursor);
            }
            cursor.close();
        }
        return subscription;
    }

    /**
     * Same as getCurrentSubscription, but the three ids come from the caller instead of
     * Preferences, each bound as text.
     */
    public UserPlanSubscription getSubscription(int catalogueId, int categoryId, int productId) {
        UserPlanSubscription subscription = null;
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "? = userName AND ? = catalogueId AND ? = categoryId AND ? = productId";
        String[] selectionArgs = {
                UtterUserStore.getInstance().getSelfUserName(),
                catalogueId+"",
                categoryId+"",
                productId+"" };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                subscription = fromCursor(cursor);
            }
            cursor.close();
        }
        return subscription;
    }

    /**
     * Returns true unless db.replace returns -1.
     */
    public boolean save(UserPlanSubscription mSubscription) {
        ContentValues values = toContentValues(mSubscription);
        long id = db.replace("user_plan_subscription ", null, values);
        return id!=-1;
    }

    /**
     * Sets isSubscription to 1 or 0 on each row whose userName is the self user, then logs the
     * affected row count at level 3 and returns it.
     */
    public long updateIsSubscription(boolean isSubscription) {
        ContentValues values = new ContentValues();
        values.put("isSubscription", isSubscription?1:0);
        String whereClause = "? = userName";
        String[] whereArgs = {
                UtterUserStore.getInstance().getSelfUserName()
        };
        long rowCount = db.update("user_plan_subscription ", values, whereClause, whereArgs);
        Logger.log(3, "UserPlanSubscriptionData", "updateIsSubscriptionStatus : rows affected : "+rowCount);
        return rowCount;
    }

    /**
     * Passes no where clause, so rows of every user are removed. Returns true unless db.delete
     * returns -1.
     */
    public boolean deleteAll() {
        long id = db.delete("user_plan_subscription ", null, null);
        return id!=-1;
    }

    /**
     * Binds the self user name, then plan types "2" and "4", to the three placeholders in order.
     * Returns every row the query yields, or an empty list when there are none or the cursor is
     * null.
     */
    public ArrayList<UserPlanSubscription> getRecentSubscriptions() {
        ArrayList<UserPlanSubscription> subscriptions = new ArrayList<>();
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "? = userName AND planTypeId = ? OR planTypeId = ? ";
        String[] selectionArgs = { UtterUserStore.getInstance().getSelfUserName(),
                "2",
                "4" };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    subscriptions.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }

        return subscriptions;
    }

    /**
     * Returns every row for the self user with the given plan type, which is bound as text; the
     * list is empty when none match.
     */
    public ArrayList<UserPlanSubscription> findAllByPlanType(int planTypeId) {
        ArrayList<UserPlanSubscription> subscriptions = new ArrayList<>();
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "? = userName AND planTypeId = ? ";
        String[] selectionArgs = { UtterUserStore.getInstance().getSelfUserName(),
                planTypeId + "" };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    subscriptions.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }

        return subscriptions;
    }

    /**
     * The six arguments fill the placeholders left to right: the user, the three Preferences ids
     * (each -1 when unset), then plan types "2" and "3".
     */
    public ArrayList<UserPlanSubscription> getCurrentSubscriptions() {
        ArrayList<UserPlanSubscription> subscriptions = new ArrayList<>();
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "? = userName AND ? = catalogueId AND ? = categoryId AND ? = productId " +
                "AND planTypeId = ? OR planTypeId = ? ";
        String[] selectionArgs = { UtterUserStore.getInstance().getSelfUserName(),
                ""+ Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
                ""+ Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
                ""+ Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
                "2",
                "3" };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    subscriptions.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }

        return subscriptions;
    }

    /**
     * Binds the self user name, then plan types "2" and "3", in placeholder order. Unlike
     * getCurrentSubscriptions it has no catalogue, category or product terms.
     */
    public ArrayList<UserPlanSubscription> getAllSubscriptions() {
        ArrayList<UserPlanSubscription> subscriptions = new ArrayList<>();
        boolean unique = true;
        String table = "user_plan_subscription ";
        String[] columns = null;
        String selection = "userName = ?  AND planTypeId = ? OR planTypeId = ? ";
        String[] selectionArgs = { UtterUserStore.getInstance().getSelfUserName(),
                "2",
                "3" };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query(unique, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    subscriptions.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }

        return subscriptions;
    }

    /**
     * Errors are only logged; commitTransaction marks the transaction successful and ends it.
     */
    public void addOrUpdateAll(ArrayList<UserPlanSubscription> subscriptionsList) {
        // Each subscription is written with db.replace inside one transaction. An exception ends
        // the loop, so the entries after the failing one are not written.
        try{
            db.beginTransaction();
            for( UserPlanSubscription subscription : subscriptionsList ){
                ContentValues values = toContentValues(subscription);
                db.replace("user_plan_subscription ", null, values);
            }
        }catch(Exception e){
            Logger.log(6, "UserPlanSubscriptionData", "addUpdateUserPlanSubscriptions Transaction failed : "+e.getMessage());
        }finally{
            db.commitTransaction();
        }
    }

}

/*
 * An eagerly created singleton that passes each call straight to one UserPlanSubscriptionData,
 * with no caching or checks of its own. Each method returns exactly what the matching query or
 * write there returns, and saveAll maps to addOrUpdateAll.
 */
package com.dordavia.sling.database;

import com.dordavia.sling.model.UserPlanSubscription;

import java.util.ArrayList;

public class UserPlanSubscriptionStore {

    private static final UserPlanSubscriptionStore instance = new UserPlanSubscriptionStore();

    private UserPlanSubscriptionData subscriptionData;

    private UserPlanSubscriptionStore(){
        subscriptionData = new UserPlanSubscriptionData();
    }

    public static UserPlanSubscriptionStore getInstance() {
        return instance;
    }

    /**
     * Returns null when no row matches the catalogue, category and product ids stored in
     * Preferences.
     */
    public UserPlanSubscription getCurrentSubscription(){
        UserPlanSubscription subscription =  subscriptionData.getCurrentSubscription();
        return subscription;
    }

    public boolean save(UserPlanSubscription mSubscription) {
        return subscriptionData.save(mSubscription);
    }

    /**
     * The third argument is matched against the productId column.
     */
    public UserPlanSubscription getSubscription(int selectedCatalogueId, int categoryId, int productCategoryId) {
        return subscriptionData.getSubscription(selectedCatalogueId, categoryId, productCategoryId);
    }

    public long updateIsSubscription(boolean isSubscription){
        return subscriptionData.updateIsSubscription(isSubscription);
    }

    /**
     * Removes the rows of every user, not only those of the self user.
     */
    public boolean deleteAll() {
        return subscriptionData.deleteAll();
    }

    public ArrayList<UserPlanSubscription> getRecentSubscriptions() {
        return subscriptionData.getRecentSubscriptions();
    }

    public ArrayList<UserPlanSubscription> getCurrentSubscriptions() {
        return subscriptionData.getCurrentSubscriptions();
    }

    public ArrayList<UserPlanSubscription> getAllSubscriptions() {
        return subscriptionData.getAllSubscriptions();
    }

    public UserPlanSubscription findByPlanType(int planTypeId) {
        return subscriptionData.findByPlanType(planTypeId);
    }

    public ArrayList<UserPlanSubscription> findAllByPlanType(int planTypeId){
        return subscriptionData.findAllByPlanType(planTypeId);
    }

    /**
     * The whole list is written inside a single transaction.
     */
    public void saveAll(ArrayList<UserPlanSubscription> subscriptions) {
        subscriptionData.addOrUpdateAll(subscriptions);
    }
}

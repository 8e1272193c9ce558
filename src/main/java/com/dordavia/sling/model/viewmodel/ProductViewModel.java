/*
 * Builds the display state of one product in a catalogue list. Ids and basic fields come from the
 * Product, while purchase, plan, price, session and progress values are looked up at construction
 * from CatalogueController, the subscription and plan stores, the progress manager and the user's
 * country preference. The constructor's init calls run in a fixed order because later ones read
 * flags set by earlier ones. After construction the values are snapshots, and initProductProgress
 * can be called again to refresh progress.
 */
package com.dordavia.sling.model.viewmodel;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.UserPlanSubscriptionStore;
import com.dordavia.sling.database.UserProductProgressManager;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.UserPlanSubscription;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

/**
 * This class represents a product item of the product catalogue
 */
public class ProductViewModel {

    private int productId = -1;
    private int catalogueId = -1;
    private int categoryId = -1;
    private String productName;
    private String imageUrl;
    private boolean isComingSoon;
    private boolean isNew;
    private boolean isPurchased;
    private boolean isPremium;
    private String cost;
    private String costPromotional;
    private String sessionCount;
    private int topicCount;
    private boolean isCurrentCatalogueSubscription;
    private boolean isUserCatalogueSubscribed;
    private boolean hasPaidPlans;
    private boolean hasFreePlans;
    private boolean hasAnyPlans;
    private int progressDrawableRes = -1;
    /**
     * Package-private and written by initProductProgress with the raw value from
     * UserProductProgressManager.
     */
    int productProgress;

    public ProductViewModel(Product product,
                            int catalogueId,
                            int categoryId,
                            boolean isCurrentCatalogueSubscription,
                            boolean isUserCatalogueSubscribed) {
        // Ids and subscription flags are assigned before the init calls, because each init reads
        // some of them through the getters.
        this.isCurrentCatalogueSubscription = isCurrentCatalogueSubscription;
        this.isUserCatalogueSubscribed = isUserCatalogueSubscribed;
        this.productId = product.getProductId();
        this.catalogueId = catalogueId;
        this.categoryId = categoryId;
        this.productName = product.getProductName();
        this.imageUrl = product.getImageURL();
        this.isComingSoon = product.isComingSoon();
        // isNew is needed before initSessionCount runs, since that method skips new products.
        this.isNew = product.getIsNew();
        initProductProgress();
        // Plan flags come before the rest: initIsPremium and initCosts read hasPaidPlans,
        // initSessionCount reads both plan flags, and initCosts and initSessionCount also read the
        // result of initIsPurchased.
        initHasAnyPlans();
        initHasPaidPlans();
        initHasFreePlans();
        initIsPurchased();
        initIsPremium();
        initCosts();
        initSessionCount();
        this.topicCount = product.getProductTopicCount();
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int value) {
        this.productId = value;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String value) {
        this.productName = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public boolean isComingSoon() {
        return isComingSoon;
    }

    public void setComingSoon(boolean value) {
        this.isComingSoon = value;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean value) {
        this.isNew = value;
    }

    /**
     * With excludeCurrentSubscription true, a product in the current catalogue subscription
     * reports false even if it was purchased; with false the stored flag is returned unchanged.
     */
    public boolean isPurchased(boolean excludeCurrentSubscription) {
        if (excludeCurrentSubscription) {
            return !isCurrentCatalogueSubscription() && isPurchased;
        } else {
            return isPurchased;
        }
    }

    public void setPurchased(boolean value) {
        this.isPurchased = value;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean value) {
        this.isPremium = value;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String value) {
        this.cost = value;
    }

    public String getCostPromotional() {
        return costPromotional;
    }

    public void setCostPromotional(String value) {
        this.costPromotional = value;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int value) {
        this.topicCount = value;
    }

    public boolean isCurrentCatalogueSubscription() {
        return isCurrentCatalogueSubscription;
    }

    public void setCurrentCatalogueSubscription(boolean value) {
        this.isCurrentCatalogueSubscription = value;
    }

    public boolean isUserCatalogueSubscribed() {
        return isUserCatalogueSubscribed;
    }

    public void setUserCatalogueSubscribed(boolean value) {
        this.isUserCatalogueSubscribed = value;
    }

    public boolean hasPaidPlans() {
        return hasPaidPlans;
    }

    public void setHasPaidPlans(boolean value) {
        this.hasPaidPlans = value;
    }

    public boolean hasAnyPlans() {
        return hasAnyPlans;
    }

    public void setHasAnyPlans(boolean value) {
        this.hasAnyPlans = value;
    }

    public String getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(String value) {
        this.sessionCount = value;
    }

    public boolean hasFreePlans() {
        return hasFreePlans;
    }

    public void setHasFreePlans(boolean value) {
        this.hasFreePlans = value;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int value) {
        this.catalogueId = value;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int value) {
        this.categoryId = value;
    }

    private void initHasAnyPlans() {
        // True when CatalogueController has at least one plan mapping for this product id.
        hasAnyPlans = !CatalogueController.getInstance().getProductPlanMappings(getProductId()).isEmpty();
    }

    private void initHasFreePlans() {
        // Set from getPlansInRange with argument 1; any non-empty result makes it true.
        hasFreePlans = !CatalogueController.getInstance().getPlansInRange(getProductId(), 1).isEmpty();
    }

    private void initHasPaidPlans() {
        // Same lookup with argument 2; this flag drives isPremium, cost and session count.
        hasPaidPlans = !CatalogueController.getInstance().getPlansInRange(getProductId(), 2).isEmpty();
    }

    private void initIsPurchased() {
        UserPlanSubscription subscription = UserPlanSubscriptionStore.getInstance()
                .getSubscription(getCatalogueId(), getCategoryId(),
                        getProductId());
        // With no subscription, or with a subscription whose plan is not found in PlanStore,
        // isPurchased keeps its default false. Otherwise it is false only for plan type id 1 and
        // true for every other type.
        if (subscription != null) {
            Plan plan = PlanStore.getInstance().getPlan(subscription.getPlanId());
            if (plan != null)
                isPurchased = plan.getPlanTypeId() == 1 ? false : true;
        }

    }

    /**
     * These three read the stored plan flags; with neither flag set, all three return false.
     */
    public boolean hasOnlyPaidPlans() {
        return hasPaidPlans() && !hasFreePlans();
    }

    public boolean hasOnlyFreePlans() {
        return hasFreePlans() && !hasPaidPlans();
    }

    public boolean hasBothFreeAndPaidPlans() {
        return hasFreePlans() && hasPaidPlans();
    }

    private void initIsPremium() {
        // The product is premium only when all three hold: it is in the current catalogue
        // subscription, the user is not subscribed to that catalogue, and paid plans exist.
        // Changing any one of them gives false.
        isPremium = isCurrentCatalogueSubscription() && !isUserCatalogueSubscribed() && hasPaidPlans();
    }

    /**
     * Init cost and cost promotion fields using available paid plans and their pricing
     */
    private void initCosts() {
        // Both prices reset to null and stay null whenever the conditions below fail, for example
        // for a purchased product or one in the current subscription.
        cost = null;
        costPromotional = null;
        if (!isCurrentCatalogueSubscription() && !isPurchased(false) && hasPaidPlans()) {
            ArrayList<Plan> planList = CatalogueController.getInstance().getPlansInRange(getProductId(), 2);
            if (!planList.isEmpty()) {
                // The currency symbol comes from the country saved under USER_COUNTRY, with an
                // empty country when none is stored; only the first plan of the range-2 list is
                // priced.
                String countryCurrency = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));
                cost = countryCurrency + StringUtils.formatDouble((planList.get(0).getPlanAmount()));
                double promotionalAmount = planList.get(0).getPromotionalPlanAmount();
                // A promotional amount of 0.0 or less leaves costPromotional null, so a plan with
                // promotion 0 shows only the normal cost.
                if (promotionalAmount > 0.0)
                    costPromotional = countryCurrency + StringUtils.formatDouble(promotionalAmount);
            }
        }
    }

    /**
     * Init session count from the description of the first free plan
     */
    private void initSessionCount() {
        // All three conditions must hold: not purchased, both plan flags true and not new;
        // otherwise sessionCount stays null. The description of the first range-1 plan is used
        // unchanged.
        if (!isPurchased(false) && hasBothFreeAndPaidPlans() && !isNew()) {
            ArrayList<Plan> planList = CatalogueController.getInstance().getPlansInRange(getProductId(),
                    1);
            if (!planList.isEmpty()) {
                sessionCount = planList.get(0).getPlanDescription();
            }
        }
    }

    /**
     * This method returns product's progress as set by initProductProgress
     *
     * @return user product's progress as integer value
     */
    public int getProductProgress() {
        return productProgress;
    }

    public void initProgressDrawable() {
        // Exactly 100 selects the complete drawable; every other value, including one above 100,
        // uses the regular one.
        this.progressDrawableRes = (productProgress) == 100 ? R.drawable.course_progressbar_complete_selector_bg :
                R.drawable.course_progressbar_selector_bg;
    }

    /**
     * This method initializes product's progress using product, category and catalogue as key.
     */
    public void initProductProgress() {
        // The manager is keyed by product, category and catalogue ids in that argument order, and
        // the drawable is re-picked right after so the two match.
        this.productProgress = UserProductProgressManager.getInstance().getProgress(productId, categoryId, catalogueId);
        initProgressDrawable();
    }

    public int getProgressDrawableRes() {
        return progressDrawableRes;
    }
}

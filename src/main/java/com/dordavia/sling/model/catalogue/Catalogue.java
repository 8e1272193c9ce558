/*
 * Holds one catalogue as received from the server, with Gson filling each annotated field from the
 * JSON key named in its @SerializedName. Many flags arrive as integers, and the boolean getters
 * report true only when the stored value is exactly 1, so 0, 2 or -1 all read as false. The class
 * implements Serializable so a whole catalogue can be passed between components. Java
 * serialization only succeeds if the categories list and every Category in it are serializable
 * too.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Catalogue implements Serializable {

    @SerializedName("catalogueId")
    private int catalogueId;

    @SerializedName("catalogueName")
    private String catalogueName;

    @SerializedName("catalogueDescription")
    private String catalogueDescription;

    @SerializedName("isPremiumCatalogue")
    private int isPremiumCatalogue;

    @SerializedName("isCoupon")
    private int isCoupon;

    @SerializedName("imageURL")
    private String imageURL;

    @SerializedName("thumbnailURL")
    private String thumbnailURL;

    @SerializedName("logoURL")
    private String logoURL;

    @SerializedName("categoryViewId")
    private int categoryViewId;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace the
     * list directly without going through the setter.
     */
    @SerializedName("categories")
    List<Category> categories;

    @SerializedName("isAllPaid")
    private int isAllPaid;

    @SerializedName("isCatalogueSubscription")
    private int isCatalogueSubscription;

    @SerializedName("sortKey")
    private int sortKey;

    @SerializedName("meaningEnabled")
    private int meaningEnabled;

    @SerializedName("translationEnabled")
    private int translationEnabled;

    @SerializedName("isAutoBotDownload")
    private boolean isAutoBotDownload;

    @SerializedName("unlockExpertBotCount")
    private int unlockExpertBotCount;

    private int isBotsFetchListRequired;

    /**
     * The constructor does not take meaningEnabled, translationEnabled or categories. Those stay
     * at 0 or null until Gson fills them or setCategories is called.
     */
    public Catalogue(int catalogueId, String catalogueName, String catalogueDescription,
                     int isPremiumCatalogue, int isCoupon, String imageURL,
                     String thumbnailURL, String logoURL, int categoryViewId, int isAllPaid,
                     int isCatalogueSubscription, int sortKey,
                     boolean isAutoBotDownload, int isBotsFetchListRequired, int unlockExpertBotCount) {
        this.catalogueId = catalogueId;
        this.catalogueName = catalogueName;
        this.catalogueDescription = catalogueDescription;
        this.isPremiumCatalogue = isPremiumCatalogue;
        this.isCoupon = isCoupon;
        this.imageURL = imageURL;
        this.thumbnailURL = thumbnailURL;
        this.logoURL = logoURL;
        this.categoryViewId = categoryViewId;
        this.isAllPaid = isAllPaid;
        this.isCatalogueSubscription = isCatalogueSubscription;
        this.sortKey = sortKey;
        this.isAutoBotDownload = isAutoBotDownload;
        this.isBotsFetchListRequired = isBotsFetchListRequired;
        this.unlockExpertBotCount = unlockExpertBotCount;
    }


    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public String getCatalogueName() {
        return catalogueName;
    }

    public void setCatalogueName(String catalogueName) {
        this.catalogueName = catalogueName;
    }

    public String getCatalogueDescription() {
        return catalogueDescription;
    }

    public void setCatalogueDescription(String catalogueDescription) {
        this.catalogueDescription = catalogueDescription;
    }

    /**
     * For example, a stored value of 1 gives true and 0 gives false. Because there is no matching
     * boolean setter, callers must pass the raw int to setIsPremiumCatalogue.
     */
    public boolean isPremiumCatalogue() {
        return isPremiumCatalogue == 1;
    }

    public void setIsPremiumCatalogue(int isPremiumCatalogue) {
        this.isPremiumCatalogue = isPremiumCatalogue;
    }

    public int getIsCoupon() {
        return isCoupon;
    }

    public void setIsCoupon(int isCoupon) {
        this.isCoupon = isCoupon;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public int getCategoryViewId() {
        return categoryViewId;
    }

    public void setCategoryViewId(int categoryViewId) {
        this.categoryViewId = categoryViewId;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Reads the isCoupon field, so this returns the same state that getIsCoupon exposes, converted
     * to a boolean: true only when isCoupon is 1.
     */
    public boolean isCatalogueLocked() {
        return isCoupon == 1;
    }

    public boolean isAllPaid() {
        return isAllPaid == 1;
    }

    /**
     * Converts the boolean back to the 1/0 form that isAllPaid() compares against, so a round trip
     * through this setter and that getter keeps its value.
     */
    public void setIsAllPaid(boolean isAllPaid) {
        this.isAllPaid = isAllPaid ? 1 : 0;
    }

    /**
     * Returns the raw int rather than a boolean, so callers must compare it themselves.
     */
    public int isCatalogueSubscription() {
        return isCatalogueSubscription;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * There is no setter for translationEnabled or meaningEnabled, so these values come only from
     * deserialized JSON.
     */
    public boolean isTranslationEnabled() {
        return translationEnabled == 1;
    }

    public boolean isMeaningEnabled() {
        return meaningEnabled == 1;
    }

    public boolean isAutoBotDownload() {
        return isAutoBotDownload;
    }

    public boolean isBotsFetchListRequired() {
        return isBotsFetchListRequired == 1;
    }

    public void setIsBotsFetchListRequired(int isBotsFetchListRequired) {
        this.isBotsFetchListRequired = isBotsFetchListRequired;
    }

    public int getUnlockExpertBotCount() {
        return unlockExpertBotCount;
    }

    public void setUnlockExpertBotCount(int unlockExpertBotCount) {
        this.unlockExpertBotCount = unlockExpertBotCount;
    }
}

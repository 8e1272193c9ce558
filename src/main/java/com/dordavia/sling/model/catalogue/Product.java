/*
 * Holds one product as sent by the server, with Gson filling the annotated fields. Integer flags
 * read as true only when equal to 1. productStatus is matched against the ordinal of the
 * ProductStatus enum. categoryId and catalogueId carry no annotation and are set by the
 * constructor or setters. The no-argument constructor leaves every field at its Java default, and
 * Serializable lets a product be passed whole between components.
 */
package com.dordavia.sling.model.catalogue;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    @SerializedName("productId")
    private int productId;
    @SerializedName("productName")
    private String productName;
    @SerializedName("productOverview")
    private String productOverview;
    @SerializedName("imageURL")
    private String imageURL;
    @SerializedName("thumbnailURL")
    private String thumbnailURL;
    @SerializedName("logoURL")
    private String logoURL;
    @SerializedName("isCertified")
    private int isCertified;
    @SerializedName("isNew")
    private int isNew;
    @SerializedName("isOneTapItem")
    private int isOneTapItem;
    /**
     * categoryId is filled by the constructor, but catalogueId is not, so catalogueId stays 0
     * until setCatalogueId is called.
     */
    private int categoryId;
    private int catalogueId;

    @SerializedName("productTopicCount")
    private int productTopicCount;

    @SerializedName("sortKey")
    private int sortKey;

    @SerializedName("productStatus")
    private int productStatus;

    /**
     * The server's productStatus integer is compared with these constants' ordinals, so ACTIVATED
     * is 0, DEACTIVATED 1 and COMINGSOON 2. Reordering or inserting constants would change which
     * stored numbers match.
     */
    public enum ProductStatus {
        ACTIVATED,
        DEACTIVATED,
        COMINGSOON
    }

    /**
     * Leaves every field at its default: ints 0 and strings null. With productStatus at 0,
     * isComingSoon returns false.
     */
    public Product() {
    }

    public Product(int productId, String productName, String productOverview,
                   String imageURL, String thumbnailURL, String logoURL,
                   int isCertified, int isNew, int isOneTapItem, int categoryId,
                   int productTopicCount, int sortKey, int productStatus) {
        this.productId = productId;
        this.productName = productName;
        this.productOverview = productOverview;
        this.imageURL = imageURL;
        this.thumbnailURL = thumbnailURL;
        this.logoURL = logoURL;
        this.isCertified = isCertified;
        this.isNew = isNew;
        this.isOneTapItem = isOneTapItem;
        this.categoryId = categoryId;
        this.productTopicCount = productTopicCount;
        this.sortKey = sortKey;
        this.productStatus = productStatus;
    }

    /**
     * The getIsNew, getIsOneTapItem and getIsCertified getters return booleans but their setters
     * take ints. Setting 1 reads back true, and any other value reads back false.
     */
    public boolean getIsNew() {
        return isNew == 1;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean getIsOneTapItem() {
        return isOneTapItem == 1;
    }

    public void setIsOneTapItem(int isOneTapItem) {
        this.isOneTapItem = isOneTapItem;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductOverview() {
        return productOverview;
    }

    public void setProductOverview(String productOverview) {
        this.productOverview = productOverview;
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

    public boolean getIsCertified() {
        return isCertified == 1;
    }

    public void setIsCertified(int isCertified) {
        this.isCertified = isCertified;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int catalogueId) {
        this.catalogueId = catalogueId;
    }

    public int getProductTopicCount() {
        return productTopicCount;
    }

    public void setProductTopicCount(int productTopicCount) {
        this.productTopicCount = productTopicCount;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * For example, a productStatus of 2 equals COMINGSOON.ordinal() and gives true, while 0 or 1
     * gives false. The other two enum values have no matching helper here.
     */
    public boolean isComingSoon() {
        return productStatus == ProductStatus.COMINGSOON.ordinal();
    }

    public int getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }
}

/*
 * Collects what a product details screen shows: fields copied from a Product, plus progress and
 * topic count fetched from CatalogueController at construction. These values are snapshots, so
 * later changes in the controller are not reflected unless the setters are called.
 */
package com.dordavia.sling.model.viewmodel;

import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.model.catalogue.Product;

/**
 * This class represents required information to display product details
 */
public class ProductInfoViewModel {

    private int id;
    private String name;
    private String description;
    private String mediaUrl;
    private boolean isCertified;
    /**
     * The constructor does not set this, so it stays false until setFinalReportToBeShown is
     * called.
     */
    private boolean isFinalReportToBeShown;
    private float courseProgress;
    /**
     * Likewise set only through setProgressText and null otherwise.
     */
    private String progressText;
    /**
     * The constructor always replaces this -1 default with the getTrendCount result.
     */
    private int totalTopicCount = -1;


    /**
     * The id is assigned first because getTrendCount reads it a few lines later; courseProgress
     * comes from getTotalBotProgress, which takes no product argument.
     */
    public ProductInfoViewModel(Product product) {
        this.id = product.getProductId();
        this.name = product.getProductName();
        this.description = product.getProductOverview();
        this.mediaUrl = product.getImageURL();
        this.isCertified = product.getIsCertified();
        this.courseProgress = CatalogueController.getInstance().getTotalBotProgress();
        this.totalTopicCount = CatalogueController.getInstance().getTrendCount(id);
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String value) {
        this.mediaUrl = value;
    }

    public boolean isCertified() {
        return isCertified;
    }

    public void setCertified(boolean value) {
        this.isCertified = value;
    }

    public boolean isFinalReportToBeShown() {
        return isFinalReportToBeShown;
    }

    public void setFinalReportToBeShown(boolean value) {
        this.isFinalReportToBeShown = value;
    }

    public float getCourseProgress() {
        return courseProgress;
    }

    public void setCourseProgress(float value) {
        this.courseProgress = value;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String value) {
        this.progressText = value;
    }

    public int getTotalTopicCount() {
        return totalTopicCount;
    }

    public void setTotalTopicCount(int value) {
        this.totalTopicCount = value;
    }
}

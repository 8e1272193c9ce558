/*
 * Holds one course card's name, image and ids plus a progress value, and keeps the progress bar
 * drawable matched to that progress.
 */
package com.dordavia.sling.model.viewmodel;

import com.dordavia.utter.mm.R;

public class CourseViewModel {

    private String name;
    private String imageUrl;
    private int productId;
    private int categoryId;
    private int catalogueId;

    /**
     * Stays -1 until setProgress or initProgressDrawable runs, because the constructor does not
     * choose a drawable.
     */
    private int progressDrawableRes = -1;
    private int progress = 0;
    private String status;

    public CourseViewModel(String name,
                           String imageUrl,
                           int productId,
                           int categoryId,
                           int catalogueId) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.productId = productId;
        this.categoryId = categoryId;
        this.catalogueId = catalogueId;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Setting progress always re-picks the drawable so the two fields agree;
     * setProgressDrawableRes can still override it afterwards.
     */
    public void setProgress(int value) {
        this.progress = value;
        initProgressDrawable();
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public int getProgressDrawableRes() {
        return progressDrawableRes;
    }

    public void setProgressDrawableRes(int value) {
        this.progressDrawableRes = value;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int value) {
        this.productId = value;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int value) {
        this.categoryId = value;
    }

    public int getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(int value) {
        this.catalogueId = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Only an exact progress of 100 selects the complete drawable; 99, or any value above 100,
     * keeps the regular one.
     */
    public void initProgressDrawable() {
        this.progressDrawableRes = (progress == 100) ? R.drawable.course_progressbar_complete_selector_bg :
                R.drawable.course_progressbar_selector_bg;
    }
}

/*
 * Describes one walkthrough entry with its text, button label, media reference, resource number,
 * action tag and offer text, all changeable through setters.
 */
package com.dordavia.sling.model.catalogue;

public class SecondWalkthroughItem {
    /**
     * These initial values are assigned before the constructor body runs. The constructor then
     * overwrites mediaUrl, description, btnText, actionTag and resourceId with its arguments. Only
     * offerText keeps its initial empty string until setOfferText is called.
     */
    String mediaUrl="",offerText="", description, btnText, actionTag="";
    int resourceId=-1;

    /**
     * Passing null for mediaUrl or actionTag replaces the empty-string initial value with null.
     */
    public SecondWalkthroughItem(String description, String btnText, String mediaUrl, int resourceId, String actionTag) {
        this.description = description;
        this.btnText = btnText;
        this.mediaUrl = mediaUrl;
        this.resourceId = resourceId;
        this.actionTag = actionTag;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public String getOfferText() {
        return offerText;
    }

    public void setOfferText(String offerText) {
        this.offerText = offerText;
    }
}

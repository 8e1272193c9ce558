/*
 * Carries an app upgrade notice read from JSON by Gson: the message to show, the target version
 * code, the download URL and whether the upgrade is mandatory, each with a getter and setter.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an AppUpgrade JSON Object
 */
public class AppUpgrade {

    @SerializedName("appUpgradeMessage")
    private String appUpgradeMessage;

    @SerializedName("appVersionCode")
    private int appVersionCode;

    @SerializedName("appDownloadUrl")
    private String appDownloadUrl;

    /**
     * The JSON key is mandatory while the field is isMandatory, so renaming this field without the
     * annotation would stop Gson filling it.
     */
    @SerializedName("mandatory")
    private boolean isMandatory;

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppUpgradeMessage() {
        return appUpgradeMessage;
    }

    public void setAppUpgradeMessage(String appUpgradeMessage) {
        this.appUpgradeMessage = appUpgradeMessage;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }
}

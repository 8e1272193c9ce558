/*
 * Network-check settings read by Gson. When the JSON leaves a key out, Gson keeps the field's
 * default: checking off, a 60-second interval and 4 allowed disconnects.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class ChatRequestConfig {

    @SerializedName("isEnabledNetworkCheck")
    private int isNetworkCheckEnabled = 0;

    @SerializedName("nwCheckIntervalInSec")
    private int nwCheckIntervalInSec = 60;

    @SerializedName("noOfAllowedDisconn")
    private int noOfAllowedDisconn = 4;

    public int getNwCheckIntervalInSec() {
        return nwCheckIntervalInSec;
    }

    public void setNwCheckIntervalInSec(int nwCheckIntervalInSec) {
        this.nwCheckIntervalInSec = nwCheckIntervalInSec;
    }

    public int getNoOfAllowedDisconn() {
        return noOfAllowedDisconn;
    }

    public void setNoOfAllowedDisconn(int noOfAllowedDisconn) {
        this.noOfAllowedDisconn = noOfAllowedDisconn;
    }

    public boolean isNetworkCheckEnabled() {
        return isNetworkCheckEnabled == 1;
    }

    public void setNetworkCheckEnabled(boolean isEnabledNetworkCheck) {
        this.isNetworkCheckEnabled = isEnabledNetworkCheck ? 1 : 0;
    }

}

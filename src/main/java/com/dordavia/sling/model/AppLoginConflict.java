/*
 * A Response that also carries the app download link read from the appDownloadURL key.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class AppLoginConflict extends Response {

    @SerializedName("appDownloadURL")
    String appDownloadURL;

    public String getAppDownloadURL() {
        return appDownloadURL;
    }
}

/*
 * One country's partner entry as mapped by Gson: a partner id, the partner's API URL and an MFA
 * flag. GetPartnerAPIsResponse carries a list of these.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class CountryAPI {

    @SerializedName("partnerId")
    private int partnerId;

    @SerializedName("partnerAPIURL")
    private String partnerAPIURL;

    /**
     * Kept as the raw int from the JSON, 0 when absent. Unlike isSelfSMS in
     * GetPartnerAPIsResponse, no getter turns it into a boolean, so callers compare the number
     * themselves.
     */
    @SerializedName("isMFAEnabled")
    private int isMFAEnabled;

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerAPIURL() {
        return partnerAPIURL;
    }

    public void setPartnerAPIURL(String partnerAPIURL) {
        this.partnerAPIURL = partnerAPIURL;
    }

    public int getIsMFAEnabled() {
        return isMFAEnabled;
    }

    public void setIsMFAEnabled(int isMfaEnabled) {
        this.isMFAEnabled = isMfaEnabled;
    }
}

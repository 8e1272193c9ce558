/*
 * Package-private base of the login request bodies. It holds the fields every login sends,
 * including three UTM values copied from install referrer data.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

class LoginRequest {
    @SerializedName("contactNo")
    private String contactNo;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("appId")
    private int appId;
    @SerializedName("utmSource")
    private String utmSource;
    @SerializedName("utmMedium")
    private String utmMedium;
    @SerializedName("utmCampaign")
    private String utmCampaign;

    /**
     * installReferrerInfo must not be null, since its three getters are called here. The UTM
     * strings are copied once, so later changes to that object are not seen by this request.
     */
    public LoginRequest(String contactNo, String groupId, String countryCode, int appId, InstallReferrerInfo
            installReferrerInfo) {
        this.contactNo = contactNo;
        this.groupId = groupId;
        this.countryCode = countryCode;
        this.appId = appId;
        this.utmSource = installReferrerInfo.getUtmSource();
        this.utmMedium = installReferrerInfo.getUtmMedium();
        this.utmCampaign = installReferrerInfo.getUtmCampaign();
    }
}

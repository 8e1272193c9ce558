/*
 * Request body asking for an OTP for the given number. The constructor always sets useHash to true
 * and a fixed hashKey. No field has a getter, so the object is only read through serialization.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class OTPRequest {
    @SerializedName("contactNo")
    private String contactNo;
    @SerializedName("gcmId")
    private String gcmId;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("appId")
    private int appId;
    @SerializedName("useHash")
    private boolean useHash;
    @SerializedName("hashKey")
    private String hashKey;

    public OTPRequest(String contactNo, String gcmId, String countryCode, int appId) {
        this.contactNo = contactNo;
        this.gcmId = gcmId;
        this.countryCode = countryCode;
        this.appId = appId;
        useHash = true;
        hashKey = "YOUR_HASH_KEY";
    }
}

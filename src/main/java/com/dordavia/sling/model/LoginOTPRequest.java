/*
 * Adds the user-entered OTP, under the "otp" key, to the base login fields. gcmId is passed into
 * the base's groupId slot.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LoginOTPRequest extends LoginRequest {
    @SerializedName("otp")
    private String otp;

    public LoginOTPRequest(String contactNo, String gcmId, String countryCode, int appId, String otp,
            InstallReferrerInfo installReferrerInfo) {
        super(contactNo, gcmId, countryCode, appId, installReferrerInfo);
        this.otp = otp;
    }
}

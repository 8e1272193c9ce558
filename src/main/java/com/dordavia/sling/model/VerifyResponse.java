/*
 * Gson model of a verification reply carrying the user's role, the old-user flag, the SMS
 * verification flag and a country code.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class VerifyResponse {

    /**
     * Values compared against getRole; a reply without a "role" key leaves 0, which matches
     * neither constant.
     */
    public static final int ROLE_TUTOR = 1;
    public static final int ROLE_STUDENT = 2;

    @SerializedName("role")
    private int role;

    @SerializedName("isUserOld")
    private int isUserOld;

    @SerializedName("isSmsVerificationDone")
    private int isSmsVerificationDone;

    /**
     * Read from the "countryCode" key into a field named for the ISO code.
     */
    @SerializedName("countryCode")
    private String countryISOCode;


    public int getRole() {
        return role;
    }


    public void setRole(int role) {

        this.role = role;
    }

    public int getIsUserOld() {
        return isUserOld;
    }

    public void setIsUserOld(int isUserOld) {
        this.isUserOld = isUserOld;
    }

    /**
     * True only when the field is exactly 1, so 0, any other number, or an absent key gives false.
     */
    public boolean isSmsVerificationDone() {
        return isSmsVerificationDone == 1;
    }

    public void setIsSmsVerificationDone(int isSmsVerificationDone) {
        this.isSmsVerificationDone = isSmsVerificationDone;
    }


    public String getCountryISOCode() {
        return countryISOCode;
    }

    public void setCountryISOCode(String countryISOCode) {
        this.countryISOCode = countryISOCode;
    }
}

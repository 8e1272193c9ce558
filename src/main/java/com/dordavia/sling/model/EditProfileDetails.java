/*
 * The constructor sets every field and only getters follow, so a changed profile needs a new
 * instance.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST_EDIT_PROFILE_DETAILS, under the keys of the user profile (UtterUser.ProfileData).
 */
public class EditProfileDetails {

    /**
     * userName has no getter: it is only written into the body.
     */
    @SerializedName("userName")
    private String userName;

    /**
     * The Java name says ISO code, but the value goes out under the JSON key countryCode.
     */
    @SerializedName("countryCode")
    private String countryISOCode;

    @SerializedName("contactNo")
    private String contactNo;

    /**
     * fullName goes out under userFullName, so a change to its key must match the profile's key.
     */
    @SerializedName("userFullName")
    private String fullName;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("email")
    private String email;

    public EditProfileDetails(String userName, String countryISOCode, String contactNo, String fullName, String displayName, String email) {
        this.userName = userName;
        this.countryISOCode = countryISOCode;
        this.contactNo = contactNo;
        this.fullName = fullName;
        this.displayName = displayName;
        this.email = email;
    }

    public String getCountryISOCode() {
        return countryISOCode;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}

/*
 * Extends LoginResponse with social-login identity fields. None of them has a setter, so they are
 * filled only by deserialization.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LoginDirectResponse extends LoginResponse {
    @SerializedName("facebookId")
    private String facebookId;
    /**
     * The JSON key is "emailId", but the field and getter use the shorter name email.
     */
    @SerializedName("emailId")
    private String email;
    @SerializedName("googleId")
    private String googleId;
    @SerializedName("signupMethod")
    private String signupMethod;

    public String getFacebookId() {
        return facebookId;
    }

    public String getEmail() {
        return email;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getSignupMethod() {
        return signupMethod;
    }
}

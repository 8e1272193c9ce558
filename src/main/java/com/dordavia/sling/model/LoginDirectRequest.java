/*
 * Builds the JSON body for a direct login. It adds a loginType, a signupMethod and the identity
 * fields that the chosen constructor fills to the base LoginRequest fields; any field a
 * constructor leaves null is dropped from the output under Gson's default settings.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LoginDirectRequest extends LoginRequest {
    @SerializedName("googleId")
    private String googleId;
    @SerializedName("signupMethod")
    private String signupMethod;
    @SerializedName("loginType")
    private int loginType;
    @SerializedName("facebookId")
    private String facebookId;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("profilePicUrl")
    private String profilePicUrl;
    @SerializedName("emailId")
    private String emailId;

    /**
     * Phone-based variant. contactNo goes to the base, and the social identity fields stay null.
     * The gcmId argument fills the base's groupId slot, so it is sent under the "groupId" key.
     * installReferrerInfo must be non-null, because the base calls its UTM getters.
     */
    public LoginDirectRequest(String contactNo, String gcmId, String countryCode, int appId, int loginType, String
            signupMethod, InstallReferrerInfo installReferrerInfo) {
        super(contactNo, gcmId, countryCode, appId, installReferrerInfo);
        this.loginType = loginType;
        this.signupMethod = signupMethod;
    }

    /**
     * Facebook-style variant, told apart from the Google one by its nine parameters. contactNo is
     * passed to the base as null.
     */
    public LoginDirectRequest(String gcmId, String countryCode, int appId, int loginType, String facebookId, String
            fullName, String profilePicUrl, String signupMethod, InstallReferrerInfo installReferrerInfo) {
        super(null, gcmId, countryCode, appId, installReferrerInfo);
        this.loginType = loginType;
        this.facebookId = facebookId;
        this.fullName = fullName;
        this.profilePicUrl = profilePicUrl;
        this.signupMethod = signupMethod;
    }

    /**
     * Google-style variant with ten parameters. It adds googleId and emailId; emailId comes before
     * profilePicUrl here, so positional arguments must follow that order.
     */
    public LoginDirectRequest(String gcmId, String countryCode, int appId, int loginType, String googleId, String
            fullName, String emailId, String profilePicUrl, String signupMethod, InstallReferrerInfo
            installReferrerInfo) {
        super(null, gcmId, countryCode, appId, installReferrerInfo);
        this.loginType = loginType;
        this.googleId = googleId;
        this.fullName = fullName;
        this.emailId = emailId;
        this.profilePicUrl = profilePicUrl;
        this.signupMethod = signupMethod;
    }
}

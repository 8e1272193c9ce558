/*
 * Login result shared by the OTP and direct login responses. Several flags arrive as JSON integers
 * and are exposed as booleans: each getter reads true only for 1, and each setter writes 1 or 0.
 * This keeps the value in the same JSON shape when it is written back.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("userName")
    private String userName;

    @SerializedName("password")
    private String password;

    /**
     * Stored as an int to match the server's numeric field, so a value such as 2 reads as false
     * from isFirstLogin().
     */
    @SerializedName("isFirstLogin")
    private int isFirstLogin;

    @SerializedName("role")
    private int role;

    @SerializedName("isUserOld")
    private int isUserOld;

    @SerializedName("isProfileMandatory")
    private int isProfileMandatory;

    @SerializedName("groupId")
    private int groupId;

    @SerializedName("creationDate")
    private long creationDate;

    /**
     * Unlike the integer flags above, this key is a JSON boolean and has no setter.
     */
    @SerializedName("isOtherCountry")
    private boolean isOtherCountry;

    public boolean isOtherCountry() {
        return isOtherCountry;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isFirstLogin() {
        return isFirstLogin == 1;
    }

    /**
     * Writes 1 for true and 0 for false, so isFirstLogin() returns the same boolean that was set.
     */
    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin ? 1 : 0;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isUserOld() {
        return isUserOld == 1;
    }

    public void setUserOld(boolean userOld) {
        isUserOld = userOld ? 1 : 0;
    }

    public boolean isProfileMandatory() {
        return isProfileMandatory == 1;
    }

    public void setIsProfileMandatory(boolean profileMandatory) {
        isProfileMandatory = profileMandatory ? 1 : 0;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }
}

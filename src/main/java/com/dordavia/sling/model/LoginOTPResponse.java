/*
 * Response to an OTP login. isValidOTP() is true only when the server sends 1; a 0, any other
 * number or a missing key gives false.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class LoginOTPResponse extends LoginResponse {
    @SerializedName("isValidOTP")
    private int isValidOTP;

    public boolean isValidOTP() {
        return isValidOTP == 1;
    }
}

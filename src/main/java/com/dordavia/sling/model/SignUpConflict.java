/*
 * Gson-mapped sign-up conflict made of a status code and a ConflictReasonResponse read from the
 * response key.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class SignUpConflict {

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("response")
    private ConflictReasonResponse response;


    /**
     * The errorCode argument is stored as statusCode.
     */
    public SignUpConflict(int errorCode, ConflictReasonResponse response) {
        this.statusCode = errorCode;
        this.response = response;
    }


    public int getStatusCode() {
        return statusCode;
    }

    public ConflictReasonResponse getResponse() {
        return response;
    }
}

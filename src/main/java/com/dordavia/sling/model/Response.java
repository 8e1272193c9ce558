/*
 * Gson target that exposes only the server's errorMessage, which is null when the key is absent.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("errorMessage")
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}

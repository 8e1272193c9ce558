/*
 * Gson target for one error entry, read from the reason, domain, message and extendedHelp keys; it
 * has no accessors.
 */
package com.dordavia.sling.model.translate;

import com.google.gson.annotations.SerializedName;

public class Errors {

    @SerializedName("reason")
    private String reason;
    @SerializedName("domain")
    private String domain;
    @SerializedName("message")
    private String message;
    @SerializedName("extendedHelp")
    private String extendedHelp;

}

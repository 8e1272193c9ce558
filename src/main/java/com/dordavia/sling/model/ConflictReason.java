/*
 * A key and value pair describing one conflict reason, read and written by Gson under "reasonKey"
 * and "reasonValue". It is immutable after construction.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class ConflictReason {
    @SerializedName("reasonKey")
    private String reasonKey;
    @SerializedName("reasonValue")
    private String reasonValue;

    /**
     * Named constant for one reason string. The class does not compare against it itself.
     */
    public static final String VALUE_CONTACT_NO = "contactNo";

    public ConflictReason(String reasonKey, String reasonValue) {
        this.reasonKey = reasonKey;
        this.reasonValue = reasonValue;
    }

    public String getReasonKey() {
        return reasonKey;
    }

    public String getReasonValue() {
        return reasonValue;
    }
}

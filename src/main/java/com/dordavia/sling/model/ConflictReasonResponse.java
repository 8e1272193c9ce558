/*
 * Wraps a single ConflictReason under the JSON key "response", so Gson can map that envelope.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class ConflictReasonResponse {
    @SerializedName("response")
    private ConflictReason response;

    public ConflictReasonResponse(ConflictReason conflictReason) {
        this.response = conflictReason;
    }

    public ConflictReason getResponse() {
        return response;
    }
}

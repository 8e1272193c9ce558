/*
 * Gson model that pairs a partner's numeric ID with that partner's verification payload.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class VerifiedPartnerData {

    @SerializedName("partnerID")
    private int partnerID;

    /**
     * Typed as Object, so Gson writes it using its runtime class. Reading JSON into it yields
     * generic maps, lists, strings, numbers or booleans rather than any specific class.
     */
    @SerializedName("partnerVerificationDataObj")
    private Object partnerVerificationDataObj;

    public VerifiedPartnerData(int partnerID, Object partnerVerificationDataObj) {
        this.partnerID = partnerID;
        this.partnerVerificationDataObj = partnerVerificationDataObj;
    }

    public int getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(int partnerID) {
        this.partnerID = partnerID;
    }

    public Object getPartnerVerificationDataObj() {
        return partnerVerificationDataObj;
    }

    public void setPartnerVerificationDataObj(Object partnerVerificationDataObj) {
        this.partnerVerificationDataObj = partnerVerificationDataObj;
    }
}

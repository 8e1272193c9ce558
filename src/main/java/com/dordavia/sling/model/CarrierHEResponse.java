/*
 * Gson model of a reply carrying a contact number and an integer subscription type, readable only
 * through getters.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class CarrierHEResponse {
    @SerializedName("contactNumber")
    private String contactNumber;
    @SerializedName("subsType")
    private int subsType;

    public String getContactNumber() {
        return contactNumber;
    }

    public int getSubsType() {
        return subsType;
    }
}

/*
 * Gson response listing per-country partner API entries together with a flag for whether SMS is
 * sent by the device itself.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPartnerAPIsResponse {

    @SerializedName("countryAPIMappingList")
    private ArrayList<CountryAPI> countryAPIMappingList;

    @SerializedName("isSelfSMS")
    private int isSelfSMS;

    public ArrayList<CountryAPI> getCountryAPIMappingList() {
        return countryAPIMappingList;
    }

    /**
     * Reports true only when the JSON gave exactly 1. A missing key (0) or any other number reads
     * as false.
     */
    public boolean getIsSelfSMS() {
        return isSelfSMS == 1;
    }
}

/*
 * Gson-mapped wrapper around the "supportedCountryList" array. The getter returns the held list
 * itself and the setter replaces the reference, so changes to either list are shared with the
 * caller.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SupportedCountries {
    @SerializedName("supportedCountryList")
    private
    ArrayList<SupportedCountry> supportedCountryList;

    public SupportedCountries(ArrayList<SupportedCountry> supportedCountryList) {
        this.supportedCountryList = supportedCountryList;
    }

    public ArrayList<SupportedCountry> getSupportedCountryList() {
        return supportedCountryList;
    }

    public void setSupportedCountryList(ArrayList<SupportedCountry> supportedCountryList) {
        this.supportedCountryList = supportedCountryList;
    }
}

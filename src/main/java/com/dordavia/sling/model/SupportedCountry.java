package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country the service is offered in, by its ISO code (the country table's isoCode).
 */
public class SupportedCountry {

    /**
     * Holds the ISO code despite the key's name.
     */
    @SerializedName("countryCode")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}

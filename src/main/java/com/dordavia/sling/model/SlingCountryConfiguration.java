/*
 * Per-country login flags and font setting. Each flag is an int that counts as enabled only when
 * it equals exactly 1, so 2 or -1 read as disabled.
 */
package com.dordavia.sling.model;

import com.google.gson.annotations.SerializedName;

public class SlingCountryConfiguration {

    @SerializedName("facebookEnabled")
    private int facebookEnabled = 0;

    @SerializedName("googleEnabled")
    private int googleEnabled = 0;

    @SerializedName("fontType")
    private String fontType;

    /**
     * googleEnabled is not a parameter, so it stays 0 and reports false unless deserialization
     * sets it.
     */
    public SlingCountryConfiguration(int facebookEnabled, String fontType) {
        this.facebookEnabled = facebookEnabled;
        this.fontType = fontType;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled == 1;
    }

    public String getFontType() {
        return fontType;
    }

    public boolean isGoogleEnabled () { return googleEnabled == 1; }
}

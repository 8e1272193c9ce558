/*
 * Holds one country's ISO code, name, dialing code, mobile number pattern and currency symbol. Two
 * getters derive values rather than returning fields: the flag drawable is looked up by name from
 * the ISO code, and the number pattern falls back to a built-in regex.
 */
package com.dordavia.sling.model;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.util.StringUtils;

/**
 * This class contains the name and international dialing code of an individual country.<br/>
 *
 */

public class Country {

    private String mISOCode;
    private String mName;
    private String mCallingCode;
    private String mMobileNumberFormat;
    private String mCurrencySymbol;

    public Country(String isoCode, String name, String callingCode, String mobileNumberFormat,
            String currencySymbol) {
        this.mISOCode = isoCode;
        this.mName = name;
        this.mCallingCode = callingCode;
        this.mMobileNumberFormat = mobileNumberFormat;
        this.mCurrencySymbol = currencySymbol;
    }

    /**
     * @return The country name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return International Dialing Code
     */
    public String getCallingCode() {
        return mCallingCode;
    }

    /**
     * @return Country flag resource id
     */
    public int getFlagResId() {
        // ISO code "IN" becomes "country_in" and is looked up as a drawable in the app package. A
        // null ISO code throws NullPointerException.
        String flagDrawableName = String.format("country_%s", mISOCode.toLowerCase());
        int resId = UtterApp.appContext.getResources()
                .getIdentifier(flagDrawableName, "drawable",
                        UtterApp.appContext.getPackageName());
        // getIdentifier returns 0 when no drawable has that name. A transparent color resource
        // then stands in, so callers always get a usable id.
        return resId != 0 ? resId : android.R.color.transparent;
    }
    /*
     * @return ISO Code
     */
    public String getISOCode() {
        return mISOCode;
    }

    public String getMobileNumberFormat() {
        // Used when no format is set or it is empty. It accepts 6 to 13 digits with no leading 0,
        // so "9876543210" matches and "0123456" does not.
        return StringUtils.isNullOrEmpty(mMobileNumberFormat) ? "^[1-9]\\d{5,12}$" : mMobileNumberFormat;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.mCurrencySymbol = currencySymbol;
    }
}

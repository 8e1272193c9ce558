/*
 * Holds the utm source, medium and campaign taken from an install referrer, along with key and
 * value constants for referrer and Branch link parameters. The two static helpers work as a pair:
 * getPartsFromGPReferrerResponse splits the raw referrer string on a primary splitter, then
 * getValueDataFromGPReferrerResponse scans those parts for a key and returns the text after "=".
 */
package com.dordavia.sling.model;

import com.dordavia.sling.util.StringUtils;

public class InstallReferrerInfo {
    public static final String GPIR_SECONDARY_SPLITTER = "=";
    public static final String GPIR_PRIMARY_SPLITTER = "&";
    /**
     * String.split takes a regex, so the pipe is escaped to split on a literal "|". "&" and "="
     * have no special meaning in a regex and need no escape.
     */
    public static final String GPIR_PRIMARY_SPLITTER_2 = "\\|";


    public static final String KEY_GPIR_ADSPLAYLOAD = "adsplayload";
    public static final String KEY_GPIR_CAMPAIGNID = "campaignid";
    public static final String KEY_GPIR_NETWORK = "network";
    public static final String KEY_GPIR_CAMPAIGNTYPE = "campaigntype";
    public static final String KEY_GPIR_CONV = "conv";
    public static final String KEY_GPIR_UTM_CAMPAIGN = "utm_campaign";
    public static final String KEY_GPIR_UTM_SOURCE = "utm_source";
    public static final String KEY_GPIR_UTM_MEDIUM = "utm_medium";
    public static final String VAL_UTM_SOURCE_GOOGLE_AD = "Google Ads";
    public static final String VAL_UTM_MEDIUM_UAC = "UAC";
    public static final String VAL_GPIR_YOUTUBEADS = "youtubeads";
    public static final String VAL_GPIR_PCAMPAIGN_INLINE = "pcampaignid=inline";
    public static final String KEY_GPIR_UTM_FEATURE = "utm_feature";
    public static final String VAL_BRANCH_FEATURE_PAID_ADVERTISING = "paid advertising";
    public static final String VAL_BRANCH_FEATURE_MARKETING = "marketing";
    public static final String VAL_UTM_SOURCE_FACEBOOK_AD = "Facebook Ads";
    public static final String KEY_BRANCH_CHANNEL = "~channel";
    public static final String KEY_BRANCH_CAMPAIGN = "~campaign";
    public static final String KEY_BRANCH_FEATURE = "~feature";
    public static final String KEY_BRANCH_UTTER_DEEP_LINK = "utter_deep_link";
    public static final String KEY_BRANCH_UTTER_GROUP_ID = "utter_group_id";
    public static final String KEY_BRANCH_IS_FIRST_SESSION = "+is_first_session";
    public static final String KEY_BRANCH_CLICKED_BRANCH_LINK = "+clicked_branch_link";
    public static final String VAL_UTM_SOURCE_BRANCH = "Branch";


    /**
     * Filled only through the setters. The helpers below never write these fields.
     */
    private String utmSource;
    private String utmMedium;
    private String utmCampaign;

    public String getUtmSource() {
        return utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    /**
     * A null or blank input returns an empty array, so the scan below simply finds nothing. For
     * example, "utm_source=Google Ads&utm_medium=UAC" split on "&" gives two parts. split drops
     * trailing empty strings.
     */
    public static String[] getPartsFromGPReferrerResponse(String refURL, String splitter) {
        String parts[] = new String[0];
        if (StringUtils.isNotBlank(refURL)) {
            parts = refURL.split(splitter);
        }
        return parts;
    }

    /**
     * A part matches when it contains the key anywhere, not only at its start, and the first such
     * part wins. With key "utm_medium" and the two parts above, it returns "UAC". A null array
     * throws NullPointerException.
     */
    public static String getValueDataFromGPReferrerResponse(String key, String[] partsArray) {
        for (String partString : partsArray) {
            if (partString.contains(key)) {
                // Reassigning partsArray does not disturb the loop, because the enhanced for
                // already holds the original array. A part like "a=b=c" yields only "b".
                partsArray = partString.split(GPIR_SECONDARY_SPLITTER);
                // A matching part with no "=", or with an empty value such as "utm_source=",
                // splits to one element. The scan then moves on to later parts, and ends with ""
                // if none qualifies.
                if (partsArray.length >= 2) {
                    return partsArray[1];
                }
            }
        }
        return "";
    }

}

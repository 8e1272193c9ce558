/*
 * Read-only holder that Gson fills from the payment config. It has no setters or constructor, so
 * every value is exactly what the config sent. It holds the two server endpoints plus four
 * merchant values, all strings.
 */
package com.dordavia.sling.model.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Paytm merchant settings of the payment config; the checksums are made and checked by the
 * server at the two URLs.
 */
public class PaytmPSConfig {

    @SerializedName("checksumGenerationURL")
    private String checksumGenerationURL;

    @SerializedName("checksumVerificationURL")
    private String checksumVerificationURL;

    /**
     * mid, channelId, industryTypeId and website are kept as opaque strings; nothing checks or
     * changes them.
     */
    @SerializedName("mid")
    private String mid;

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("industryTypeId")
    private String industryTypeId;

    @SerializedName("website")
    private String website;

    public String getChecksumGenerationURL() {
        return checksumGenerationURL;
    }

    public String getChecksumVerificationURL() {
        return checksumVerificationURL;
    }

    public String getMid() {
        return mid;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }

    public String getWebsite() {
        return website;
    }
}

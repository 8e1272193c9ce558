// Stand-in for the Paytm PG SDK's PaytmMerchant (com.paytm.pgsdk, not served): the merchant's checksum
// generation and verification URLs.
package com.paytm.pgsdk;

public class PaytmMerchant {
    private final String checksumGenerationURL, checksumVerificationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumVerificationURL = checksumVerificationURL;
    }

    public String getChecksumGenerationURL() {
        return checksumGenerationURL;
    }

    public String getChecksumVerificationURL() {
        return checksumVerificationURL;
    }
}

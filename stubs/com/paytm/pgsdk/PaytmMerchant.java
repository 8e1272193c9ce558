// Stand-in for the Paytm PG SDK's PaytmMerchant (com.paytm.pgsdk, not served): the merchant's checksum
// URLs, which no payment page here uses.
package com.paytm.pgsdk;

public class PaytmMerchant {
    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
    }
}

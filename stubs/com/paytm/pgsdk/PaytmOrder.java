// Stand-in for the Paytm PG SDK's PaytmOrder (com.paytm.pgsdk, not served): the order's request parameters,
// which no payment page here uses.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {
    public PaytmOrder(Map<String, String> requestParamMap) {
    }
}

// Stand-in for the Paytm PG SDK's PaytmClientCertificate (com.paytm.pgsdk, not served): the optional
// client certificate; the app passes none.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}

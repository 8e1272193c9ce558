// Stand-in for the Fortumo SDK's MpUtils (package mp, not served). Every payment ends unpaid
// (MESSAGE_STATUS_FAILED) unless a test first calls setNextPaymentAnswer.
package mp;

import android.content.Context;

public class MpUtils {
    public static final int MESSAGE_STATUS_PENDING = 1;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    private static int nextBillingStatus = MESSAGE_STATUS_FAILED;
    private static String nextPriceAmount;

    /**
     * Empty here; Fortumo's sends a payment status broadcast under this permission.
     */
    public static void enablePaymentBroadcast(Context context, String permission) {
    }

    /** The answer of the next payment only: a status above and the price charged. */
    public static synchronized void setNextPaymentAnswer(int billingStatus, String priceAmount) {
        nextBillingStatus = billingStatus;
        nextPriceAmount = priceAmount;
    }

    static synchronized PaymentResponse takeAnswer() {
        PaymentResponse answer = new PaymentResponse(nextBillingStatus, nextPriceAmount);
        nextBillingStatus = MESSAGE_STATUS_FAILED;
        nextPriceAmount = null;
        return answer;
    }
}

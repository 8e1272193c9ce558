// Stand-in for the Fortumo SDK's payment screen (package mp, not served): at once hands back the answer
// MpUtils holds for this payment, unpaid unless a test set another.
package mp;

import android.app.Activity;
import android.os.Bundle;

public class MpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentResponse answer = MpUtils.takeAnswer();
        setResult(answer.getBillingStatus() == MpUtils.MESSAGE_STATUS_FAILED ? RESULT_CANCELED : RESULT_OK,
                answer.toIntent());
        finish();
    }
}

/*
 * Shows the payment history fragment inside the navigation-drawer screen.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dordavia.utter.mm.R;

public class ScrPayment extends NavDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_payment);
        Fragment paymentHistoryFragment = new PaymentHistoryFragment();
        replaceFragment(paymentHistoryFragment, R.id.flContainer);
    }

}

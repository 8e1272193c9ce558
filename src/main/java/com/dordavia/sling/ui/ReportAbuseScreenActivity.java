/*
 * Screen whose layout hosts a ReportAbuseFragment, placed into its flContainer frame.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;

import com.dordavia.utter.mm.R;

public class ReportAbuseScreenActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_abuse_screen_activity);
        replaceFragment(new ReportAbuseFragment(), R.id.flContainer);
    }
}

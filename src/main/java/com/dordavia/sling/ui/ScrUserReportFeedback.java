/*
 * Navigation-drawer screen that titles itself as the detailed test report and places a
 * UserReportFeedbackFragment into its flContainer frame.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;

import com.dordavia.utter.mm.R;

public class ScrUserReportFeedback extends NavDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_user_report_feedback);
        setTitle(getString(R.string.lbl_detailed_test_report));
        replaceFragment(new UserReportFeedbackFragment(), R.id.flContainer);
    }

}

/*
 * Shows the report-abuse layout as this fragment's view and keeps the inflated root in a field.
 * Inflating with a null parent means the root's layout parameters are not resolved against a
 * container.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.utter.mm.R;

public class ReportAbuseFragment extends DialogHostFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_abuse_screen_fragment, null);
        return rootView;
    }
}

/*
 * Lists the user's report scores in two titled sections, needing improvement and proficient.
 * onCreateView builds the RecyclerView and its adapter over the items list. Only after that does
 * it call populateItems, because populateItems ends by notifying that adapter. populateItems
 * copies every report from ProductTopicReportController into userReports and sorts each one by its
 * normalized right count. It then rebuilds items as a title followed by that section's reports.
 * Screen tracking starts in onResume and stops in onPause under the same key.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.ProductTopicReportController;
import com.dordavia.sling.model.Item;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.catalogue.UserReportFeedbackTitle;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserReportFeedbackFragment extends DialogHostFragment {
    View rootView;
    UserFeedbackAdapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerView scoreRecyclerView;
    /**
     * Scratch copy of the controller's reports; populateItems empties it entry by entry.
     */
    HashMap<Integer, UserReports> userReports = new HashMap<>();
    /**
     * Mixes section titles and reports; populateItems fills it in place for the adapter it was
     * given to.
     */
    ArrayList<Item> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_user_report_feedback, null);
        scoreRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvScoreList);
        layoutManager = new LinearLayoutManager(getActivity());
        scoreRecyclerView.setLayoutManager(layoutManager);
        adapter = new UserFeedbackAdapter(getActivity(), items);
        scoreRecyclerView.setAdapter(adapter);
        populateItems();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgUserReportFeedback",
                new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_user_report_feedback)).build());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgUserReportFeedback");
    }

    private void populateItems() {
        // items is cleared before the null check, so an early return leaves it empty.
        this.items.clear();
        if (this.userReports == null || ProductTopicReportController.getInstance().getAllUserReports() == null) {
            return;
        }
        this.userReports.clear();
        this.userReports.putAll(ProductTopicReportController.getInstance().getAllUserReports());
        ArrayList<UserReports> needImprovements = new ArrayList<>();
        ArrayList<UserReports> proficients = new ArrayList<>();
        for (Iterator<Map.Entry<Integer, UserReports>> iter = this.userReports.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Integer, UserReports> report = iter.next();
            UserReports userReport = report.getValue();
            // Above 5 counts as proficient; exactly 5.0 goes to improvement, while 5.1 is
            // proficient.
            if (userReport.getRightCountNormalized() > 5f) {
                proficients.add(userReport);
            } else {
                needImprovements.add(userReport);
            }
            // Each entry is removed once sorted, so userReports is empty after the loop.
            iter.remove();
        }

        // A title is added only for a non-empty section, and within each section reports keep the
        // HashMap iteration order.
        if (!needImprovements.isEmpty()) {
            this.items.add(new UserReportFeedbackTitle(getActivity().getString(R.string.lbl_improvement_needed), 0));
            this.items.addAll(needImprovements);
        }

        if (!proficients.isEmpty()) {
            this.items.add(new UserReportFeedbackTitle(getActivity().getString(R.string.lbl_proficient), 1));
            this.items.addAll(proficients);
        }

        this.adapter.notifyDataSetChanged();
    }
}

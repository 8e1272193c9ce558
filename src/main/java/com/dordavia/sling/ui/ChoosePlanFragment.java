/*
 * Lists the purchasable plans from CatalogueController as one inflated row each, with a price
 * button and, for promoted plans, the plan's regular amount as a second, highlighted price.
 * Tapping a button maps its tag back to a plan. The plan's amounts, session count, description,
 * validity and id then go in a Bundle to UpgradePlanFragment, which replaces this screen. The
 * catalogue-subscription flag read from the arguments is passed along unchanged.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

/**
 * Fragment to display the list of plans
 */
public class ChoosePlanFragment extends DialogHostFragment implements View.OnClickListener {

    View rootView;
    Bundle arguments;
    /**
     * Loaded once in onCreateView; button tags index into this list, so it must keep the order in
     * which rows were added.
     */
    private ArrayList<Plan> plans = null;
    boolean isCatalogueSubscription = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.log(Log.DEBUG, "FrgChoosePlan", "onCreateView");

        rootView = inflater.inflate(R.layout.frg_choose_plan, container, false);

        getActivity().setTitle(getString(R.string.title_add_live_sessions));

        arguments = getArguments();
        if (arguments != null) {
            // Stays false when the key is absent or when there are no arguments at all.
            isCatalogueSubscription = arguments.getBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", false);
        }

        plans = CatalogueController.getInstance().getPlans(3);

        showPlans();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgChoosePlan",
                new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_payment_live_tutor_top_up)).build());
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgChoosePlan");
    }

    private void showPlans() {
        if (plans != null) {
            // construct the view for each plan
            int planSize = plans.size();
            for (int i = 0; i < planSize; i++) {
                Plan plan = plans.get(i);
                double promotionalAmount = plan.getPromotionalPlanAmount();
                // A positive promotional amount goes on the button and the plan amount is passed
                // third; otherwise -1 there hides the second price. For a plan of 10 with a
                // promotion of 7, the button shows 7 and the second text shows 10.
                if (promotionalAmount > 0) {
                    addPlanOption(plan.getNoOfLiveSessions(), promotionalAmount, plan.getPlanAmount());
                } else {
                    addPlanOption(plan.getNoOfLiveSessions(), plan.getPlanAmount(), -1);
                }
            }
        }
    }

    /**
     * Add a view for each subscription option
     *
     * @param noOfSessions number of live sessions in the plan
     */
    public View addPlanOption(int noOfSessions, double amount, double promotionalAmount) {
        LinearLayout llTopUpOptions = (LinearLayout) rootView.findViewById(R.id.llTopUpOptions);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added to the container on the next line.
        View v = inflater.inflate(R.layout.top_up_plan_item, null);
        llTopUpOptions.addView(v);

        TextView tvNoOfLiveSessions = (TextView) v.findViewById(R.id.tvNoOfLiveSessions);
        tvNoOfLiveSessions.setText(String.format(getString(R.string.top_up_option_text), noOfSessions + ""));

        Button btnTopUp = (Button) v.findViewById(R.id.btnTopUp);
        String amountStr = "" + StringUtils.formatDouble(amount);
        // The currency symbol is looked up from the stored USER_COUNTRY preference, which defaults
        // to an empty string when unset.
        btnTopUp.setText(LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", "")) + amountStr);

        // Tag is the row's index among the container's children; it matches the plan's index only
        // while the container holds nothing but these rows in order, e.g. the third row gets tag 2
        // and maps to plans.get(2).
        btnTopUp.setTag(llTopUpOptions.getChildCount() - 1);
        btnTopUp.setOnClickListener(this);

        TextView tvActualAmt = (TextView) v.findViewById(R.id.tvActualAmt);
        // -1 is the value showPlans passes when the plan has no promotion.
        if (promotionalAmount == -1) {
            tvActualAmt.setVisibility(View.GONE);
        } else {
            tvActualAmt.setVisibility(View.VISIBLE);
            String promotionalAmountStr = "" + StringUtils.formatDouble(promotionalAmount);
            tvActualAmt.setText(LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", "")) + promotionalAmountStr);
            TextHighlighter highlighter = new TextHighlighter(getActivity());
            SelectedTextIndices selectedTextIndices = new SelectedTextIndices(0, tvActualAmt.getText().length());
            ArrayList<SelectedTextIndices> indices = new ArrayList<SelectedTextIndices>();
            indices.add(selectedTextIndices);
            // Applies the highlighter over the full length of the second price's text, using
            // black.
            highlighter.highlight(tvActualAmt, indices, R.color.black);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopUp:
                // The tag was boxed as an Integer in addPlanOption, so this cast unboxes it.
                int planIndex = (Integer) v.getTag();
                openPayment(plans.get(planIndex));
                break;
        }
    }

    private void openPayment(Plan plan) {
        AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_topup_option_clicked), "" + plan.getPlanId())).addDimension(4, "" + plan.getPlanId()).build());
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_PAYMENT_AMOUNT", StringUtils.formatDouble(plan.getPlanAmount()));
        // Sent even without a promotion, in which case it is the formatted value of an amount that
        // is not positive.
        bundle.putString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", StringUtils.formatDouble(plan.getPromotionalPlanAmount()));
        bundle.putString("EXTRA_AVAILABLE_SESSIONS", plan.getNoOfLiveSessions() + "");
        bundle.putString("EXTRA_PLAN_DESCRIPTION", plan.getPlanDescription() + "");
        bundle.putInt("EXTRA_PLAN_VALIDITY", plan.getPlanValidity());
        bundle.putString("EXTRA_PLAN_ID", plan.getPlanId() + "");
        bundle.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", isCatalogueSubscription);
        // Built by class name with the bundle as its arguments, then swapped into flContainer
        // through the host activity's back-stack replace.
        Fragment upgradePlanFragment = Fragment.instantiate(getActivity(), UpgradePlanFragment.class.getName(), bundle);
        ((BaseActivity) getActivity()).replaceFragmentWithBackStack(upgradePlanFragment, R.id.flContainer);
    }
}

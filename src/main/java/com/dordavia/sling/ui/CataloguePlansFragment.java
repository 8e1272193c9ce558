/*
 * Shows a list of upgrade plans and hands the chosen one to a payment screen. For users whose
 * stored country is KW, it first asks CarrierBillingHelper for carrier details, shows a blocking
 * loading dialog, and waits for event 215 or 216 on EventBus channel 8 before loading plans. Other
 * users get plans loaded at once. Loading reads plan items from PlanStore, filters KW plans by
 * carrier subscription type, picks a default row and binds the adapter. Row clicks move the
 * selection kept in selectedIndex, and Continue packs that plan's fields into arguments for
 * UpgradePlanFragment.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.payment.CarrierBillingHelper;
import com.dordavia.sling.model.payment.CarrierSubscriptionType;
import com.dordavia.sling.model.viewmodel.PlanItemViewModel;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

/**
 * Receives clicks from the Continue button, the help icon and the plan rows (the adapter is given
 * this listener), and receives EventBus notifications while registered.
 */
public class CataloguePlansFragment extends DialogHostFragment implements View.OnClickListener, EventListener {

    View rootView;
    LayoutInflater layoutInflater;
    ProgressMessageDialog loadingDialog;
    int subscriptionType;
    RecyclerView plansList;
    PlanSelectionAdapter plansAdapter;
    LinearLayoutManager layoutManager;
    CollapsingToolbarLayout collapsingToolbar;
    Button continueButton;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView learningText;
    private ImageView helpIcon;
    private ImageView upgradeIcon;

    /**
     * Starts empty, so if loading never fills it, the adapter still gets a non-null list and
     * Continue shows the select-a-plan toast.
     */
    private ArrayList<PlanItemViewModel> plans = new ArrayList<>();
    /**
     * Index into plans, or -1 for no selection. Because it lives on the fragment instance, it
     * survives while the fragment sits on the back stack, so returning from payment keeps the
     * earlier choice.
     */
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_catalogue_plans, container, false);

        initViews();

        // The KW path defers loadPlans until eventNotify reacts to event 215 or 216. The listener
        // must be registered before that reply can come back, and the non-cancelable dialog keeps
        // the user from acting on an empty list meanwhile.
        if (isKuwaitUser()) {
            CarrierBillingHelper.getInstance().getHEForKuwait();
            registerForEvents();
            loadingDialog = new ProgressMessageDialog(getActivity());
            loadingDialog.setMessage(getString(R.string.str_progress_loading_msg));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            showHostedDialog(loadingDialog);
        } else {
            loadPlans();
        }

        return rootView;
    }

    private void initViews() {
        layoutInflater =
            (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Vertical and not reversed, so the rows appear in the same order as plans.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        plansList = (RecyclerView) rootView.findViewById(R.id.rvPlans);
        plansList.setLayoutManager(layoutManager);
        continueButton = (Button) rootView.findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        learningText = (TextView) rootView.findViewById(R.id.tvPersonalisedLearning);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.cpCollapsingToolbar);
        toolbar = (Toolbar) rootView.findViewById(R.id.tbBar);
        toolbar.setNavigationIcon(R.drawable.chat_ab_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back on the toolbar closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        helpIcon = (ImageView) toolbar.findViewById(R.id.ivHelp);
        upgradeIcon = (ImageView) rootView.findViewById(R.id.ivUpgradeIcon);
        helpIcon.setOnClickListener(this);
        titleView.setText(getString(R.string.lbl_upgrade_to_premium));
        appBar = (AppBarLayout) rootView.findViewById(R.id.cpAppBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Fades the icon and text as the app bar collapses. For example, a scroll range of
                // 200 and an offset of -50 give 1 - 50/200 = 0.75, and a fully collapsed bar gives
                // 0.
                float alpha = 1 - (float) Math.abs(i) / appBarLayout.getTotalScrollRange();
                upgradeIcon.setAlpha(alpha);
                learningText.setAlpha(alpha);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops any items the host activity added, so this screen shows no
        // overflow items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requires the host to be ScrMyPlan, or the cast throws. The action bar and shadow hidden here
     * are shown again in onDestroyView, so the two methods must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ScrMyPlan) getActivity()).getSupportActionBar().hide();
        getActivity().findViewById(R.id.vShadow).setVisibility(View.GONE);
        setHasOptionsMenu(true);
        AnalyticsManager.getInstance()
            .trackScreen(getActivity(), "FrgCataloguePlans",
                new TrackingEvent.Builder().setScreenName(
                    getString(R.string.anl_scr_multiple_plan_selection)).build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the trackScreen call in onResume under the same screen key.
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgCataloguePlans");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ScrMyPlan) getActivity()).getSupportActionBar().show();
        getActivity().findViewById(R.id.vShadow).setVisibility(View.VISIBLE);
        // Runs on every view teardown, also for non-KW users who never registered.
        unregisterForEvents();
    }

    /**
     * Runs again each time the view is recreated, rebuilding the adapter from the store.
     */
    public void loadPlans() {
        ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();
        // With no catalogues, plans is left as it was, which is the empty initial list on first
        // load.
        if (catalogues != null && !catalogues.isEmpty()) {
            plans = PlanStore.getInstance().getPlanItems("ASC");
        }
        String countryPref = Preferences.getInstance().getString("USER_COUNTRY", "");
        // Repeats isKuwaitUser's check so the carrier filter applies only to KW users.
        if (countryPref.equalsIgnoreCase("KW")) {
            applyCarrierFilter();
        }
        setupAdapter();
    }

    private void applyCarrierFilter() {
        subscriptionType = CarrierBillingHelper.getInstance().getUserCarrierSubscriptionType();
        if (!plans.isEmpty()) {
            // Prepaid keeps 1- and 7-day plans, and postpaid or any other type keeps 28–31-day
            // plans. For example, validities 1, 7, 30 and 90 become 1 and 7 for prepaid, and 30
            // for postpaid.
            switch (CarrierSubscriptionType.get(subscriptionType)) {
                case POSTPAID:
                    keepMonthlyPlans(plans);
                    break;
                case PREPAID:
                    keepDailyAndWeeklyPlans(plans);
                    break;
                default:
                    keepMonthlyPlans(plans);
                    break;
            }
        }
    }

    /**
     * Always called with plans itself as allPlans. The matches are copied out before plans is
     * cleared, because clearing first would empty the list being read.
     */
    private void keepDailyAndWeeklyPlans(ArrayList<PlanItemViewModel> allPlans) {
        ArrayList<PlanItemViewModel> filteredPlans = new ArrayList<>();
        for (PlanItemViewModel planItemViewModel : allPlans) {
            if (planItemViewModel.getPlan().getPlanValidity() == 1 || planItemViewModel.getPlan().getPlanValidity() == 7) {
                filteredPlans.add(planItemViewModel);
            }
        }
        plans.clear();
        plans.addAll(filteredPlans);
    }

    private void keepMonthlyPlans(ArrayList<PlanItemViewModel> allPlans) {
        ArrayList<PlanItemViewModel> filteredPlans = new ArrayList<>();
        for (PlanItemViewModel planItemViewModel : allPlans) {
            // The bounds are inclusive, so 28, 29, 30 and 31 all count as monthly.
            if (planItemViewModel.getPlan().getPlanValidity() >= 28
                && planItemViewModel.getPlan().getPlanValidity() <= 31) {
                filteredPlans.add(planItemViewModel);
            }
        }
        plans.clear();
        plans.addAll(filteredPlans);
    }

    private void setupAdapter() {
        // The default must be chosen before the adapter is built, because the adapter receives
        // selectedIndex at construction.
        selectDefaultPlan();
        plansAdapter = new PlanSelectionAdapter(getActivity(), plans, this, selectedIndex);
        plansList.setAdapter(plansAdapter);
    }

    private void selectDefaultPlan() {
        // Leaves an existing choice alone, so a reload after returning from payment does not reset
        // it. The first row flagged as default wins: flags false, true, true give index 1.
        if (selectedIndex == -1) { //default index not set
            int i = 0;
            while (i < plans.size()) {
                if (plans.get(i).isDefault()) {
                    selectedIndex = i;
                    break;
                }
                i++;
            }
            // With an empty list, selectedIndex stays -1, so Continue asks the user to select a
            // plan.
            if (selectedIndex == -1 && !plans.isEmpty()) selectedIndex = 0;
        }
    }

    private boolean isKuwaitUser() {
        String countryPref = Preferences.getInstance().getString("USER_COUNTRY", "");
        return (countryPref.equalsIgnoreCase("KW"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                // -1 only when no row was ever chosen and the list was empty at adapter setup.
                if (selectedIndex != -1) {
                    Plan selectedPlan = plans.get(selectedIndex).getPlan();
                    proceedToPayment(selectedPlan);
                } else {
                    UiUtils.showToast(getString(R.string.msg_select_plan), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.llParent:
                // The row's tag is cast straight to Integer and used as the new index into plans.
                selectedIndex = (Integer) view.getTag();
                selectPlan(selectedIndex);
                break;
            case R.id.ivHelp:
                // Opens help with fixed arguments and then logs a tracking event. As the last
                // case, it needs no break.
                Analytics.getInstance().openHelp(getActivity(),
                    "7",
                    "Payment Options",
                    "Need help with payment", null);
                AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder(
                    "Payments",
                    "BTN_CLICKED",
                    getString(R.string.anl_payment_faq_btn_clicked)).build());
        }
    }

    /**
     * The parameter shadows the field. The loop reads this.selectedIndex, which onClick has
     * already set to the same value. Every other row's flag becomes the negation of the selected
     * row's flag.
     */
    private void selectPlan(int selectedIndex) {
        for (int i = 0; i < plans.size(); i++) {
            if (i != selectedIndex) {
                plans.get(i).setDefault(!plans.get(this.selectedIndex).isDefault());
            }
        }
        plans.get(this.selectedIndex).setDefault(plans.get(this.selectedIndex).isDefault());
        // The adapter is handed the same list and redrawn in full so each row picks up its new
        // flag.
        plansAdapter.setPlans(plans);
        plansAdapter.notifyDataSetChanged();
    }

    /**
     * Amounts are formatted with StringUtils.formatDouble. Session count, description and id are
     * turned into strings by concatenating with "", so a null description becomes the text null.
     * Validity stays an int.
     */
    private void proceedToPayment(Plan selectedPlan) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_PAYMENT_AMOUNT",
            StringUtils.formatDouble(selectedPlan.getPlanAmount()));
        arguments.putString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT",
            StringUtils.formatDouble(selectedPlan.getPromotionalPlanAmount()));
        arguments.putString("EXTRA_AVAILABLE_SESSIONS",
            "" + selectedPlan.getNoOfLiveSessions());
        arguments.putString("EXTRA_PLAN_DESCRIPTION",
            "" + selectedPlan.getPlanDescription());
        arguments.putInt("EXTRA_PLAN_VALIDITY", selectedPlan.getPlanValidity());
        arguments.putString("EXTRA_PLAN_ID", "" + selectedPlan.getPlanId());
        arguments.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
        arguments.putBoolean("EXTRA_IS_MULTIPLAN", true);
        // Replacing with a back stack entry lets Back return here. That destroys this view, which
        // runs onDestroyView first.
        Fragment shortTermiumPaymentsFragment = Fragment.instantiate(getActivity(), UpgradePlanFragment.class.getName(), arguments);
        ((BaseActivity) getActivity()).replaceFragmentWithBackStack(shortTermiumPaymentsFragment, R.id.flContainer);
    }

    @Override
    public int eventNotify(int eventId, Object eventData) {
        // Only events 215 and 216 act here, and both do the same thing: close the loading dialog
        // and load plans. Any other event id is ignored. The return value is 2 in every case.
        switch (eventId) {
            case 215:
            case 216:
                dismissHostedDialog(loadingDialog);
                loadPlans();
                break;
        }
        return 2;
    }

    private void registerForEvents() {
        // Registers on channel 8 with the value 1000. unregisterForEvents removes it from the same
        // channel.
        EventBus.getInstance()
            .getChannel(8)
            .register(this, 1000);
    }

    private void unregisterForEvents() {
        EventBus.getInstance()
            .getChannel(8)
            .unregister(this);
    }
}

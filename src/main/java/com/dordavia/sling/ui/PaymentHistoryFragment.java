/*
 * Shows the user's payment history list and, above it, either the active-subscription section or a
 * subscribe banner. The list comes from PaymentController. When it is empty for a user who has
 * ever paid, it is fetched, and the result comes back through eventNotify. The fragment registers
 * on event dispatcher 8 in onCreate and unregisters in onDestroy. Events 178 and 179 settle the
 * list's state, 108 rebuilds the subscription area, and 217 and 218 end an unsubscribe. Tapping a
 * row opens PaymentHistorySummaryFragment with that payment's fields. The unlock button opens
 * ScrMyPlan, and the cancellation row opens a confirmation dialog whose positive button calls
 * unsubscribePlan. historyItems is shared by the adapter, the click handler and the event handler.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.database.UserPlanSubscriptionStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.UserPlanSubscription;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.payment.PaymentHistoryItem;
import com.dordavia.sling.status.PaymentProvider;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Payment History Fragment.
 */
public class PaymentHistoryFragment extends DialogHostFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, EventListener {

    /**
     * tvEmptyListSubTitle and emptySubtitle are both looked up from the same id, so they refer to
     * one view.
     */
    TextView tvEmptyListTitle;
    TextView emptySubtitle;
    TextView tvEmptyListSubTitle;
    LinearLayout subscriptionBanner;
    RelativeLayout cancellationLayout;
    LinearLayout activeSubscriptionLayout;
    Button unlockButton;
    ListView historyList;

    /**
     * Looked up inside activeSubscriptionLayout, not directly from the root view.
     */
    private TextView subscriptionDateText;

    private HistoryAdapter adapter;
    /**
     * Replaced as a whole from PaymentController on load and on event 178. The adapter and
     * onItemClick index it directly, so row positions always refer to the latest list.
     */
    private ArrayList<PaymentHistoryItem> historyItems;
    /**
     * Created only when a cancellation is confirmed, and dismissed on event 217 or 218.
     */
    private ProgressMessageDialog progressDialog;
    private ConfirmationDialog dialog;
    /**
     * Set in the paid branch of updateSubscriptionView. The cancellation click and event 217 read
     * its expiry and plan id.
     */
    private UserPlanSubscription subscription;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events arrive for the fragment's
        // whole life, not just while its view is shown.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_payment_history, container, false);
        getActivity().setTitle(R.string.option_payment_history);
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingEvent screenViewEvent = new TrackingEvent.Builder()
                .setScreenName(getString(R.string.anl_scr_payment_history))
                .build();
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgPaymentHistory", screenViewEvent);
    }

    void initViews() {
        historyList = (ListView) rootView.findViewById(R.id.lvPaymentHistory);
        adapter = new HistoryAdapter();
        tvEmptyListSubTitle = (TextView) rootView.findViewById(R.id.tvEmptyListSubTitle);
        // Fills historyItems and sets the loading, list or empty state before the adapter is
        // attached, so the adapter's first getCount already sees the loaded list.
        loadPaymentHistory();
        historyList.setAdapter(adapter);
        tvEmptyListSubTitle.setText(getString(R.string.msg_no_payment_history_text));
        tvEmptyListTitle = (TextView) rootView.findViewById(R.id.tvEmptyListTitle);
        emptySubtitle = (TextView) rootView.findViewById(R.id.tvEmptyListSubTitle);
        // Sets the default empty state: title hidden, subtitle shown. updateSubscriptionView below
        // may hide the subtitle again.
        tvEmptyListTitle.setVisibility(View.GONE);
        emptySubtitle.setVisibility(View.VISIBLE);
        historyList.setOnItemClickListener(this);
        subscriptionBanner = (LinearLayout) rootView.findViewById(R.id.llCatalogueSubscriptionBanner);
        activeSubscriptionLayout = (LinearLayout) rootView.findViewById(R.id.llCatalogueSubscriptionActive);
        cancellationLayout = (RelativeLayout) rootView.findViewById(R.id.rlSubscriptionCancellation);
        subscriptionDateText = (TextView) activeSubscriptionLayout.findViewById(R.id.tvCatalogueSubscriptionDate);
        unlockButton = (Button) rootView.findViewById(R.id.btnCatalogueUnlock);
        // Runs last because it uses every view field found above.
        updateSubscriptionView();
    }

    /**
     * With no active subscription, only the banner is hidden. An active paid user gets the renew
     * or expiry line for the newest subscription. An active unpaid user gets the banner with plan
     * text and the unlock button. Event 108 calls this again to refresh it.
     */
    private void updateSubscriptionView() {
        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            tvEmptyListSubTitle.setVisibility(View.GONE);
            if (SubscriptionController.getInstance().isPaidUser()) {
                subscriptionBanner.setVisibility(View.GONE);
                activeSubscriptionLayout.setVisibility(View.VISIBLE);

                // The first entry of the recent list is the one shown. subscription is reset to
                // null first, so an older value is not kept when the list is empty.
                ArrayList<UserPlanSubscription> subscriptions = UserPlanSubscriptionStore.getInstance().getRecentSubscriptions();
                subscription = null;
                if (!subscriptions.isEmpty()) {
                    subscription = subscriptions.get(0);
                }

                if (subscription != null) {
                    Plan plan = PlanStore.getInstance().getPlan(subscription.getPlanId());
                    if (plan != null) {
                        // Works on the number of digits. A validity of 365 gives "365", which has
                        // 3 characters, so the date line is shown. A validity of 9999 has 4
                        // characters, so both sections are hidden.
                        if (String.valueOf(plan.getPlanValidity()).length() < 4) {
                            subscriptionBanner.setVisibility(View.GONE);
                            activeSubscriptionLayout.setVisibility(View.VISIBLE);

                            int res;
                            // For a renewing plan, the cancellation row is shown and clickable.
                            // Otherwise it is hidden and its listener removed, so the row cannot
                            // open the cancel dialog.
                            if (subscription.isRenewal()) {
                                cancellationLayout.setVisibility(View.VISIBLE);
                                cancellationLayout.setOnClickListener(PaymentHistoryFragment.this);
                                res = R.string.msg_subscription_renews_on;
                            } else {
                                cancellationLayout.setVisibility(View.GONE);
                                cancellationLayout.setOnClickListener(null);
                                res = R.string.msg_subscription_expires_on;
                            }

                            // The expiry timestamp is formatted as day, full month name and
                            // four-digit year, then put into the format placeholder of the chosen
                            // string.
                            subscriptionDateText.setText(String.format(getString(res),
                                    DateUtils.formatDate("dd MMMM yyyy", subscription.getSubscriptionExipryTs())));
                        } else {
                            subscriptionBanner.setVisibility(View.GONE);
                            activeSubscriptionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Unpaid but active: the banner text depends on how many plans are stored, and the
                // unlock button is always shown below.
                subscriptionBanner.setVisibility(View.VISIBLE);
                ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();
                if (catalogues != null && !catalogues.isEmpty()) {
                    ArrayList<Plan> plans = PlanStore.getInstance().getAllPlans();
                    if (plans  != null && !plans.isEmpty()) {
                        // Only the first catalogue's id is stored.
                        int catalogueId = catalogues.get(0).getCatalogueId();
                        // put catalogueId in preferences
                        Preferences.getInstance().putInt("CURRENT_CATALOGUE_ID", catalogueId);
                        // With exactly one plan, the banner shows that plan's description, plus
                        // its offer text when the offer is not blank.
                        if (plans.size() == 1) {
                            TextView tvCatalogueSubscriptionStatus = ((TextView) subscriptionBanner.findViewById(R.id.tvCatalogueSubscriptionStatus));
                            tvCatalogueSubscriptionStatus.setText(plans.get(0).getPlanDescription() + "");

                            String offer = plans.get(0).getOffer();
                            if (StringUtils.isNotBlank(offer)) {
                                subscriptionBanner.findViewById(R.id.tvPaymentMethodOfferText).setVisibility(View.VISIBLE);
                                ((TextView) subscriptionBanner.findViewById(R.id.tvPaymentMethodOfferText)).setText(offer);
                            } else {
                                subscriptionBanner.findViewById(R.id.tvPaymentMethodOfferText).setVisibility(View.GONE);
                            }

                        } else if (plans.size() > 1){
                            // With several plans, a general access message replaces the plan
                            // description, and the offer line is hidden.
                            TextView tvCatalogueSubscriptionStatus = ((TextView) subscriptionBanner.findViewById(R.id.tvCatalogueSubscriptionStatus));
                            tvCatalogueSubscriptionStatus.setText(getString(R.string.lbl_get_access_to_all_topics));
                            subscriptionBanner.findViewById(R.id.tvPaymentMethodOfferText).setVisibility(View.GONE);
                        } else {
                            // some error occurred
                            UiUtils.showToast(getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        // With no stored plans, the banner is hidden and the empty subtitle is
                        // shown again.
                        subscriptionBanner.setVisibility(View.GONE);
                        tvEmptyListSubTitle.setVisibility(View.VISIBLE);
                    }

                }
                // Reached whether or not catalogues or plans were found, so the unlock button is
                // wired in every unpaid case.
                activeSubscriptionLayout.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                unlockButton.setOnClickListener(this);
            }
        } else {
            subscriptionBanner.setVisibility(View.GONE);
        }

    }

    /**
     * Each flag sets one view to VISIBLE or GONE on its own, and the views are looked up again on
     * every call. The list looked up here is the same ListView as historyList.
     */
    private void showState(boolean isLoading, boolean isListVisible, boolean isEmptyVisible) {
        ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.ivLoadingList);
        ListView list = (ListView) rootView.findViewById(R.id.lvPaymentHistory);
        View emptyList = rootView.findViewById(R.id.llEmptyList);

        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        list.setVisibility(isListVisible ? View.VISIBLE : View.GONE);
        emptyList.setVisibility(isEmptyVisible ? View.VISIBLE : View.GONE);
    }

    private void loadPaymentHistory() {

        // Reads the history the controller already holds, which may be null or empty.
        historyItems = PaymentController.getInstance().getPaymentHistory();

        // An empty local list with history on the server shows the loader and fetches it; event
        // 178 then reloads the list without fetching again.
        if (historyItems == null || historyItems.isEmpty()) {
            if(SubscriptionController.getInstance().isPaidUserEver()) {
                showState(true, false, false);
                PaymentController.getInstance().fetchPaymentHistory();
            } else {
                // A user who has never paid, with no local history, gets the empty state and no
                // fetch.
                showState(false, false, true);
            }
        } else {
            // Local history exists, so the list is shown without a fetch.
            showState(false, true, false);
        }

    }

    private void subscribeEvents() {
        // Listens on dispatcher 8 with priority 1000. eventNotify receives its events.
        EventBus.getInstance().getDispatcher(8).register(this, 1000);
    }

    private void unsubscribeEvents() {
        EventBus.getInstance().getDispatcher(8).unregister(this);
    }

    /**
     * position indexes historyItems directly, so it must match the list the adapter is showing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String status;
        final PaymentHistoryItem item = historyItems.get(position);

        int payType = item.getPaymentMethodId();
        status = "";
        // Uses the name of the first PaymentProvider whose value equals the item's payment method
        // id. If none matches, the name stays an empty string.
        for (PaymentProvider provider : PaymentProvider.values()) {
            if (provider.getValue() == payType) {
                status = provider.toString();
                break;
            }
        }

        Bundle bundle = new Bundle();
        // If the item's plan cannot be found, a toast is shown from isPlanMissing and the summary
        // screen does not open.
        if (!isPlanMissing(item)) {
            bundle.putBoolean("EXTRA_RESULT", true);
            // Timestamp, amount and plan id are passed as strings, and the product id as an int.
            bundle.putString("EXTRA_TS", item.getPaymentTS() + "");
            bundle.putString("EXTRA_METHOD", status);
            bundle.putString("EXTRA_AMOUNT", String.valueOf(item.getAmount()));
            bundle.putString("EXTRA_CURRENCY_CODE", item.getCurrencyCode());
            bundle.putString("EXTRA_ORDER_ID", item.getOrderId());
            bundle.putString("EXTRA_TRANSACTION_ID", item.getTransactionId());
            bundle.putString("EXTRA_PLAN_ID", item.getPlanId() + "");
            bundle.putInt("EXTRA_PRODUCT_ID", item.getProductId());

            Fragment frgTransactionStatus = new PaymentHistorySummaryFragment();
            frgTransactionStatus.setArguments(bundle);
            ((BaseActivity) getActivity()).replaceFragmentWithBackStack(frgTransactionStatus, R.id.flContainer);
        }

    }

    /**
     * Both checks for the plan and shows the error toast, so callers must not show their own toast
     * as well.
     */
    private boolean isPlanMissing(PaymentHistoryItem item) {
        boolean status = false;
        Plan plan = SubscriptionController.getInstance().getPlan(item.getPlanId());

        if (plan == null) {
            UiUtils.showToast(R.string.error_occurred, Toast.LENGTH_SHORT);
            status = true;
        }
        return status;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;

        // Handles the unlock button, the cancellation row, and the confirmation dialog's positive
        // button, because this fragment is passed to ConfirmationDialog as its listener.
        switch (v.getId()) {
            case R.id.btnCatalogueUnlock:
                TrackingEvent paymentOptionsEvent = new TrackingEvent.Builder("Payments",
                        "ACTION_OPEN_PAYMENT_OPTIONS", v.getContext().getString(R.string.anl_payment_options_from_payment_history))
                        .build();
                AnalyticsManager.getInstance().trackEvent(paymentOptionsEvent);
                intent = new Intent(getActivity(), ScrMyPlan.class);
                bundle = new Bundle();
                // Opens ScrMyPlan with screen type 2 in catalogue-subscription mode.
                bundle.putInt("screenType", 2);
                bundle.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rlSubscriptionCancellation:
                // The prompt contains the current subscription's expiry date. Id 101 lets the
                // positive button tell this dialog apart.
                String message = String.format(getString(R.string.msg_payment_sub_cancelation_cnf)
                        , DateUtils.formatDate("dd MMMM yyyy", subscription.getSubscriptionExipryTs()));
                dialog = new ConfirmationDialog(getActivity(),
                        101,
                        message, getString(R.string.lbl_yes),
                        getString(R.string.lbl_no), true, this);
                dialog.show();
                break;
            case R.id.btnPositive:
                // The positive button's tag holds the dialog id. Only 101 leads to an action.
                int dialogId = (Integer) v.getTag();
                switch (dialogId) {
                    case 101:
                        dialog.dismiss();
                        String email = UtterUserStore.getInstance().getSelfUserName();
                        // Unsubscribes the signed-in user's name from the shown plan. The loading
                        // dialog stays open until event 217 or 218 arrives.
                        SubscriptionController.getInstance().unsubscribePlan(email,subscription.getPlanId());
                        progressDialog = UiUtils.createLoadingDialog(getActivity(), getString(R.string.str_progress_cancelling_msg));
                        progressDialog.show();
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 2 for events 178, 179 and 108, and 3 for every other event.
     */
    @Override
    public int eventNotify(int eventId, Object data) {

        int status = 2;

        switch (eventId) {
            case 178:
                Logger.log(3, "FrgPaymentHistory", "eventNotify(): GET_PAYMENT_HISTORY_SUCCESS");
                // The reload for 178 is posted to the UI thread. 179 and 108 update views on the
                // thread that delivered the event.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the list again from the controller. If it is still empty, the
                        // empty state is shown instead of the list.
                        historyItems = PaymentController.getInstance().getPaymentHistory();
                        boolean hasItems = historyItems != null && !historyItems.isEmpty();
                        showState(false, hasItems, !hasItems);
                        adapter.notifyDataSetChanged();
                    }
                });

                status = 2;
                break;

            case 179:
                Logger.log(3, "FrgPaymentHistory", "eventNotify(): GET_PAYMENT_HISTORY_FAILURE");
                showState(false, false, true);
                status = 2;
                break;

            case 108:
                Logger.log(3, "FrgPaymentHistory", "eventNotify(): GET_PLAN_SUCCESS");
                updateSubscriptionView();
                status = 2;
                break;

            case 217:
                // Successful unsubscribe: closes the loading dialog and switches the section to
                // the non-renewing layout, the same one updateSubscriptionView builds for a plan
                // that does not renew.
                progressDialog.dismiss();
                cancellationLayout.setVisibility(View.GONE);
                cancellationLayout.setOnClickListener(null);
                subscriptionDateText.setText(String.format(getString(R.string.msg_subscription_expires_on),
                        DateUtils.formatDate("dd MMMM yyyy", subscription.getSubscriptionExipryTs())));
                // Id 102 with a null listener shows an information dialog whose buttons do not
                // call back into this fragment.
                new ConfirmationDialog(getActivity(), 102,
                        getString(R.string.msg_subscription_success),
                        null, true, null).show();
                status = 3;
                break;

            case 218:
                progressDialog.dismiss();
                // No break follows, so control goes on into default and the method returns 3.
                new ConfirmationDialog(getActivity(), 102,
                        getString(R.string.msg_subscription_failure),
                        null, true, null).show();

            default:
                status = 3;
                break;
        }

        return status;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the screen tracking started in onResume.
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgPaymentHistory");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate.
        unsubscribeEvents();
    }

    /**
     * Reads the fragment's historyItems directly. getItem and getItemId return placeholders
     * because onItemClick reads the list itself.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            // A null list gives 0 rows, as before the first load.
            if (historyItems != null) {
                count = historyItems.size();
            } else {
                count = 0;
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // inflate the layout xml for our list item
            if (view == null) {
                LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE));
                view = inflater.inflate(R.layout.payment_history_list_item, parent,
                        false);
                // add a view holder for the best performance
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.orderNumber = (TextView) view.findViewById(R.id.tvOrderNo);
                holder.dateTime = (TextView) view.findViewById(R.id.tvDateTime);
                holder.amount = (TextView) view.findViewById(R.id.tvAmount);
                holder.divider = view.findViewById(R.id.divider);

                view.setTag(holder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            PaymentHistoryItem item = historyItems.get(position);
            viewHolder.icon.setImageResource(getPaymentIcon(item.getPaymentMethodId()));
            String amount = String.valueOf(item.getAmount());
            viewHolder.orderNumber.setText(String.format(getString(R.string.payment_trasaction_order_no), item.getOrderId()));
            viewHolder.dateTime.setText(DateUtils.formatDate("dd MMM yyyy h:mm aa", item.getPaymentTS()));
            // The symbol comes from the stored country by default. Google Play rows with a
            // currency code use the java.util.Currency symbol for that code instead.
            // Currency.getInstance throws for a code it does not recognize.
            String countryPrefs = Preferences.getInstance().getString("USER_COUNTRY", "");
            String currencySymbol = LoginController.getInstance().getCurrencySymbol(countryPrefs);
            if (item.getPaymentMethodId() == PaymentProvider.Google_Play.getValue()) {
                if (StringUtils.isNotBlank(item.getCurrencyCode())) {
                    Currency currency = Currency.getInstance(item.getCurrencyCode());
                    currencySymbol = currency.getSymbol();
                }
            }
            // The amount is converted to a string and passed to formatWholeNumber, then placed
            // after the symbol.
            viewHolder.amount.setText(currencySymbol + StringUtils.formatWholeNumber(amount));

            // The divider shows only on the first row, and only while a subscription is active.
            boolean showDivider = (SubscriptionController.getInstance().hasActiveSubscription()
                    && position == 0);
            viewHolder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            return view;
        }

        /**
         * An unknown method id falls back to the coupon icon. The four carrier-billing providers
         * share one icon, and RazorPay uses the drawer payments icon.
         */
        private int getPaymentIcon(int paytype) {
            int iconId = R.drawable.payment_coupon_icon;

            if (paytype == PaymentProvider.Coupon.getValue()) {
                iconId = R.drawable.payment_coupon_icon;
            } else if (paytype == PaymentProvider.Paytm.getValue()) {
                iconId = R.drawable.payment_paytm_icon;
            } else if (paytype == PaymentProvider.Google_Play.getValue()) {
                iconId = R.drawable.payment_googleplay_icon;
            } else if (paytype == PaymentProvider.Fortumo.getValue()
                    || paytype == PaymentProvider.Robi.getValue()
                    || paytype == PaymentProvider.OoredooIMIMobile.getValue()
                    || paytype == PaymentProvider.OoredooKuwait.getValue()) {
                iconId = R.drawable.payment_fortumo_icon;
            } else if (paytype == PaymentProvider.RazorPay.getValue()) {
                iconId = R.drawable.drawer_ic_payments;
            }

            return iconId;
        }

    }

    /**
     * Caches one row's child views in the row's tag, so getView looks them up only when a row is
     * inflated.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView orderNumber;
        TextView dateTime;
        TextView amount;
        View divider;
    }

}

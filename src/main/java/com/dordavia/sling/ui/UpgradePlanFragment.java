/*
 * Builds the payment-options screen for one plan and starts the payment the user picks. onCreate
 * reads the plan id and amounts from the arguments and loads the plan. onCreateView fills one of
 * three summary layouts, lists the payment methods with this fragment as their click listener, and
 * subscribes to two event-bus channels. onClick sends each payment-method id to its own path: a
 * direct payment start, a coupon screen, or a confirmation dialog whose positive button starts a
 * carrier-billing payment. Payment progress comes back through eventNotify, which shows or hides
 * the shared progress dialog and swaps in the consent or summary fragment.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.database.ProductStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.model.payment.CarrierBillingConfig;
import com.dordavia.sling.model.payment.CarrierBillingHelper;
import com.dordavia.sling.model.payment.CarrierSubscriptionType;
import com.dordavia.sling.model.payment.FortumoConfig;
import com.dordavia.sling.model.payment.PaymentItem;
import com.dordavia.sling.model.payment.PurchaseRequest;
import com.dordavia.sling.model.payment.PurchaseRequestBuilder;
import com.dordavia.sling.model.viewmodel.PlanItemViewModel;
import com.dordavia.sling.payment.PaymentOrder;
import com.dordavia.sling.payment.RazorpayHelper;
import com.dordavia.sling.status.PaymentProvider;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.ui.utils.views.BulletTextView;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UpgradePlanFragment extends DialogHostFragment implements View.OnClickListener, EventListener {
    /**
     * Status block shown instead of the amount layouts when the user already has an active
     * subscription.
     */
    LinearLayout catalogueStatusLayout;
    /**
     * Set from the arguments. It only changes the title and the activity's shadow view; the layout
     * choice in bindAmounts depends on the live subscription state instead.
     */
    boolean isCatalogueSubscription = false;
    /**
     * In multi-plan mode the options menu is skipped and the status block uses the compact styling
     * with bullet points.
     */
    boolean isMultiPlan;
    /**
     * Created by the carrier-billing cases of onClick and dismissed again by that same method when
     * one of its buttons is clicked, so both branches share this reference.
     */
    ConfirmationDialog confirmDialog;
    LinearLayout planDetailsLayout;
    LinearLayout summaryContainer;
    RelativeLayout planDetailsView;
    private FortumoConfig fortumoConfig;
    private PaymentMethodsAdapter paymentAdapter;
    /**
     * Amounts are kept as the strings passed in the arguments and parsed again wherever a number
     * is needed.
     */
    private String paymentAmount;
    private RecyclerView paymentItemsRecycler;
    private ProgressMessageDialog progressDialog;
    /**
     * Defaults to "0" when the argument is missing, and any value that is not above zero means
     * there is no promotion.
     */
    private String promotionalAmount;
    private Plan plan;
    /**
     * Wraps the plan so the multi-plan status view can read its summary bullet points.
     */
    private PlanItemViewModel planViewModel;
    private String planId;
    /**
     * Product id used only by the in-app purchase option (case 2).
     */
    private String skuId;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments every plan-derived field stays null, and bindAmounts then draws
        // nothing because it checks plan first.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.paymentAmount = bundle.getString("EXTRA_PAYMENT_AMOUNT");
            this.promotionalAmount = bundle.getString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", "0");
            this.planId = bundle.getString("EXTRA_PLAN_ID");
            this.isCatalogueSubscription = bundle.getBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION");
            // The plan id travels as a string and is parsed here for the lookup; a non-numeric id
            // makes Integer.parseInt throw NumberFormatException.
            this.plan = SubscriptionController.getInstance().getPlan(Integer.parseInt(this.planId));
            this.planViewModel = new PlanItemViewModel(plan);
            // skuId and fortumoConfig are copied out of the plan once so the click handlers can
            // use them without another lookup.
            this.skuId = this.plan.getSkuId();
            this.fortumoConfig = this.plan.getFortumoConfig();
            this.isMultiPlan = bundle.getBoolean("EXTRA_IS_MULTIPLAN", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ScrMyPlan) getActivity()).getSupportActionBar().show();
        // Screen tracking started here is ended in onPause, so each visible period is reported as
        // one screen session.
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgUpgradePlan", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_payment_options)).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frg_upgrade_plan, container, false);
        // Options menu only in single-plan mode; onCreateOptionsMenu repeats the same check before
        // it inflates anything.
        if (!this.isMultiPlan) {
            setHasOptionsMenu(true);
        }
        updateTitle();
        this.paymentItemsRecycler = (RecyclerView) this.rootView.findViewById(R.id.rvPaymentItems);
        // Nested scrolling is turned off so the list scrolls together with its parent and not
        // inside its own area.
        ViewCompat.setNestedScrollingEnabled(this.paymentItemsRecycler, false);
        this.planDetailsView = (RelativeLayout) this.rootView.findViewById(R.id.rlPlanDetails);
        this.planDetailsLayout = (LinearLayout) this.rootView.findViewById(R.id.llPlanDetails);
        this.catalogueStatusLayout = (LinearLayout) this.rootView.findViewById(R.id.llCatalogueSubscriptionStatus);
        this.summaryContainer = (LinearLayout) this.rootView.findViewById(R.id.llSummaryContainer);
        // The layout choice depends on whether a subscription is active right now, so the same
        // arguments can produce different screens.
        bindAmounts(SubscriptionController.getInstance().hasActiveSubscription());
        setupPaymentList();
        initProgressDialog();
        // Subscribing here and unsubscribing in onDestroyView keeps exactly one subscription per
        // created view.
        registerEvents();
        return this.rootView;
    }

    /**
     * The dialog is shown and hidden only from eventNotify, as payment events arrive.
     */
    private void initProgressDialog() {
        this.progressDialog = new ProgressMessageDialog(getActivity());
        this.progressDialog.setMessage("Please wait...");
        // It cannot be cancelled by back or by an outside touch, so only a payment event can close
        // it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Needs an attached activity, because it changes the activity's own title and views.
     */
    private void updateTitle() {
        if (this.isCatalogueSubscription) {
            getActivity().findViewById(R.id.vShadow).setVisibility(View.VISIBLE);
            getActivity().setTitle(getString(R.string.lbl_upgrade_to_premium));
        } else if (this.plan == null || this.plan.getPlanTypeId() != 3) {
            getActivity().setTitle(getString(R.string.title_buy_course));
        } else {
            getActivity().setTitle(getString(R.string.title_buy_sessions));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgUpgradePlan");
    }

    /**
     * Formats both amounts with the currency symbol for the saved country and then picks one of
     * three layouts. For example, with paymentAmount "999" and promotionalAmount "499", the main
     * text is the symbol plus the formatted 499 and the highlighted second text is the formatted
     * 999. With promotionalAmount "0", the main text shows 999 and the second string stays empty.
     */
    private void bindAmounts(boolean isUpgradeRequest) {
        if (this.plan != null) {
            String displayString;
            String formattedPromotionalamount = "";
            String currencySymbol = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));
            // Assumes promotionalAmount is not null, which holds whenever plan is set because both
            // come from the same argument bundle.
            if (Double.parseDouble(this.promotionalAmount) > 0.0d) {
                displayString = currencySymbol + StringUtils.formatWholeNumber(this.promotionalAmount);
                formattedPromotionalamount = currencySymbol + StringUtils.formatWholeNumber(this.paymentAmount);
            } else {
                displayString = currencySymbol + StringUtils.formatWholeNumber(this.paymentAmount);
            }
            // An active subscription takes priority over the plan type; after that, type 2 gets
            // the plan layout and every other type gets the top-up layout.
            if (isUpgradeRequest) {
                showCatalogueStatus();
            } else if (this.plan.getPlanTypeId() == 2) {
                showPlanAmounts(displayString, formattedPromotionalamount);
            } else {
                showTopUpAmounts(displayString, formattedPromotionalamount);
            }
        }
    }

    /**
     * Shows the top-up layout with the session count, the amount to pay, and, when there is a
     * promotion, the regular amount highlighted in black over its full length.
     */
    private void showTopUpAmounts(String formattedPaymentAmount, String formattedPromotionalAmount) {
        this.planDetailsLayout.setVisibility(View.GONE);
        this.planDetailsView.setVisibility(View.VISIBLE);
        // Exactly one of the three sibling layouts is made visible, so leftovers from an earlier
        // bind never stay on screen.
        this.catalogueStatusLayout.setVisibility(View.GONE);
        ((TextView) this.rootView.findViewById(R.id.tvNoOfLiveSessions)).setText(String.format(getString(R.string.top_up_option_text), new Object[]{this.plan.getNoOfLiveSessions() + ""}));
        TextView tvTopUpAmount = (TextView) this.rootView.findViewById(R.id.tvTopUpAmount);
        TextView tvTopUpActualAmount = (TextView) this.rootView.findViewById(R.id.tvTopUpActualAmount);
        tvTopUpAmount.setText(formattedPaymentAmount);
        tvTopUpActualAmount.setText(formattedPromotionalAmount);
        if (!StringUtils.isNullOrEmpty(formattedPromotionalAmount)) {
            TextHighlighter textHighlighter = new TextHighlighter(getActivity());
            SelectedTextIndices indices = new SelectedTextIndices(0, tvTopUpActualAmount.getText().length());
            ArrayList<SelectedTextIndices> listSelected = new ArrayList<>();
            listSelected.add(indices);
            textHighlighter.highlight(tvTopUpActualAmount, listSelected, R.color.black);
            return;
        }
        // 8 is View.GONE. The second amount line disappears when there is no promotion, instead of
        // showing an empty line.
        tvTopUpActualAmount.setVisibility(8);
    }

    /**
     * Shows the plan layout for the product saved as current, with its name and icon, the amount
     * to pay, and the regular amount highlighted in white when there is a promotion.
     */
    private void showPlanAmounts(String formattedPaymentAmount, String formattedPromotionalAmount) {
        this.planDetailsView.setVisibility(View.GONE);
        this.planDetailsLayout.setVisibility(View.VISIBLE);
        this.catalogueStatusLayout.setVisibility(View.GONE);
        TextView tvAmount = (TextView) this.rootView.findViewById(R.id.tvAmount);
        TextView tvActualAmount = (TextView) this.rootView.findViewById(R.id.tvActualAmount);
        TextView tvProductName = (TextView) this.rootView.findViewById(R.id.tvProductName);
        ImageView ivProductIcon = (ImageView) this.rootView.findViewById(R.id.ivProductIcon);
        this.planDetailsLayout.setBackgroundColor(getResources().getColor(R.color.primary));
        // When no current product is saved, the -1 default normally finds no product and the name
        // and icon are left as the layout set them.
        int currentProductId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
        Product currentProduct = CatalogueController.getInstance().getProduct(currentProductId);
        if (currentProduct != null) {
            int resizeTo = (int) getResources().getDimension(R.dimen.product_icon);
            tvProductName.setText(currentProduct.getProductName());
            String imageUrl = null;
            // A blank or whitespace-only URL is turned into null, so Glide shows the placeholder
            // drawable instead of trying to load it.
            if (!StringUtils.isNullOrEmpty(currentProduct.getImageURL()) && currentProduct.getImageURL().trim().length() > 0) {
                imageUrl = currentProduct.getImageURL();
            }
            // The icon is centre-cropped and resized to a square of the product_icon dimension.
            Glide.with(getActivity()).load(imageUrl).apply(new RequestOptions().centerCrop().override(resizeTo, resizeTo).placeholder(R.drawable.product_image_placeholder)).into(ivProductIcon);
        }
        tvAmount.setText(formattedPaymentAmount);
        tvActualAmount.setText(formattedPromotionalAmount);
        if (!StringUtils.isNullOrEmpty(formattedPromotionalAmount)) {
            TextHighlighter textHighlighter = new TextHighlighter(getActivity());
            SelectedTextIndices indices = new SelectedTextIndices(0, tvActualAmount.getText().length());
            ArrayList<SelectedTextIndices> listSelected = new ArrayList<>();
            listSelected.add(indices);
            textHighlighter.highlight(tvActualAmount, listSelected, R.color.white);
            return;
        }
        tvActualAmount.setVisibility(8);
    }

    /**
     * Shows the status block for a user who is already subscribed, styled one way for multi-plan
     * and another for single-plan.
     */
    private void showCatalogueStatus() {
        this.planDetailsLayout.setVisibility(View.GONE);
        this.planDetailsView.setVisibility(View.GONE);
        this.catalogueStatusLayout.setVisibility(View.VISIBLE);
        ArrayList<Catalogue> catalogueList = CatalogueController.getInstance().getCatalogues();
        // The status text is set only when catalogues are loaded; otherwise the layout's default
        // text stays.
        if (!(catalogueList == null || catalogueList.isEmpty())) {
            ((TextView) this.catalogueStatusLayout.findViewById(R.id.tvCatalogueSubscriptionStatus)).setText(this.plan != null ? this.plan.getPlanDescription() + "" : "-");
        }
        if (this.isMultiPlan) {
            this.catalogueStatusLayout.setBackgroundColor(getResources().getColor(R.color.white));
            ((TextView) this.catalogueStatusLayout.findViewById(R.id.tvCatalogueSubscriptionStatus)).setTextColor(getResources().getColor(R.color.black));
            this.rootView.findViewById(R.id.llTextContainer).setVisibility(8);
            this.rootView.findViewById(R.id.llMultiplanDivider).setVisibility(0);
            // The child-count check keeps a second call on the same view from adding the bullets
            // again. It also means an empty summary list leaves the container as it was.
            if (this.planViewModel.getSummaryPoints().size() > 0 && this.summaryContainer.getChildCount() < 1) {
                this.summaryContainer.setVisibility(0);
                ArrayList<PlanItemViewModel.SummaryPoint> summaryPoints = this.planViewModel.getSummaryPoints();
                for (int i = 0; i < summaryPoints.size(); i++) {
                    BulletTextView bulletText = new BulletTextView(getActivity());
                    PlanItemViewModel.SummaryPoint summaryPoint = summaryPoints.get(i);
                    // Blank points are skipped, so the container can end up with fewer bullets
                    // than summaryPoints has entries.
                    if (StringUtils.isNotBlank(summaryPoint.getPoint())) {
                        bulletText.setPointText(summaryPoint.getPoint());
                        bulletText.setColor(summaryPoint.getHighlightColor());
                        this.summaryContainer.addView(bulletText);
                    }
                }
                return;
            }
            // The multi-plan branch returns early, so the single-plan styling below never
            // overwrites it.
            return;
        }
        ((TextView) this.catalogueStatusLayout.findViewById(R.id.tvCatalogueSubscriptionStatus)).setTextColor(getResources().getColor(R.color.primary));
        this.catalogueStatusLayout.setBackgroundColor(getResources().getColor(R.color.app_empty_bg));
        this.rootView.findViewById(R.id.llTextContainer).setVisibility(0);
        this.rootView.findViewById(R.id.llMultiplanDivider).setVisibility(8);
        this.summaryContainer.setVisibility(8);
        // The expert-chat row follows the user preference each time the view is bound.
        this.rootView.findViewById(R.id.llPractiveWithExperts).setVisibility(UserPrefsController.getInstance().isExpertChatEnabled() ? View.VISIBLE : View.GONE);
        int productCount = ProductStore.getInstance().countProducts();
        ((TextView) this.catalogueStatusLayout.findViewById(R.id.tvUnlockAllCourses)).setText(String.format(getString(R.string.lbl_unlock_all_x_courses_now_no_tick), new Object[]{Integer.valueOf(productCount)}));
    }

    @Override
    public void onDestroyView() {
        // Events are removed before the view is torn down, so handlers never reach views or
        // dialogs that belong to a destroyed view.
        unregisterEvents();
        setHasOptionsMenu(false);
        super.onDestroyView();
    }

    /**
     * Without payment items no adapter is set, and the security badge stays in its layout default.
     */
    private void setupPaymentList() {
        ArrayList<PaymentItem> paymentItems = PaymentController.getInstance().buildPaymentItems();
        if (paymentItems != null && !paymentItems.isEmpty()) {
            showSecurityBadge(paymentItems);
            // The fragment is passed to the adapter as the click listener, so item taps arrive in
            // onClick with their payment-method id as the view id.
            this.paymentAdapter = new PaymentMethodsAdapter(getActivity(), paymentItems, this.plan != null ? this.plan.getOffer() : "", this);
            this.paymentItemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            this.paymentItemsRecycler.setAdapter(this.paymentAdapter);
        }
    }

    /**
     * Shows the security badge as soon as any item uses method 1, 2, 8, 9, 10 or 11, and stops at
     * the first match. It never hides the badge again.
     */
    private void showSecurityBadge(ArrayList<PaymentItem> paymentItems) {
        Iterator<PaymentItem> it = paymentItems.iterator();
        while (it.hasNext()) {
            PaymentItem paymentItem = it.next();
            if (paymentItem.getPaymentMethodId() == 8 || paymentItem.getPaymentMethodId() == 10 || paymentItem.getPaymentMethodId() == 11 || paymentItem.getPaymentMethodId() == 9 || paymentItem.getPaymentMethodId() == 2 || paymentItem.getPaymentMethodId() == 1) {
                this.rootView.findViewById(R.id.rlPaymentSecuityContainer).setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the positive button of a carrier-billing confirmation starts that payment. The
        // provider value comes back through the button's tag, which is used both as the gateway
        // type and to choose the payment mode.
        if (v.getId() == R.id.btnPositive) {
            dismissHostedDialog(this.confirmDialog);
            int productId = -1;
            int categoryId = -1;
            // Product and category ids are sent only when there is no active subscription;
            // otherwise both stay -1.
            if (!SubscriptionController.getInstance().hasActiveSubscription()) {
                productId = Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1);
                categoryId = Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1);
            }
            PurchaseRequest purchaseRequest = new PurchaseRequestBuilder().setUserName(UtterUserStore.getInstance().getSelfUserName()).setPlanId(this.planId).setPaymentMode(null).setPaymentStatus(PaymentController.PaymentStatus.PENDING.ordinal()).setPaymentStatusCode(-1).setOrderId(null).setPaymentTS(null).setTransactionId(null).setInAppPaymentGatewayType((Integer) v.getTag()).setCatalogueId(Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1)).setCategoryId(categoryId).setProductId(productId).build();
            purchaseRequest.setmOrderId(null);
            PaymentOrder paymentOrder = new PaymentOrder(new CarrierBillingConfig(purchaseRequest), this.planId);
            String paymentMode = null;
            // A tag that matches none of the three providers leaves paymentMode null, and that
            // null is passed on to startPayment.
            if (((Integer) v.getTag()).intValue() == PaymentProvider.OoredooIMIMobile.getValue()) {
                paymentMode = PaymentController.ooredooMyanmarMode;
            } else if (((Integer) v.getTag()).intValue() == PaymentProvider.Robi.getValue()) {
                paymentMode = PaymentController.robiMode;
            } else if (((Integer) v.getTag()).intValue() == PaymentProvider.OoredooKuwait.getValue()) {
                paymentMode = PaymentController.ooredooKuwaitMode;
            }
            if (!PaymentController.getInstance().startPayment(paymentMode, paymentOrder, getActivity())) {
                UiUtils.showToast(R.string.msg_something_went_wrong, 0);
            }
        } else if (v.getId() == R.id.btnCancel) {
            dismissHostedDialog(this.confirmDialog);
            // Cancelling goes through the same delayed-toast path as event 231 from the bus.
            eventNotify(231, getResources().getString(R.string.err_paytm_back_or_cancel));
        }
        // This check and the switch below run for every click, including the dialog buttons
        // handled above, so an offline tap on those buttons shows the toast as well.
        if (!NetworkUtil.isNetworkAvailable()) {
            UiUtils.showToast(R.string.msg_not_connected_to_internet, 0);
        } else {
            PaymentOrder paymentOrder;
            HashMap<String, Object> o;
            // Payment option items use their payment method id as view id
            switch (v.getId()) {
                case 1: {
                    // Each option reports its click with the plan id and option label as
                    // dimensions 4 and 5, and then logs a payment attempt with its mode.
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_PAYTM"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_PAYTM").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.paytmMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    UtterUser currentUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
                    String ed = currentUser.getUserEmail();
                    // Empty contact fields are replaced with fixed fallback values before the
                    // order is built.
                    if (StringUtils.isNullOrEmpty(ed)) {
                        ed = "abc@gmail.com";
                    }
                    String ur = currentUser.getContactNo();
                    if (StringUtils.isNullOrEmpty(ur)) {
                        ur = "917777777777";
                    }
                    double d = 0.0d;
                    if (!StringUtils.isNullOrEmpty(this.promotionalAmount)) {
                        d = Double.parseDouble(this.promotionalAmount);
                    }
                    // The amount is the promotional one unless it parses to zero. For example,
                    // with promotionalAmount "0" and paymentAmount "999", the order carries "999".
                    paymentOrder = new PaymentOrder(PaymentController.generateOrderId(this.planId), currentUser.getId(), d == 0.0d ? this.paymentAmount : this.promotionalAmount, ed, ur, this.planId);
                    if (!PaymentController.getInstance().startPayment(PaymentController.paytmMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                case 2: {
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_IN_APP"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_IN_APP").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.googlePlayMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    // This order carries only the product id and the plan id; the price is not
                    // taken from this screen.
                    paymentOrder = new PaymentOrder(this.skuId, this.planId);
                    if (!PaymentController.getInstance().startPayment(PaymentController.googlePlayMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                case 3: {
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_COUPON_CODE"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_COUPON_CODE").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.couponMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    Bundle args = new Bundle();
                    // A blank plan id is sent as "-1". The coupon screen goes on the back stack,
                    // so back returns to this list.
                    args.putString(CouponCodeFragment.PLAN_ID_KEY, StringUtils.isNotBlank(this.planId) ? this.planId : "-1");
                    Fragment f = new CouponCodeFragment();
                    f.setArguments(args);
                    ((ScrMyPlan) getActivity()).replaceFragmentWithBackStack(f, R.id.flContainer);
                    break;
                }
                case 4: {
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_FORTUMO"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_FORTUMO").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.fortumoMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    // Without a config from the plan, this option shows an error and starts no
                    // payment.
                    if (this.fortumoConfig == null) {
                        UiUtils.showToast(R.string.error_occurred, 0);
                        break;
                    }
                    paymentOrder = new PaymentOrder(this.fortumoConfig, this.planId);
                    if (!PaymentController.getInstance().startPayment(PaymentController.fortumoMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                case 5: {
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_ROBI"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_ROBI").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.robiMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    // Carrier options 5 to 7 only open a confirmation here; the payment itself
                    // starts from the positive-button branch at the top of this method.
                    if (!StringUtils.isNullOrEmpty(this.planId)) {
                        // The plan's promotional amount is shown when it is not zero, and the
                        // regular plan amount otherwise.
                        String amount = this.plan.getPromotionalPlanAmount() != 0.0d
                                ? StringUtils.formatDouble(this.plan.getPromotionalPlanAmount())
                                : StringUtils.formatDouble(this.plan.getPlanAmount());
                        this.confirmDialog = new ConfirmationDialog(getActivity(), PaymentProvider.Robi.getValue(), String.format(getString(R.string.dlg_payment_robi_confirm_carrier), new Object[]{amount}), "Ok", "Cancel", true, this);
                        showHostedDialog(this.confirmDialog);
                    }
                    break;
                }
                case 6: {
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_ROBI"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_OOREDOO_MYANMAR").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.ooredooMyanmarMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    if (!StringUtils.isNullOrEmpty(this.planId)) {
                        String currencySymbol = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));
                        String amount = this.plan.getPromotionalPlanAmount() != 0.0d
                                ? StringUtils.formatDouble(this.plan.getPromotionalPlanAmount())
                                : StringUtils.formatDouble(this.plan.getPlanAmount());
                        // Unlike case 5, the message here also carries the currency symbol.
                        this.confirmDialog = new ConfirmationDialog(getActivity(), PaymentProvider.OoredooIMIMobile.getValue(), String.format(getString(R.string.dlg_payment_confirm_carrier), new Object[]{currencySymbol, amount}), "Ok", "Cancel", true, this);
                        showHostedDialog(this.confirmDialog);
                    }
                    break;
                }
                case 7: {
                    // A blocked carrier subscription shows a message and returns before any
                    // analytics or confirmation.
                    if (CarrierBillingHelper.getInstance().getUserCarrierSubscriptionType() == CarrierSubscriptionType.BLOCK.getValue()) {
                        showMessageDialog(getString(R.string.lbl_carrier_block));
                        break;
                    }
                    AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("PaymentOptions", "ITEM_CLICKED", String.format(getString(R.string.anl_payment_option_clicked), new Object[]{this.planId, "PAYMENT_OPTION_ROBI"})).addDimension(4, this.planId).addDimension(5, "PAYMENT_OPTION_OOREDOO_KUWAIT").build());
                    o = new HashMap<>();
                    o.put(FirebaseEventLogger.methodKey, PaymentController.ooredooKuwaitMode);
                    FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
                    if (!StringUtils.isNullOrEmpty(this.planId)) {
                        String currencySymbol = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));
                        String amount = this.plan.getPromotionalPlanAmount() != 0.0d
                                ? StringUtils.formatDouble(this.plan.getPromotionalPlanAmount())
                                : StringUtils.formatDouble(this.plan.getPlanAmount());
                        this.confirmDialog = new ConfirmationDialog(getActivity(), PaymentProvider.OoredooKuwait.getValue(), String.format(getString(R.string.dlg_payment_confirm_carrier), new Object[]{currencySymbol, amount}), "Ok", "Cancel", true, this);
                        showHostedDialog(this.confirmDialog);
                    }
                    break;
                }
                case 8: {
                    // Options 8, 9, 10 and 11 all use the same mode with payment types 0, 2, 1 and
                    // 3, and createPaymentRequest logs the attempt for them.
                    paymentOrder = createPaymentRequest(0, RazorpayHelper.getInstance().getPaymentMethodName(0));
                    if (!PaymentController.getInstance().startPayment(PaymentController.razorPayMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                case 9: {
                    paymentOrder = createPaymentRequest(2, RazorpayHelper.getInstance().getPaymentMethodName(2));
                    if (!PaymentController.getInstance().startPayment(PaymentController.razorPayMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                case 10: {
                    paymentOrder = createPaymentRequest(1, RazorpayHelper.getInstance().getPaymentMethodName(1));
                    if (!PaymentController.getInstance().startPayment(PaymentController.razorPayMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                case 11: {
                    paymentOrder = createPaymentRequest(3, RazorpayHelper.getInstance().getPaymentMethodName(3));
                    if (!PaymentController.getInstance().startPayment(PaymentController.razorPayMode, paymentOrder, getActivity())) {
                        UiUtils.showToast(R.string.msg_something_went_wrong, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds an order whose amount is the chosen price multiplied by 100 and turned into text. For
     * example, paymentAmount "499.5" with promotionalAmount "0" gives 49950.0 and the string
     * "49950.0". Unlike case 1, an empty email or contact number is passed on unchanged.
     */
    private PaymentOrder createPaymentRequest(int paymentType, String paymentMode) {
        float promotionalAmount;
        HashMap<String, Object> o = new HashMap<>();
        o.put(FirebaseEventLogger.methodKey, paymentMode);
        FirebaseEventLogger.getInstance().logStoryline(FirebaseEventLogger.paymentAttemptEvent, o);
        UtterUser currentUser = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
        String ed = currentUser.getUserEmail();
        String ur = currentUser.getContactNo();
        double dd = 0.0d;
        if (!StringUtils.isNullOrEmpty(this.promotionalAmount)) {
            dd = Double.parseDouble(this.promotionalAmount);
        }
        // The same zero test as case 1 chooses between the promotional amount and the regular
        // amount.
        if (dd == 0.0d) {
            promotionalAmount = Float.valueOf(this.paymentAmount).floatValue() * 100.0f;
        } else {
            promotionalAmount = Float.valueOf(this.promotionalAmount).floatValue() * 100.0f;
        }
        return new PaymentOrder(PaymentController.generateOrderId(this.planId), currentUser.getId(), String.valueOf(promotionalAmount), ed, ur, this.planId, paymentType);
    }

    /**
     * The dialog is shown through runOnUiThread, so this method can be called from any thread. It
     * has no listener, so its button only closes it.
     */
    private void showMessageDialog(String msg) {
        final String str = msg;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConfirmationDialog(UpgradePlanFragment.this.getActivity(), 0, str, UpgradePlanFragment.this.getString(R.string.dlg_btn_ok), true, null).show();
            }
        });
    }

    private void registerEvents() {
        // Both channels use the same subscription argument, and unregisterEvents removes this
        // listener from both.
        EventBus.getInstance().getChannel(8).subscribe(this, 1000);
        EventBus.getInstance().getChannel(18).subscribe(this, 1000);
    }

    private void unregisterEvents() {
        EventBus.getInstance().getChannel(8).unsubscribe(this);
        EventBus.getInstance().getChannel(18).unsubscribe(this);
    }

    @Override
    public int eventNotify(int eventCode, final Object data) {
        switch (eventCode) {
            case 206:
                // Codes 206 and 207 only show and hide the shared progress dialog.
                showHostedDialog(this.progressDialog);
                break;
            case 207:
                dismissHostedDialog(this.progressDialog);
                break;
            case 211:
                dismissHostedDialog(this.progressDialog);
                // The bundle from the event becomes the consent screen's arguments. The screen is
                // added on top of this one with a named back-stack entry, so back returns here.
                Fragment verificationFragment = new PaymentConsentFragment();
                verificationFragment.setArguments((Bundle) data);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.flContainer, verificationFragment);
                fragmentTransaction.addToBackStack("FrgPaymentConsent");
                // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                // after the activity has saved its state.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case 225:
                // Unlike 206, this code shows the dialog through the UI thread, so the event may
                // arrive on another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradePlanFragment.this.showHostedDialog(UpgradePlanFragment.this.progressDialog);
                    }
                });
                break;
            case 229:
            case 230:
                dismissHostedDialog(this.progressDialog);
                final Activity activity = getActivity();
                // The summary screen opens only while this fragment is attached and visible. It
                // replaces the container without a back-stack entry, so back does not return to
                // this list.
                if (activity != null && isVisible()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment paymentSummaryFragment = new PaymentSummaryFragment();
                            paymentSummaryFragment.setArguments((Bundle) data);
                            FragmentTransaction fragmentTransaction = UpgradePlanFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.flContainer, paymentSummaryFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                    break;
                }
                break;
            case 231:
                dismissHostedDialog(this.progressDialog);
                // The toast is delayed by 500 ms and checks again that the fragment is attached
                // and visible, so a screen that has already closed shows nothing. A null message
                // shows no toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (UpgradePlanFragment.this.getActivity() != null && UpgradePlanFragment.this.isVisible()) {
                            if (data != null) {
                                UiUtils.showToast((String) data, 0);
                            }
                        }
                    }
                }, 500);
                break;

        }
        // Every code, handled or not, returns the same value to the bus.
        return 2;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Mirrors the setHasOptionsMenu check in onCreateView, so multi-plan screens never show
        // the menu.
        if (!this.isMultiPlan) {
            inflater.inflate(R.menu.payment_options_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_button_faq) {
            Analytics.getInstance().openHelp(getActivity(), "7", "Payment Options", "Need help with payment", null);
            AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Payments", "BTN_CLICKED", getString(R.string.anl_payment_faq_btn_clicked)).build());
        }
        // The help tap is not consumed here; the result still comes from the superclass.
        return super.onOptionsItemSelected(item);
    }
}

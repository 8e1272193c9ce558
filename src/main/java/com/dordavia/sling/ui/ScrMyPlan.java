/*
 * Hosts either a live-session plan chooser or a course purchase screen, and forwards payment
 * results back to the payment helpers. onCreate first works out the screen type and the extras
 * from either a deep-link URI payload or the launching intent's extras. For the course screen,
 * initToolbar uses the subscription state to pick a plan fragment. onActivityResult sends request
 * code 1234 to FortumoHelper and 1235 to RazorpayHelper. A Google billing client is started in
 * onCreate only when an in-app key is configured, and onDestroy disposes of it.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.common.framework.logging.Logger;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.PlanStore;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.ProductNotification;
import com.dordavia.sling.model.catalogue.Catalogue;
import com.dordavia.sling.model.payment.PaymentConfig;
import com.dordavia.sling.payment.FortumoHelper;
import com.dordavia.sling.payment.RazorpayHelper;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import mp.PaymentResponse;

public class ScrMyPlan extends NavDrawerActivity implements View.OnClickListener {

    /**
     * Key for the screen type extra. It is read with a default of 2, so an intent without it opens
     * the course screen.
     */
    private static String EXTRA_SCREEN_TYPE = "screenType";

    /**
     * Created in onCreate and shown when handling a Fortumo result throws. Its id 888 is the value
     * onClick compares against the button tag.
     */
    private ConfirmationDialog errorDialog;

    // 1: add live sessions, 2: buy course
    private int screenType = 2;
    /**
     * Options passed on to the plan fragments. The deep-link path fills this initial bundle, while
     * the extras path replaces it with the intent's extras. initToolbar later reads
     * EXTRA_IS_CATALAGUE_SUBSCRIPTION from this field.
     */
    Bundle extras = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.scr_my_plan);
        Uri uri = getIntent().getData();
        // On the deep-link path screenType keeps its default of 2, so the course screen is shown.
        if (uri != null) {
            String payload = uri.getQueryParameter("payload");
            ProductNotification productNotification;
            try {
                // A malformed payload becomes null and is then handled the same as having no
                // notification.
                productNotification = JsonUtil.fromJson(payload, ProductNotification.class);
            } catch (JsonSyntaxException e) {
                productNotification = null;
            }
            boolean productNotAvailable = false;
            // The catalogue is only looked up for a positive id. For example, catalogueId 5 with
            // no matching catalogue sets productNotAvailable to true, which leads to finish().
            if (productNotification != null && productNotification.getCatalogueId() > 0) {
                Catalogue catalogue = CatalogueController.getInstance().getCatalogue(productNotification.getCatalogueId());
                productNotAvailable = catalogue == null;
            }
            // Paid users, and links to unavailable products, close the screen. Everyone else gets
            // the catalogue-subscription flag.
            if (!SubscriptionController.getInstance().isPaidUser() && !productNotAvailable) {
                extras.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
            } else {
                finish();
            }

        } else {
            extras = getIntent().getExtras();
            screenType = extras.getInt(EXTRA_SCREEN_TYPE, 2);
        }

        // 1 shows the live-session plan chooser. Any other value takes the course purchase path.
        if (screenType == 1)

        {
            setTitle(R.string.title_add_live_sessions);
            Fragment choosePlanFragment = new ChoosePlanFragment();
            replaceFragment(choosePlanFragment, R.id.flContainer);
        } else {
            setTitle(R.string.title_buy_course);
            // getBoolean returns false when the key is missing, so the shadow is hidden unless the
            // flag was set.
            if (extras.getBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION")) {
                findViewById(R.id.vShadow).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.vShadow).setVisibility(View.GONE);
            }

            // Puts either the plan list or a single-plan UpgradePlanFragment into flContainer.
            initToolbar();

        }

        Intent i = getIntent();
        Bundle extras = i.getExtras();

        // The 888 id passed here is the tag that onClick matches for both dialog buttons.
        errorDialog = new ConfirmationDialog(this, 888, getString(R.string.msg_error_occured_contact_support), getString(R.string.dlg_btn_ok), getString(R.string.title_help), false, this);

        // The billing client is only initialised if the controller reports a key, the config
        // loads, and the key is not blank. Otherwise nothing is started.
        if (PaymentController.getInstance().hasGoogleInAppKey()) {


            PaymentConfig paymentConfig = PaymentController.getInstance().loadPaymentConfig();
            if (paymentConfig != null) {
                String inAppPublicKey = paymentConfig.getGoogleInAppKey();
                if (StringUtils.isNotBlank(inAppPublicKey)) {
                    PaymentController.getInstance().initBillingClient((Context) this, inAppPublicKey);

                }

            }
        }
    }

    /**
     * Picks the content fragment. With an active subscription it needs both catalogues and stored
     * plans: exactly one plan goes straight to UpgradePlanFragment, and several show
     * CataloguePlansFragment instead. Without a subscription it uses the first plan from
     * getPlans(2). The chosen plan's fields are then packed into the bundle for
     * UpgradePlanFragment.
     */
    private void initToolbar() {

        Plan plan = null;

        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            ArrayList<Catalogue> catalogues = CatalogueController.getInstance().getCatalogues();
            // Missing catalogues only show a toast and stay on the screen. Missing plans below
            // also call onBackPressed.
            if (catalogues == null || catalogues.isEmpty()) {
                UiUtils.showToast(getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                return;
            }
            ArrayList<Plan> plans = PlanStore.getInstance().getAllPlans();
            if (plans == null || plans.isEmpty()) {
                UiUtils.showToast(getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                onBackPressed();
                return;
            }
            // Saved as soon as both lists exist, so it is stored whether one plan or several
            // follow.
            Preferences.getInstance().putInt("CURRENT_CATALOGUE_ID", catalogues.get(0).getCatalogueId());
            if (plans.size() == 1) {
                plan = plans.get(0);
            } else if (plans.size() > 1) {
                final Fragment fragmentBottom = Fragment.instantiate(this, CataloguePlansFragment.class.getName(), null);
                replaceFragment(fragmentBottom, R.id.flContainer);
                return;
            } else {
                UiUtils.showToast(getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                return;
            }
        } else {
            ArrayList<Plan> plans = CatalogueController.getInstance().getPlans(2);
            if (plans == null || plans.isEmpty()) {
                UiUtils.showToast(getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT);
                onBackPressed();
                return;
            }
            plan = plans.get(0);
        }

        if (plan == null) {
            UiUtils.showToast(getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG);
        }

        Bundle bundle = new Bundle();
        // Amounts go through StringUtils.formatDouble. Session count and plan id become strings by
        // concatenation, and validity stays an int.
        bundle.putString("EXTRA_PAYMENT_AMOUNT", StringUtils.formatDouble(plan.getPlanAmount()));
        bundle.putString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", StringUtils.formatDouble(plan.getPromotionalPlanAmount()));
        bundle.putString("EXTRA_AVAILABLE_SESSIONS", plan.getNoOfLiveSessions() + "");
        bundle.putString("EXTRA_PLAN_DESCRIPTION", plan.getPlanDescription() + "");
        bundle.putInt("EXTRA_PLAN_VALIDITY", plan.getPlanValidity());
        bundle.putString("EXTRA_PLAN_ID", plan.getPlanId() + "");
        // Forwards the flag decided in onCreate, which is false when it was never set.
        bundle.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", extras.getBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION"));
        final Fragment fragmentBottom = Fragment.instantiate(this, UpgradePlanFragment.class.getName(), bundle);
        replaceFragment(fragmentBottom, R.id.flContainer);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Logger.log(Log.DEBUG, "ScrMyPlan", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == 1234) {

            // Any exception while building or dispatching the Fortumo response is logged and shows
            // errorDialog instead of propagating.
            try {
                final PaymentResponse response = new PaymentResponse(data);
                // Statuses 1 and 2 are reported as success. 3 and every other value are reported
                // as failure.
                switch (response.getBillingStatus()) {
                    case 1:
                        FortumoHelper.getInstance().onPaymentSuccess(response);
                        break;
                    case 2:
                        FortumoHelper.getInstance().onPaymentSuccess(response);
                        break;
                    case 3:
                        FortumoHelper.getInstance().onPaymentFailure(response);
                        break;
                    default:
                        FortumoHelper.getInstance().onPaymentFailure(response);
                        break;
                }
            } catch (Exception e) {
                Logger.log(Log.ERROR, "ScrMyPlan", "onActivityResult fortumo exception " + e.getMessage());
                e.printStackTrace();
                errorDialog.show();
            }


        } else if (requestCode == 1235) {
            // A missing status defaults to the PENDING ordinal. The cases compare raw ints against
            // values ScrRazorPayment writes as PaymentStatus ordinals, so they depend on that
            // enum's order. Unmatched values do nothing.
            int status = data.getIntExtra("EXTRA_PAYMENT_STATUS", PaymentController.PaymentStatus.PENDING.ordinal());
            String txnId = data.getStringExtra("EXTRA_TXN_ID");
            String amount = data.getStringExtra("EXTRA_AMOUNT");
            String orderId = data.getStringExtra("EXTRA_ORDER_ID");
            switch (status) {
                case 0:
                    RazorpayHelper.getInstance().notifyCancelled();
                    break;
                case 1:
                    RazorpayHelper.getInstance().notifySuccess(orderId, amount, txnId);
                    break;
                case 2:
                    RazorpayHelper.getInstance().notifyFailure(orderId, amount);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.btnPositive:
                int p_tag = (int) view.getTag();
                switch (p_tag) {
                    case 888:
                        errorDialog.dismiss();
                        break;
                }
                break;

            case R.id.btnNegative:
                int p_tag1 = (int) view.getTag();
                switch (p_tag1) {
                    case 888:

                        Analytics.getInstance().logEvent("Fortumo Crash Dialog");

                        errorDialog.dismiss();
                        break;
                }
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PaymentController.getInstance().disposeBillingClient();
    }
}

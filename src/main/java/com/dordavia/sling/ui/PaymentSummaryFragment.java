/*
 * Shows the result of a payment just made: onCreate copies the payment and plan details from the
 * fragment arguments, and onCreateView fills the inflated summary views from them. For a
 * successful paytmMode payment, onCreate subscribes to EventBus channel 8, shows a loading dialog
 * that cannot be cancelled, and one second later asks SubscriptionController to reload plans;
 * eventNotify dismisses the dialog on key 108 or 109, and onDestroyView unsubscribes. A success
 * also refreshes payment history and shows a button that restarts to the splash screen. Between
 * onStart and onStop the fragment handles back presses: success finishes the activity, and failure
 * replaces the container with UpgradePlanFragment built from the stored plan fields.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.Currency;

/**
 * This fragment shows Payment Summary display.
 */
public class PaymentSummaryFragment extends DialogHostFragment implements EventListener, BaseActivity.BackPressHandler {

    private final static String TAG = "FrgPaymentSummary";
    /**
     * Selects the success or failure layout and the back-press branch; it stays false when
     * arguments are absent.
     */
    boolean success;
    private View rootView;
    private View endSeparator;
    private TextView summaryTitle;
    private TextView summaryDesc;
    private TextView timeStamp;
    private TextView courseName;
    private TextView paymentMethod;
    private TextView amount;
    private TextView orderNo;
    private TextView transactionNumber;
    private TextView transactionNumberStatic;
    private TextView labelCourseName;
    private ImageView paymentMethodIcon;
    private Button startLearningButton;
    private String timeStampValue;
    /**
     * Payment mode string, compared ignoring case against the PaymentController mode constants
     * throughout the view setup and the back-press handling.
     */
    private String method;
    private String amountValue;
    private String currencyCode;
    private String orderId;
    private String transactionId;
    private int productId;
    private String failureReason;
    private String promotionalAmount;
    private String availableSessions;
    /**
     * For googlePlayMode it is parsed as an int to find the plan's SKU, and on failure it is
     * forwarded to UpgradePlanFragment.
     */
    private String planId;
    /**
     * Used only when building the bundle for UpgradePlanFragment after a failed payment.
     */
    private String planDescription;
    /**
     * Defaults to 0 when absent and is forwarded to UpgradePlanFragment on failure.
     */
    private int planValidity;

    /**
     * Created only for a successful paytmMode payment; in every other case it stays null.
     */
    private ProgressMessageDialog loadingDialog;
    /**
     * Handler bound to the looper of the thread that constructs the fragment, so the delayed
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Runs one second after the loading dialog appears and only reloads plans; the dialog itself
     * is dismissed in eventNotify when a matching event arrives.
     */
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            //Entitlement
            SubscriptionController.getInstance().reloadPlans();
        }
    };

    /**
     * On Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Show title
        getActivity().setTitle(getString(R.string.title_payment_summary));

        //Hide the shadow
        getActivity().findViewById(R.id.vShadow).setVisibility(View.GONE);

        //retrieve the bundle arguments
        Bundle args = getArguments();
        // String extras default to empty, which Bundle also returns for an explicit null mapping,
        // so later string calls on a present bundle get a value.
        if (args != null) {
            success = args.getBoolean("EXTRA_RESULT");
            timeStampValue = args.getString("EXTRA_TS", "");
            method = args.getString("EXTRA_METHOD", "");
            amountValue = args.getString("EXTRA_AMOUNT", "");
            currencyCode = args.getString("EXTRA_CURRENCY_CODE", "");
            promotionalAmount = args.getString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", "");
            availableSessions = args.getString("EXTRA_AVAILABLE_SESSIONS", "");
            orderId = args.getString("EXTRA_ORDER_ID", "");
            transactionId = args.getString("EXTRA_TRANSACTION_ID", "");
            failureReason = args.getString("EXTRA_PAYMENT_FAILURE_REASON", "");
            planId = args.getString("EXTRA_PLAN_ID", "");
            planDescription = args.getString("EXTRA_PLAN_DESCRIPTION", "");
            planValidity = args.getInt("EXTRA_PLAN_VALIDITY", 0);
            // A missing product id falls back to the stored CURRENT_PRODUCT_ID, then to -1.
            productId = args.getInt("EXTRA_PRODUCT_ID", Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));

            //If Paytm payment mode
            if (method.equalsIgnoreCase(PaymentController.paytmMode)) {
                //Check if success
                if (success) {
                    //Listen for the entitlement check result
                    registerListener();
                    // Registration comes before the dialog and the delayed reload, so the fragment
                    // is already listening when reloadPlans can produce its result event.
                    loadingDialog = new ProgressMessageDialog(getActivity());
                    loadingDialog.setMessage("Loading...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    showHostedDialog(loadingDialog);
                    // Delays the plan reload by 1000 ms after the dialog is shown.
                    handler.postDelayed(hideLoadingRunnable, 1000);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the options menu off on each resume; onCreateOptionsMenu also clears any items it
        // is given.
        setHasOptionsMenu(false);
        AnalyticsManager.getInstance().trackScreen(getActivity(), TAG, new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_payment_summary)).build());
    }

    /**
     * Create Option Menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        //Clear parent activity menu
        menu.clear();
        // The menu is cleared before the super call, so this fragment adds no items of its own.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), TAG);
    }

    /**
     * On Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_payment_summary, container, false);
        summaryTitle = (TextView) rootView.findViewById(R.id.tvSummaryTitle);
        summaryDesc = (TextView) rootView.findViewById(R.id.tvSummaryDesc);
        timeStamp = (TextView) rootView.findViewById(R.id.tvTimeStamp);
        courseName = (TextView) rootView.findViewById(R.id.tvCourseName);
        paymentMethod = (TextView) rootView.findViewById(R.id.tvPaymentMethod);
        amount = (TextView) rootView.findViewById(R.id.tvAmount);
        orderNo = (TextView) rootView.findViewById(R.id.tvOrderNo);
        transactionNumberStatic = (TextView) rootView.findViewById(R.id.tvTransactionNumberStatic);
        transactionNumber = (TextView) rootView.findViewById(R.id.tvTransactionNumber);
        paymentMethodIcon = (ImageView) rootView.findViewById(R.id.ivPaymentMethod);
        labelCourseName = (TextView) rootView.findViewById(R.id.tvLabelCourseName);
        endSeparator = rootView.findViewById(R.id.viewSummaryEndSeperator);
        startLearningButton = (Button) rootView.findViewById(R.id.btnStartLearning);

        // Each time the view is created for a success, payment history is fetched again and the
        // start-learning button is made visible.
        if (success) {
            //Refresh payment data on payment success
            PaymentController.getInstance().fetchPaymentHistory();
            startLearningButton.setVisibility(View.VISIBLE);
            startLearningButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start-learning button restarts the app at the splash screen instead of
                    // going back.
                    UiUtils.restartToSplash(getActivity());
                }
            });
        }


        if (success) {
            // Success shows a green title with no description, and failure shows the failure title
            // in the primary colour.
            summaryTitle.setText(getString(R.string.lbl_payment_success));
            summaryDesc.setVisibility(View.GONE);
            summaryTitle.setTextColor(getResources().getColor(R.color.green));
        } else {
            //Set Failure Text
            summaryTitle.setText(getString(R.string.lbl_payment_failure));
            summaryTitle.setTextColor(getResources().getColor(R.color.primary));
            // The generic linked text stays unless a non-empty failure reason replaces it.
            showDescription(getString(R.string.lbl_payment_desc_failure_generic));
            //Check if there is a failure reason
            if (!StringUtils.isNullOrEmpty(failureReason)) {
                String desc = String.format(getString(R.string.lbl_payment_desc_failure), failureReason);
                // For ooredooMyanmarMode the reason is set as plain text with no back link.
                if (method.equalsIgnoreCase(PaymentController.ooredooMyanmarMode)) {
                    desc = String.format(getString(R.string.lbl_payment_desc_failure_ooredoo_myanmar), failureReason);
                    summaryDesc.setText(desc);
                } else {
                    showDescription(desc);
                }


            }
        }

        //Show the timeStamp
        if (StringUtils.isNullOrEmpty(timeStampValue)) {
            timeStamp.setVisibility(View.GONE);
        } else {
            // paytmMode timestamps are date-time text in yyyy-MM-dd HH:mm:ss.S form and are
            // reformatted; when the conversion returns empty, the raw text is shown. Other modes
            // pass a number string to Long.parseLong.
            if (method.equalsIgnoreCase(PaymentController.paytmMode)) {
                String formattedDate = DateUtils.convertDateFormat(timeStampValue, "yyyy-MM-dd HH:mm:ss.S", "dd MMM yyyy h:mm aa");
                if (StringUtils.isNullOrEmpty(formattedDate)) {
                    formattedDate = timeStampValue;
                }
                timeStamp.setText(formattedDate);
            } else {
                timeStamp.setText(DateUtils.formatDate("dd MMM yyyy h:mm aa", Long.parseLong(timeStampValue)));
            }
        }

        // Left empty when the catalogue has no product for productId, which hides the course row
        // below.
        String courseNameTxt = "";

        //Get product name
        Product product = CatalogueController.getInstance().getProduct(productId);
        if (product != null) {
            courseNameTxt = product.getProductName();
        }

        //Check if sling premium
        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            // An active subscription shows the premium label and value instead of the product
            // name.
            labelCourseName.setText(R.string.lbl_payment_summary_item);
            courseName.setText(R.string.lbl_payment_summary_sling_premium);
        } else {
            if (!StringUtils.isNullOrEmpty(courseNameTxt)) {
                courseName.setText(courseNameTxt);
            } else {
                //If Product name is blank then hide Course Name
                rootView.findViewById(R.id.llCourseNameContainer).setVisibility(View.GONE);
            }
        }

        //Show the appropriate payment mode label
        if (method.equalsIgnoreCase(PaymentController.fortumoMode) || method.equalsIgnoreCase(PaymentController.robiMode)) {
            // Matching ignores case: fortumoMode and robiMode share one label, ooredooMyanmarMode,
            // ooredooKuwaitMode and googlePlayMode each get their own, and other methods show
            // their raw string.
            paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_fortumo));
        } else if (method.equalsIgnoreCase(PaymentController.ooredooMyanmarMode)) {
            paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_ooredoo_myanmar));
        } else if (method.equalsIgnoreCase(PaymentController.ooredooKuwaitMode)) {
            paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_ooredoo_kuwait));
        } else {
            if (method.equalsIgnoreCase(PaymentController.googlePlayMode)) {
                paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_in_app));
            } else {
                paymentMethod.setText(method);
            }
        }

        //If razorPayMode then hide Payment Method
        if (method.equalsIgnoreCase(PaymentController.razorPayMode)) {
            // For razorPayMode the whole payment method row, including its label and divider, is
            // hidden.
            rootView.findViewById(R.id.tvPaymentMethodLabel).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlPaymentMethodContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.vPaymentMethodDivider).setVisibility(View.GONE);
        }

        //set amount
        double promotionalAmountValue = 0;
        // A promotional amount that is empty or parses to 0 leaves the regular amount on display;
        // for example, "0" shows amountValue.
        if (!StringUtils.isNullOrEmpty(promotionalAmount))
            promotionalAmountValue = Double.parseDouble(promotionalAmount);

        //Use amount if promotions are not available
        String displayAmount = promotionalAmount;
        if (promotionalAmountValue == 0) {
            displayAmount = amountValue;
        }

        //Retrieve currency symbol.
        String currencySymbol = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));

        //When Robi Payment Success
        if (method.equalsIgnoreCase(PaymentController.robiMode)) {
            //Show the amount with tax
            displayAmount = displayAmount + getString(R.string.robi_tax_string);
        }

        //When payment by in-app then get the amount from sku details.
        if (method.equalsIgnoreCase(PaymentController.googlePlayMode)) {
            //Get string via sku details
            String skuPrice = PaymentController.getInstance().getSkuFormattedPrice(SubscriptionController.getInstance().getPlan(Integer.parseInt(planId)).getSkuId());
            // For googlePlayMode, planId must be numeric because it is parsed to find the plan's
            // SKU. A non-blank formatted SKU price replaces the amount, and the symbol is cleared
            // so it is not added in front of that price.
            if (StringUtils.isNotBlank(skuPrice)) {
                Logger.log(4, TAG, "In-App Amount from sku details : " + skuPrice);
                displayAmount = skuPrice;
                currencySymbol = "";
            } else {
                //Retrieve currency symbol.
                if (StringUtils.isNotBlank(currencyCode)) {
                    // Without a SKU price, a non-blank currencyCode replaces the country-based
                    // symbol through Currency.getSymbol for the default locale; a blank code keeps
                    // the country symbol.
                    Currency currency = Currency.getInstance(currencyCode);
                    currencySymbol = currency.getSymbol();
                }

                // Logs the amount that came from the plan arguments, which is used when no SKU
                // price is available.
                Logger.log(4, TAG, "In-App Amount from Plan info : " + displayAmount);
            }
        }

        //Set the amount
        amount.setText(currencySymbol + StringUtils.formatWholeNumber(displayAmount));

        //Show the Order Id
        if (!StringUtils.isNullOrEmpty(orderId.trim())) {
            // A blank or whitespace-only order id shows the empty-value placeholder.
            orderNo.setText(orderId);
        } else {
            orderNo.setText(getActivity().getString(R.string.str_empty_value));
        }

        //Fill Transaction Number
        String transaction = transactionId;
        // Drops everything from the first dot onward; for example, "987.0" becomes "987".
        if (transaction.contains(".")) {
            transaction = transaction.substring(0, transaction.indexOf("."));
        }
        if (!StringUtils.isNullOrEmpty(transactionId.trim())) {
            // The value "-1" and a blank id both hide the transaction label, the number and the
            // end separator; any other id shows all three.
            if (transactionId.equals("-1")) {
                transactionNumberStatic.setVisibility(View.GONE);
                transactionNumber.setVisibility(View.GONE);
                endSeparator.setVisibility(View.GONE);
            }else {
                transactionNumberStatic.setVisibility(View.VISIBLE);
                transactionNumber.setVisibility(View.VISIBLE);
                endSeparator.setVisibility(View.VISIBLE);
                transactionNumber.setText(transaction);
            }
        } else {
            transactionNumberStatic.setVisibility(View.GONE);
            transactionNumber.setVisibility(View.GONE);
            endSeparator.setVisibility(View.GONE);
        }

        //Show the Payment icon
        int resId = UiUtils.getPaymentIcon(method);
        // The icon resource is chosen by UiUtils from the method string.
        paymentMethodIcon.setImageResource(resId);

        return rootView;
    }

    /**
     * Makes the last ten characters of desc a PaymentSummaryBackSpan link; for a 25-character
     * text, indices 15 to 24 are clickable, so desc needs at least ten characters.
     * LinkMovementMethod lets the span receive taps.
     */
    private void showDescription(String desc) {
        SpannableString ss = new SpannableString(desc);
        PaymentSummaryBackSpan span = new PaymentSummaryBackSpan(getActivity());
        ss.setSpan(span, desc.length() - 10, desc.length(), 0);
        summaryDesc.setText(ss, TextView.BufferType.SPANNABLE);
        summaryDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Unregisters from channel 8 at every view teardown, whether or not onCreate registered.
     */
    @Override
    public void onDestroyView() {
        //Unregister the listeners
        unregisterListener();

        super.onDestroyView();
    }

    @Override
    public boolean handleBackPress() {
        //If Successful then close the activity
        if (success) {
            // On success the whole activity finishes rather than returning to earlier screens.
            Logger.log(3, TAG, "onBackPressed: Payment Successful");
            getActivity().finish();
        } else {
            if(method.equalsIgnoreCase(PaymentController.ooredooKuwaitMode)){
                // For Ooredoo Kuwait, every back-stack entry up to and including the consent page
                // is popped before the plan screen is shown.
                getActivity().getSupportFragmentManager().popBackStack("FrgPaymentConsent",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            //If payment failed then go back to Plan selection
            Logger.log(3, TAG, "onBackPressed: Payment Not Successful");

            //Start UpgradePlanFragment
            Bundle bundle = new Bundle();
            // The bundle rebuilds the plan screen from the values this fragment received; the
            // amount from EXTRA_AMOUNT is passed on under the key EXTRA_PAYMENT_AMOUNT.
            bundle.putString("EXTRA_PAYMENT_AMOUNT", amountValue);
            bundle.putString("EXTRA_PAYMENT_PROMOTIONAL_AMOUNT", promotionalAmount);
            bundle.putString("EXTRA_AVAILABLE_SESSIONS", availableSessions);
            bundle.putString("EXTRA_PLAN_DESCRIPTION", planDescription);
            bundle.putInt("EXTRA_PLAN_VALIDITY", planValidity);
            bundle.putString("EXTRA_PLAN_ID", planId);

            // The current subscription state is read at the moment of the back press.
            bundle.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", SubscriptionController.getInstance().hasActiveSubscription());

            // The plan screen replaces the content of flContainer, and commitAllowingStateLoss
            // lets the commit go ahead even after the activity has saved its state.
            Fragment fragment = UpgradePlanFragment.instantiate(getActivity(), UpgradePlanFragment.class.getName(), bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.flContainer, fragment);
            transaction.commitAllowingStateLoss();
        }


        //Reset the listener
        ((BaseActivity) getActivity()).setBackPressHandler(null);

        // Returns true in both branches after clearing itself as handler, so the press counts as
        // handled here.
        return true;
    }

    @Override
    public void onStart() {
        // Registered as the back-press handler while started and cleared in onStop.
        super.onStart();
        //Set the Listener for Back Press
        ((BaseActivity) getActivity()).setBackPressHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //Reset the listener
        ((BaseActivity) getActivity()).setBackPressHandler(null);
    }

    @Override
    public int eventNotify(int key, Object data) {
        // Keys 108 and 109 both dismiss the loading dialog, and every other key is ignored; the
        // return value is 2 for every key.
        switch (key) {
            case 108:
            case 109:
                //Dismiss the loading dialog
                dismissHostedDialog(loadingDialog);
                break;
            default:
                break;
        }

        return 2;
    }

    private void registerListener() {
        // Called only from onCreate for a successful paytmMode payment; 1000 is passed as the
        // second argument of register.
        EventBus.getInstance().channel(8).register(this, 1000);
    }

    /**
     * Removes this fragment from channel 8; called from onDestroyView.
     */
    private void unregisterListener() {
        EventBus.getInstance().channel(8).unregister(this);
    }


    /**
     * Link style drawn in bold with the primary colour; a click calls onBackPressed on the
     * context, which must be a BaseActivity.
     */
    public static class PaymentSummaryBackSpan extends ClickableSpan {

        Context context;

        public PaymentSummaryBackSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Typeface boldTypeface = Typeface.create("fonts/Roboto-Bold.ttf", Typeface.BOLD);
            ds.setColor(context.getResources().getColor(R.color.primary));
            ds.setAntiAlias(true);
            ds.setTypeface(boldTypeface);
        }

        /**
         * A tap on the link goes through the activity's back press, which reaches handleBackPress
         * while this fragment is started.
         */
        @Override
        public void onClick(View widget) {
            ((BaseActivity) context).onBackPressed();
        }


    }
}

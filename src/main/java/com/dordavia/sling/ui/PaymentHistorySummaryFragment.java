/*
 * Shows the outcome of one past payment: onCreate copies the payment details from the fragment
 * arguments into fields, and onCreateView, which depends on those fields being filled first, lays
 * them into the inflated summary views. The catalogue, subscription, login and preference
 * singletons supply the product name, the premium label and the fallback currency symbol. A failed
 * payment shows a description whose last ten characters act as a link that triggers the activity's
 * back press through PaymentHistoryBackSpan. The fragment is the activity's back-press handler
 * only between onStart and onStop, and analytics screen tracking is opened in onResume and closed
 * in onPause under the same TAG.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.Currency;

/**
 * This fragment shows Payment history display.
 */
public class PaymentHistorySummaryFragment extends DialogHostFragment implements BaseActivity.BackPressHandler {

    private final static String TAG = "FrgPaymentHistorySummary";
    /**
     * Chooses between the success and failure layouts; it stays false when there are no arguments
     * or EXTRA_RESULT is missing.
     */
    boolean success;
    private View rootView;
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
    /**
     * Holds a decimal number string that onCreateView parses with Long.parseLong for
     * DateUtils.formatDate; an empty value hides the timestamp row instead.
     */
    private String timeStampValue;
    private String method;
    private String amountValue;
    /**
     * Currency code passed to Currency.getInstance; when it is blank, the symbol comes from the
     * user's stored country.
     */
    private String currencyCode;
    private String orderId;
    private String transactionId;
    /**
     * Identifies the product whose catalogue name is shown in the course row.
     */
    private int productId;
    private String failureReason;
    /**
     * Displayed in place of amountValue, but only when it parses to a nonzero number.
     */
    private String promotionalAmount;
    private String availableSessions;
    private String planId;

    /**
     * On Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Show title
        getActivity().setTitle(getString(R.string.title_payment_summary));

        //retrieve the bundle arguments
        Bundle args = getArguments();
        // Each string extra has an empty default, which Bundle also returns for a key explicitly
        // mapped to null, so the later equalsIgnoreCase, trim and contains calls see a string.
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
            // The nested default means a missing EXTRA_PRODUCT_ID falls back to the stored
            // CURRENT_PRODUCT_ID, and to -1 when nothing is stored; for example, a stored 42 gives
            // productId 42.
            productId = args.getInt("EXTRA_PRODUCT_ID", Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
        }

    }

    /**
     * On Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(3, TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.frg_payment_history_summary, container, false);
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

        // Success shows a green title and hides the description, while failure shows the failure
        // title in the primary colour with a linked description.
        if (success) {
            summaryTitle.setText(getString(R.string.lbl_payment_success));
            summaryDesc.setVisibility(View.GONE);
            summaryTitle.setTextColor(getResources().getColor(R.color.green));
        } else {
            //Set Failure Text
            summaryTitle.setText(getString(R.string.lbl_payment_failure));
            summaryTitle.setTextColor(getResources().getColor(R.color.primary));
            // The generic text is set first so that it remains when no failure reason exists; a
            // non-empty reason replaces it below.
            showDescription(getString(R.string.lbl_payment_desc_failure_generic));
            //Check if there is a failure reason
            if (!StringUtils.isNullOrEmpty(failureReason)) {
                String desc = String.format(getString(R.string.lbl_payment_desc_failure), failureReason);
                // For ooredooMyanmarMode the reason text is set as plain text, so it gets no back
                // link, and the generic text's span is replaced along with it.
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
            timeStamp.setText(DateUtils.formatDate("dd MMM yyyy h:mm aa", Long.parseLong(timeStampValue)));
        }

        // Single-element array holding the product name, left empty when the catalogue returns no
        // product for productId.
        final String[] courseNameTxt = {""};

        //Get product name
        Product product = CatalogueController.getInstance().getProduct(productId);
        if (product != null) {
            courseNameTxt[0] = product.getProductName();
        }

        //Check if sling premium
        if (SubscriptionController.getInstance().hasActiveSubscription()) {
            // An active subscription replaces both the row label and the value with the premium
            // text, whatever product was bought.
            labelCourseName.setText(R.string.lbl_payment_summary_item);
            courseName.setText(R.string.lbl_payment_summary_sling_premium);
        } else {
            // An empty name hides the whole course container rather than showing a blank row.
            if (!StringUtils.isNullOrEmpty(courseNameTxt[0])) {
                courseName.setText(courseNameTxt[0]);
            } else {
                //If Product name is blank then hide Course Name
                rootView.findViewById(R.id.llCourseNameContainer).setVisibility(View.GONE);
            }
        }

        //Show the appropriate payment mode label
        if (method.equalsIgnoreCase(PaymentController.fortumoMode) || method.equalsIgnoreCase(PaymentController.robiMode) || method.equalsIgnoreCase(PaymentController.ooredooKuwaitMode)) {
            // Matching ignores case: fortumoMode, robiMode and ooredooKuwaitMode share one label,
            // googlePlayMode gets the in-app label, and any other method is shown as its raw
            // string.
            paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_fortumo));
        } else if (method.equalsIgnoreCase(PaymentController.ooredooMyanmarMode)) {
            paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_ooredoo_myanmar));
        } else {
            if (method.equalsIgnoreCase(PaymentController.googlePlayMode)) {
                paymentMethod.setText(getActivity().getString(R.string.lbl_payment_method_in_app));
            } else {
                paymentMethod.setText(method);
            }
        }

        //If razorPayMode then hide the Payment Method
        if (method.equalsIgnoreCase(PaymentController.razorPayMode)) {
            // For razorPayMode the label, container and divider of the method row are hidden, so
            // the text set above is never seen.
            rootView.findViewById(R.id.tvPaymentMethodLabel).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlPaymentMethodContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.vPaymentMethodDivider).setVisibility(View.GONE);
        }

        //set amount
        double promotionalAmountValue = 0;
        // An empty promotional amount leaves the value at 0, so the regular amount is shown; for
        // example, "" or "0" shows amountValue, while "49" shows 49.
        if (!StringUtils.isNullOrEmpty(promotionalAmount))
            promotionalAmountValue = Double.parseDouble(promotionalAmount);

        //Use amount if promotions are not available
        String displayAmount = promotionalAmount;
        if (promotionalAmountValue == 0) {
            displayAmount = amountValue;
        }

        //Retrieve currency symbol.
        String currencySymbol = "";
        if (StringUtils.isNotBlank(currencyCode)) {
            // Currency.getSymbol formats for the default locale, so the same code can yield a
            // different symbol on different devices.
            Currency currency = Currency.getInstance(currencyCode);
            currencySymbol = currency.getSymbol();
        } else {
            //If blank then use the user's country profile
            currencySymbol = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));
        }

        //When Robi Payment Success
        if (method.equalsIgnoreCase(PaymentController.robiMode)) {
            //Show the amount with tax
            displayAmount = displayAmount + getString(R.string.robi_tax_string);
        }

        //Set the amount
        amount.setText(currencySymbol + StringUtils.formatWholeNumber(displayAmount));

        //Show the Order Id
        if (!StringUtils.isNullOrEmpty(orderId.trim())) {
            // A blank or whitespace-only order id shows the empty-value placeholder string
            // instead.
            orderNo.setText(orderId);
        } else {
            orderNo.setText(getActivity().getString(R.string.str_empty_value));
        }

        //Fill Transaction Number
        String transaction = transactionId;
        // Everything from the first dot onward is dropped; for example, "12345.0" becomes "12345".
        if (transaction.contains(".")) {
            transaction = transaction.substring(0, transaction.indexOf("."));
        }
        // The blank check uses the untrimmed transactionId; both a blank id and the value "-1"
        // hide the label and the number.
        if (!StringUtils.isNullOrEmpty(transactionId.trim())) {
            if (transactionId.equals("-1")) {
                transactionNumberStatic.setVisibility(View.GONE);
                transactionNumber.setVisibility(View.GONE);
            }else {
                transactionNumberStatic.setVisibility(View.VISIBLE);
                transactionNumber.setVisibility(View.VISIBLE);
                transactionNumber.setText(transaction);
            }
        } else {
            transactionNumberStatic.setVisibility(View.GONE);
            transactionNumber.setVisibility(View.GONE);
        }

        //Show the Payment icon
        int resId = UiUtils.getPaymentIcon(method);
        // UiUtils maps the method string to a drawable resource for the method icon.
        paymentMethodIcon.setImageResource(resId);

        return rootView;
    }

    /**
     * Makes the final ten characters of desc a PaymentHistoryBackSpan link; for a 40-character
     * text, indices 30 to 39 become clickable. LinkMovementMethod is what lets the span receive
     * taps, and desc must be at least ten characters long for the span range to be valid.
     */
    private void showDescription(String desc) {
        SpannableString ss = new SpannableString(desc);
        PaymentHistoryBackSpan span = new PaymentHistoryBackSpan(getActivity());
        ss.setSpan(span, desc.length() - 10, desc.length(), 0);
        summaryDesc.setText(ss, TextView.BufferType.SPANNABLE);
        summaryDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopScreen in onPause under the same TAG.
        AnalyticsManager.getInstance().trackScreen(getActivity(), TAG, new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_payment_history_summary)).build());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), TAG);
    }

    /**
     * Removes itself as handler and returns false, leaving the press to whatever BaseActivity does
     * with a false result.
     */
    @Override
    public boolean handleBackPress() {
        //Reset the listener
        ((BaseActivity) getActivity()).setBackPressHandler(null);
        return false;
    }

    @Override
    public void onStart() {
        // Registered here and cleared in onStop, so only a started fragment receives back presses.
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

    /**
     * Link style drawn in bold with the primary colour; a click calls onBackPressed on the stored
     * context, which must be a BaseActivity or the cast fails.
     */
    public static class PaymentHistoryBackSpan extends ClickableSpan {

        Context context;

        public PaymentHistoryBackSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Typeface boldTypeface = Typeface.create("fonts/Roboto-Bold.ttf", Typeface.BOLD);
            // Colour, anti-aliasing and typeface are set again each time the span's text is drawn.
            ds.setColor(context.getResources().getColor(R.color.primary));
            ds.setAntiAlias(true);
            ds.setTypeface(boldTypeface);
        }

        @Override
        public void onClick(View widget) {
            ((BaseActivity) context).onBackPressed();
        }
    }
}

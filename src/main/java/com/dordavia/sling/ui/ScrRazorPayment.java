/*
 * Opens Razorpay checkout for an order and returns the outcome to the caller as a result intent.
 * onCreate reads the order id, amount and contact details from extras, builds the checkout options
 * JSON, and opens the checkout. The two PaymentResultListener callbacks each finish with RESULT_OK
 * and an EXTRA_PAYMENT_STATUS holding a PaymentStatus ordinal, together with the order id and
 * amount kept in fields from onCreate.
 */
package com.dordavia.sling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.common.framework.logging.Logger;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

public class ScrRazorPayment extends BaseActivity implements PaymentResultListener {
    public static String TAG = "ScrRazorPayment";
    /**
     * Kept from onCreate so both callbacks can echo them back in the result.
     */
    private String orderId;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Checkout checkout = new Checkout();
        checkout.setImage(R.mipmap.ic_launcher);

        Bundle params = getIntent().getExtras();
        orderId = params.getString("EXTRA_ORDER_ID");
        amount = params.getString("EXTRA_AMOUNT");
        String emailId = params.getString("EXTRA_EMAIL_ID");
        String contact = params.getString("EXTRA_CONTACT");
        params.getInt("EXTRA_PAYMENT_METHOD");

        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            // This description is always overwritten below, because both branches put
            // "description" again and JSONObject.put replaces the value.
            options.put("description", orderId);
            options.put("currency", "INR");
            // The amount is passed on exactly as the string received in the extras.
            options.put("amount", amount);
            if (SubscriptionController.getInstance().hasActiveSubscription()){
                options.put("description", getString(R.string.lbl_upgrade_to_premium_sentence_case));
            } else {
                // The product comes from the CURRENT_PRODUCT_ID preference. With -1 or an unknown
                // id, an empty description is used.
                Product product = CatalogueController.getInstance().getProduct(Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
                if (product != null) {
                    options.put("description", product.getProductName());
                } else {
                    options.put("description", "");
                }
            }
            JSONObject prefill = new JSONObject();
            // Blank email or contact values are sent as empty strings.
            prefill.put("email", StringUtils.isNotBlank(emailId) ? emailId : "");
            prefill.put("contact", StringUtils.isNotBlank(contact) ? contact : "");
            options.put("prefill", prefill);

            JSONObject notes = new JSONObject();
            // The notes always carry the order id, and add the user name only when it is not
            // blank.
            notes.put("utterOrderId", orderId);
            String utterUserId = UtterUserStore.getInstance().getSelfUserName();
            if (StringUtils.isNotBlank(utterUserId)) {
                notes.put("utterUserId", utterUserId);
            }
            options.put("notes", notes);

            JSONObject theme = new JSONObject();
            // The alpha byte is masked off before the hex conversion. For example, 0xFF3F51B5
            // becomes "#3f51b5".
            theme.put("color", "#"+ Integer.toHexString(getResources().getColor(R.color.primary) & 0x00FFFFFF));
            options.put("theme", theme);

            checkout.open(this, options);

        } catch(Exception e) {
            e.printStackTrace();
            Logger.log(Log.DEBUG, TAG, e.getMessage());
            UiUtils.showToast(R.string.error_occurred, Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onPaymentSuccess(String txnId) {
        Intent data = new Intent();
        data.putExtra("EXTRA_AMOUNT", amount);
        data.putExtra("EXTRA_ORDER_ID", orderId);
        data.putExtra("EXTRA_PAYMENT_STATUS", PaymentController.PaymentStatus.SUCCESS.ordinal());
        data.putExtra("EXTRA_TXN_ID", txnId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPaymentError(int i, String s) {
        Intent data = new Intent();
        data.putExtra("EXTRA_AMOUNT", amount);
        data.putExtra("EXTRA_ORDER_ID", orderId);
        // error code 0 means the user cancelled the checkout
        data.putExtra("EXTRA_PAYMENT_STATUS", i == 0 ? PaymentController.PaymentStatus.PENDING.ordinal():PaymentController.PaymentStatus.FAILED.ordinal());
        setResult(RESULT_OK, data);
        finish();
    }
}

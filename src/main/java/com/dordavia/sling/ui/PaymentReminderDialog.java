/*
 * Shows a non-cancelable upgrade prompt that fills in the number of available courses and
 * optionally shows an experts section. It offers two ways out: closing, or opening the plan
 * screen. Views are bound in onCreate and both buttons route their clicks to the dialog itself.
 * Every dismissal, whichever button caused it, records PAYMENT_DIALOG_DISMISSED in Preferences.
 */
package com.dordavia.sling.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.database.ProductStore;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

public class PaymentReminderDialog extends Dialog implements View.OnClickListener {

    private Context context;
    TextView planDescription;
    ImageView closeButton;
    Button upgradeButton;

    LinearLayout expertsLayout;

    public PaymentReminderDialog(Context context) {
        super(context);
        this.context = context;
        // Back presses and taps outside do nothing, so the close icon and the upgrade button are
        // the only ways out, and both pass through the dismiss override.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_payment_reminder);
        // Set after setContentView so this dialog's window uses the custom enter and exit
        // animation.
        getWindow().getAttributes().windowAnimations = R.style.PaymentDialogAnimation;

        initViews();

    }

    private void initViews() {

        planDescription = (TextView) findViewById(R.id.tvPlanDescription);

        closeButton = (ImageView) findViewById(R.id.ivClose);
        upgradeButton = (Button) findViewById(R.id.btnUpgrade);

        closeButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);

        expertsLayout = (LinearLayout) findViewById(R.id.llPractiveWithExperts);
        // GONE rather than INVISIBLE lets the layout close the gap when expert chat is disabled.
        expertsLayout.setVisibility(UserPrefsController.getInstance().isExpertChatEnabled() ? View.VISIBLE : View.GONE);

        int coursesCount = ProductStore.getInstance().countProducts();
        // The product count is formatted into the string resource, e.g. 12 products puts 12 into
        // the label's format slot.
        String msgCoursesUnlock = String.format(context.getString(R.string.lbl_unlock_all_x_courses_now_no_tick), coursesCount);
        TextView tvCourseUnlock = (TextView) findViewById(R.id.tvUnlockAllCourses);
        tvCourseUnlock.setText(msgCoursesUnlock);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnUpgrade:
                AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder(
                        "Payments",
                        "ACTION_OPEN_PAYMENT_OPTIONS",
                        getContext().getString(R.string.anl_payment_options_from_product)
                ).build());
                // The event is tracked first, then the plan screen opens, then the dialog closes;
                // since dismiss also stores the dismissed flag, an upgrade tap counts as a
                // dismissal too.
                openMyPlan();
                dismiss();
                break;

            case R.id.ivClose:
                dismiss();
                break;
        }
    }

    private void openMyPlan() {
        Intent myPlanIntent = new Intent(context, ScrMyPlan.class);
        Bundle b = new Bundle();
        b.putInt("screenType", 2);
        b.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
        myPlanIntent.putExtras(b);
        context.startActivity(myPlanIntent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Written after super.dismiss and on every call, so dismissing the dialog from code also
        // marks it as dismissed.
        Preferences.getInstance().putBoolean("PAYMENT_DIALOG_DISMISSED", true);
    }
}

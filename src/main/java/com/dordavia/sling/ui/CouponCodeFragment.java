/*
 * Lets the user enter a coupon code for a plan and pay with it. The plan id comes from the PLAN_ID
 * argument, and the code's maximum length comes from the payment config's coupon settings. The pay
 * button is enabled only while the trimmed code is non-blank. A tap checks the network, shows a
 * progress dialog and starts a coupon-mode payment with a PaymentOrder built from the lowercased
 * code, the user's name and the plan id. The outcome arrives on event code 18: type 229 replaces
 * this screen with the payment summary, and type 231 goes back and shows the message it carries.
 */
package com.dordavia.sling.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.PaymentController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.payment.CouponConfig;
import com.dordavia.sling.model.payment.PaymentConfig;
import com.dordavia.sling.payment.PaymentOrder;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class CouponCodeFragment extends DialogHostFragment implements
		EventListener {

	View rootView;
	private EditText couponEdit;
	private Button payButton;
	private PayClickListener payClickListener = new PayClickListener();
	private ProgressMessageDialog progressDialog;
	public static String PLAN_ID_KEY = "PLAN_ID";
	/**
	 * Stays "-1" when no arguments are given or the PLAN_ID key is absent.
	 */
	String planId = "-1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_coupon_code, container, false);
		getActivity().setTitle(getString(R.string.title_coupon_code));
		registerEvents();
		if (getArguments() != null) {
			planId = getArguments().getString(PLAN_ID_KEY, "-1");
		}

		progressDialog = createProgressDialog();
		couponEdit = (EditText) rootView.findViewById(R.id.etCouponCode);
		payButton = (Button) rootView.findViewById(R.id.btnPayNow);
		payButton.setOnClickListener(payClickListener);
		PaymentConfig paymentConfig = PaymentController.getInstance()
				.loadPaymentConfig();
		if (paymentConfig != null) {
			CouponConfig couponConfig = paymentConfig.getCouponConfig();
			if (couponConfig != null) {
				InputFilter[] filterArray = new InputFilter[1];
				// A configured length of 0 or less falls back to 10, e.g. 0 gives a 10-character
				// limit. setFilters replaces any filters from the layout.
				int couponCodeSize ;
				if(couponConfig.getCouponCodeLength() > 0)
					couponCodeSize = couponConfig.getCouponCodeLength();
				else
					couponCodeSize = 10;
				
				filterArray[0] = new InputFilter.LengthFilter(couponCodeSize);
				couponEdit.setFilters(filterArray);
			}
		}
		couponEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After each edit, the cursor moves to the end of the text and the button state is
				// updated.
				couponEdit.removeTextChangedListener(this);
				couponEdit.setSelection(couponEdit.getText().length());
				couponEdit.addTextChangedListener(this);
				updatePayButtonState();
			}
		});
		couponEdit.requestFocus();
		showKeyboard();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager
				.getInstance()
				.trackScreen(
						getActivity(),
						"FrgCouponCode",
						new TrackingEvent.Builder()
								.setScreenName(
										getString(R.string.anl_scr_coupon_code))
								.build());
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsManager.getInstance().stopScreen(getActivity(),
				"FrgCouponCode");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterEvents();
	}

	private void registerEvents() {
		EventBus.getInstance().forCode(18)
				.register(this, 1000);
	}

	private void unregisterEvents() {
		EventBus.getInstance().forCode(18).unregister(this);
	}

	private class PayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Without a network only a toast is shown; no dialog or order is made.
			if (!NetworkUtil.isNetworkAvailable()) {
				UiUtils.showToast(R.string.msg_not_connected_to_internet,
						Toast.LENGTH_SHORT);
				return;
			}
			// The progress dialog cannot be cancelled, so it stays until an event 229 or 231
			// dismisses it.
			progressDialog
					.setMessage(getString(R.string.msg_applying_code));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The code is trimmed and lowercased before sending, e.g. " Save10 " becomes "save10".
			PaymentOrder order = new PaymentOrder(couponEdit.getText()
					.toString().trim().toLowerCase(), UtterUserStore
					.getInstance().getSelfUserName(), planId);
			PaymentController.getInstance().startPayment(
					PaymentController.couponMode, order, null);
		}
	}

	private void updatePayButtonState() {
		if (StringUtils.isNullOrEmpty(couponEdit.getText().toString().trim())) {
			payButton.setEnabled(false);
			payButton.setAlpha(0.5F);
		} else {
			payButton.setEnabled(true);
			payButton.setAlpha(1.0F);
		}
	}

	@Override
	public int eventNotify(int eventType, final Object arg) {
		switch (eventType) {
		// arg must be a Bundle; it becomes the summary fragment's arguments.
		// commitAllowingStateLoss commits even after the activity has saved its state, at the cost
		// of possibly losing this change on restore.
		case 229:
			dismissHostedDialog(progressDialog);
			Bundle args = (Bundle) arg;
			Fragment frg = new PaymentSummaryFragment();
			frg.setArguments(args);
			FragmentManager fManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fTransacton = fManager.beginTransaction();
			fTransacton.replace(R.id.flContainer, frg);
			fTransacton.commitAllowingStateLoss();

			break;
		// arg must be the message String. The dialog is dismissed, the back press leaves this
		// screen, and then the toast appears.
		case 231:
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissHostedDialog(progressDialog);
					getActivity().onBackPressed();
					UiUtils.showToast((String) arg, Toast.LENGTH_SHORT);
				}
			});

			break;

		default:
			break;
		}
		// Every event type returns 3.
		return 3;
	}
	
	private ProgressMessageDialog createProgressDialog() {
		return new ProgressMessageDialog(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog if it is still showing when the fragment is destroyed.
		dismissHostedDialog(progressDialog);
	}

}

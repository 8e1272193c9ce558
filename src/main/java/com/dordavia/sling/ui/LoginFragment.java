/*
 * Runs the login screen against LoginController and reacts to its results, which arrive as event
 * ids on EventBus channel 8. On the first onStart it shows the progress dialog and asks for the
 * partner APIs. Event 201 then logs in directly with the stored verified number; the other partner
 * results only close the dialog. Otherwise the phone path goes requestOtp, then verifyOtp once the
 * OTP field is shown, and Google sign-in returns through onActivityResult. Each request opens with
 * startRequest and ends with endRequest, or with completeLogin and a restart to the splash screen.
 * contactNo and loginId carry the number from the request to that completion.
 */
package com.dordavia.sling.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.GcmController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.model.AppLoginConflict;
import com.dordavia.sling.model.Country;
import com.dordavia.sling.model.LoginDirectRequest;
import com.dordavia.sling.model.VerifiedPartnerData;
import com.dordavia.sling.util.AppLinks;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

/**
 * Login: a number verified by the carrier or a Google account logs in directly; otherwise the user
 * picks the country code, gets an OTP for the number and verifies it, typed or read from the SMS.
 */
public class LoginFragment extends DialogHostFragment implements EventListener {

    /**
     * Matched in onActivityResult to recognise the Google sign-in result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    private ImageView countryFlag;
    private TextView countryCodeText;
    private EditText mobileNoInput;
    private TextInputLayout mobileNoLayout;
    private View otpContainer;
    private EditText otpInput;
    private ProgressMessageDialog progressDialog;
    /**
     * Held only by this fragment instance, so an onStart after returning from another screen does
     * not repeat the partner check.
     */
    private boolean partnerCheckStarted;
    // calling code digits followed by the number, as the server stores it
    private String contactNo;
    // the number without its calling code, kept as the login id
    private String loginId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_login, container, false);
        countryFlag = (ImageView) rootView.findViewById(R.id.ivCountryFlag);
        countryCodeText = (TextView) rootView.findViewById(R.id.tvCountryCode);
        mobileNoInput = (EditText) rootView.findViewById(R.id.etMobileNo);
        mobileNoLayout = (TextInputLayout) rootView.findViewById(R.id.tlMobileNo);
        otpContainer = rootView.findViewById(R.id.llOtp);
        otpInput = (EditText) rootView.findViewById(R.id.etOtp);
        rootView.findViewById(R.id.llCountryCode).setOnClickListener(this);
        rootView.findViewById(R.id.btnRequestOtp).setOnClickListener(this);
        rootView.findViewById(R.id.btnVerifyOtp).setOnClickListener(this);
        // The Google button is shown and wired only when Google login is enabled. Otherwise it
        // keeps its layout visibility and gets no click listener.
        if (LoginController.getInstance().isGoogleLoginEnabled()) {
            View googleButton = rootView.findViewById(R.id.btnGoogleLogin);
            googleButton.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(this);
        }

        // Shared by the partner check and every request. It is not cancelable, so it stays up
        // until an event dismisses it.
        progressDialog = new ProgressMessageDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_please_wait));
        progressDialog.setCancelable(false);
        showCountry();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; results that arrive while the
        // fragment is stopped are not seen here.
        EventBus.getInstance().getChannel(8).register(this, 1000);
        // The carrier is asked once for a verified number; without one the phone form stays.
        if (!partnerCheckStarted) {
            partnerCheckStarted = true;
            showHostedDialog(progressDialog);
            LoginController.getInstance().fetchPartnerApis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().getChannel(8).unregister(this);
    }

    private void showCountry() {
        // Uses the same selected-index lookup as requestOtp. The country dialog's dismiss listener
        // calls this again, so the flag and code follow the new choice.
        Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
        countryFlag.setImageResource(country.getFlagResId());
        countryCodeText.setText(country.getCallingCode());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCountryCode:
                CountryCodeDialog countryCodeDialog = new CountryCodeDialog(getActivity());
                countryCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        showCountry();
                    }
                });
                countryCodeDialog.show();
                break;
            case R.id.btnRequestOtp:
                requestOtp();
                break;
            case R.id.btnVerifyOtp:
                verifyOtp();
                break;
            case R.id.btnGoogleLogin:
                startActivityForResult(LoginController.getInstance().getGoogleSignInClient(getActivity()).getSignInIntent(),
                        REQUEST_GOOGLE_SIGN_IN);
                break;
        }
    }

    private void requestOtp() {
        String mobileNo = mobileNoInput.getText().toString().trim();
        Country country = LoginController.getInstance().getCountries().get(LoginController.getInstance().getSelectedCountryIndex());
        String format = country.getMobileNumberFormat();
        // An empty number is always rejected. The country's format is applied as a full-string
        // regex, and only when the country has one.
        if (mobileNo.isEmpty() || (!StringUtils.isNullOrEmpty(format) && !mobileNo.matches(format))) {
            mobileNoLayout.setError(getString(R.string.error_invalid_mobile_no));
            return;
        }
        mobileNoLayout.setError(null);
        // With a calling code of "+44" and the input "7700900123", contactNo becomes
        // "447700900123" while loginId stays "7700900123".
        contactNo = UiUtils.stripFirstChar(country.getCallingCode()) + mobileNo;
        loginId = mobileNo;
        startRequest();
        LoginController.getInstance().requestSmsOtp(getActivity(), contactNo);
    }

    private void verifyOtp() {
        String otp = otpInput.getText().toString().trim();
        // Returns silently when no OTP was requested on the phone path, and after a Google
        // sign-in, which clears contactNo.
        if (otp.isEmpty() || contactNo == null) {
            return;
        }
        startRequest();
        // Sent as the other login requests are: the push token, then the country
        LoginController.getInstance().verifyLoginOtp(contactNo, otp, GcmController.getInstance().getFcmToken(),
                LoginController.getInstance().getCountryIsoCode());
    }

    private void loginWithPartnerNumber() {
        // The verified number comes from preferences, where it is stored as JSON.
        VerifiedPartnerData partnerData = JsonUtil.fromJson(
                Preferences.getInstance().getString("VERIFIED_PARTNER_DATA_JSON", ""), VerifiedPartnerData.class);
        // Without usable verification data, the partner-check dialog is just closed and the phone
        // form stays.
        if (partnerData == null || partnerData.getPartnerVerificationDataObj() == null) {
            dismissHostedDialog(progressDialog);
            return;
        }
        // The verified value serves as both contactNo and loginId, so completeLogin later receives
        // the full number.
        contactNo = partnerData.getPartnerVerificationDataObj().toString();
        loginId = contactNo;
        LoginController.getInstance().loginDirect(new LoginDirectRequest(contactNo, GcmController.getInstance().getFcmToken(),
                LoginController.getInstance().getCountryIsoCode(), AppLinks.getVersionCode(), 1, "otp_phone_number",
                LoginController.getInstance().buildReferrerInfo()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; that case
                // only shows a retry message.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                Uri photoUrl = account.getPhotoUrl();
                // Cleared so that a later OTP verify does nothing on the Google path.
                contactNo = null;
                startRequest();
                LoginController.getInstance().loginDirect(new LoginDirectRequest(GcmController.getInstance().getFcmToken(),
                        LoginController.getInstance().getCountryIsoCode(), AppLinks.getVersionCode(), 1, account.getId(),
                        account.getDisplayName(), account.getEmail(), photoUrl == null ? null : photoUrl.toString(),
                        "google_login", LoginController.getInstance().buildReferrerInfo()));
            } catch (ApiException e) {
                showMessage(R.string.msg_something_went_wrong_try_again);
            }
        }
    }

    /**
     * Back stays off while a request is out, so the answer finds this screen.
     */
    private void startRequest() {
        // Uses the same progress dialog as the partner check, so any answer event can close it.
        showHostedDialog(progressDialog);
        ((ScrLogin) getActivity()).setPresence(false);
    }

    private void endRequest() {
        dismissHostedDialog(progressDialog);
        ((ScrLogin) getActivity()).setPresence(true);
    }

    private void showMessage(int messageRes) {
        showHostedDialog(new ConfirmationDialog(getActivity(), 0, getString(messageRes), getString(R.string.dlg_btn_ok), true, null));
    }

    private void showConflict(AppLoginConflict conflict) {
        // The conflict may be null. Then there is no download link, and a missing message falls
        // back to the generic one.
        final String downloadUrl = conflict == null ? null : conflict.getAppDownloadURL();
        String message = conflict == null ? null : conflict.getErrorMessage();
        if (StringUtils.isNullOrEmpty(message)) {
            message = getString(R.string.msg_something_went_wrong);
        }
        boolean hasUrl = StringUtils.isNotBlank(downloadUrl);
        showHostedDialog(new ConfirmationDialog(getActivity(), 0, message, getString(R.string.dlg_btn_ok), !hasUrl,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click opens the conflict's download URL.
                        UiUtils.openUrl(getActivity(), downloadUrl);
                    }
                }));
    }

    /**
     * Always runs on the UI thread, posted there by eventNotify.
     */
    private void onLoginEvent(int eventId, Object data) {
        switch (eventId) {
            case 194: // OTP sent
                endRequest();
                otpContainer.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                break;
            case 129: // OTP read from the SMS
                // The code read from the SMS is taken from preferences, put into the field and
                // verified at once. verifyOtp still ignores it when no OTP was requested.
                otpInput.setText(Preferences.getInstance().getString("MOBILE_NO_VERIFICATION_CODE_RECEIVED", ""));
                verifyOtp();
                break;
            case 196: // OTP verified
            case 199: // direct login done
                dismissHostedDialog(progressDialog);
                // Uses loginId as set by the path that produced the event: the local number for
                // OTP, or the verified number for the partner login.
                LoginController.getInstance().completeLogin(loginId);
                UiUtils.restartToSplash(getActivity());
                break;
            case 197:
                endRequest();
                // The data may carry a string resource to show; otherwise the generic retry
                // message is used.
                showMessage(data instanceof Integer ? (Integer) data : R.string.msg_something_went_wrong_try_again);
                break;
            case 195: // OTP not sent
            case 200: // direct login failed
                endRequest();
                showMessage(R.string.msg_something_went_wrong_try_again);
                break;
            case 198:
                endRequest();
                // The event's data is cast to AppLoginConflict; null is handled inside
                // showConflict.
                showConflict((AppLoginConflict) data);
                break;
            case 234:
                endRequest();
                showMessage(R.string.msg_user_not_found);
                break;
            case 201: // the carrier verified the number
                loginWithPartnerNumber();
                break;
            // The listed no-number ids, and any other id forwarded from eventNotify, only close
            // the dialog, leaving the phone form in place.
            default: // no verified number: 202, 203, 204, 210
                dismissHostedDialog(progressDialog);
                break;
        }
    }

    @Override
    public int eventNotify(final int eventId, final Object data) {
        // Only the ids listed are forwarded to onLoginEvent. They are dropped when the fragment
        // has no activity.
        switch (eventId) {
            case 129:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
            case 199:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 210:
            case 234:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoginEvent(eventId, data);
                        }
                    });
                }
                // Returns 1 for every listed id, even when it was dropped, and 3 for every other
                // id.
                return 1;
        }
        return 3;
    }
}

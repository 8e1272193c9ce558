/*
 * Lets the user enter an organization code, checks it on the device, sends it to LoginController
 * and reacts to the result events. Typing sets whether the next/done button is enabled. A click,
 * or the keyboard's Done action, checks paid status, the alphanumeric rule and the network, then
 * shows the loading dialog and calls applyInstitutionCode or verifyInstitutionCode. Results arrive
 * through eventNotify on event channel 8, registered only between onStart and onStop. Most
 * outcomes dismiss the loading dialog after a delay on mainHandler and show a toast.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.ui.utils.views.TextView;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class PromoCodeFragment extends DialogHostFragment implements View.OnClickListener, EventListener
{
    private EditText institutionCodeEditText;
    private TextInputLayout institutionCodeLayout;
    private Button nextButton;
    private TextView dontHaveCodeView;
    
    /**
     * Mirrors the button's enabled state so the keyboard's Done action can use the same rule as a
     * tap, without querying the button.
     */
    private boolean nextEnabled;
    private Handler delayHandler;
    private Handler mainHandler;
    private ProgressMessageDialog loadingDialog;
    private View rootView;
    private BaseActivity hostActivity;
    private ConfirmationDialog errorDialog;
    private ConfirmationDialog confirmDialog;
    
    /**
     * Shared scratch value rewritten by updateNextButtonState (trimmed), validateInput (raw) and
     * onClick (lowercased), so what it holds depends on which of them ran last.
     */
    private String organizationCode;
    /**
     * Stays null when the fragment has no arguments, which the title and button-label checks treat
     * like any source other than SOURCE_SIGN_UP.
     */
    private String source;
    private String promoCode = "";
    
    /**
     * Set by events 108 and 109 and never cleared in this class, so once set, every later event
     * 148 runs the success path again.
     */
    private boolean pendingApply;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must be a BaseActivity; any other activity fails here with a
        // ClassCastException.
        hostActivity = (BaseActivity) (activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        rootView = inflater.inflate(R.layout.frg_promo_code, null);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            source = bundle.getString("EXTRA_SOURCE");
            promoCode = bundle.getString("EXTRA_PROMO_CODE", "");
        }
        
        // A null or empty source, or any value other than SOURCE_SIGN_UP, gives the
        // organization-code title; only sign-up gets the learner sign-up title.
        if(StringUtils.isNullOrEmpty(source) || !source.equals("SOURCE_SIGN_UP"))
        {
            hostActivity.setTitle(R.string.nav_menu_organization_code);
        }
        else
        {
            hostActivity.setTitle(R.string.title_learner_sign_up);
        }
        // Asks the host to rebuild its options menu for this screen.
        hostActivity.invalidateOptionsMenu();
        initViews();
        return rootView;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Registration is paired with unregisterEventListener in onStop, so result events reach
        // this fragment only while it is started.
        registerEventListener();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgPromoCode", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_promo_code)).build());
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        unregisterEventListener();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgPromoCode");
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mainHandler = null;
        delayHandler = null;
    }
    
    private void registerEventListener()
    {
        // register and unregister must use the same channel, 8, or the listener would stay
        // attached after onStop.
        EventBus.getInstance().getChannel(8).register(this, 1000);
    }
    
    private void unregisterEventListener()
    {
        EventBus.getInstance().getChannel(8).unregister(this);
    }
    
    private void initViews()
    {
        // Made non-cancelable so the user cannot dismiss it while a request is in flight; only the
        // delayed runnables in eventNotify and handleApplySuccess dismiss it.
        loadingDialog = new ProgressMessageDialog(rootView.getContext());
        loadingDialog.setCancelable(false);
        mainHandler = new Handler();
        nextButton = (Button) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        institutionCodeLayout = (TextInputLayout) rootView.findViewById(R.id.tlInstitutionCode);
        institutionCodeEditText = (EditText) rootView.findViewById(R.id.etInstitutionCode);
        // The watcher is attached before the prefill at the end of this method, so setting a promo
        // code there runs updateNextButtonState and enables the button.
        institutionCodeEditText.addTextChangedListener(textWatcher);
        dontHaveCodeView = (TextView) rootView.findViewById(R.id.tvDontHaveACode);
        dontHaveCodeView.setOnClickListener(this);
        institutionCodeEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event)
            {
                // Only IME_ACTION_DONE with a non-empty trimmed code acts like a tap on the next
                // button; returning false otherwise leaves the key to the default handling.
                if((actionId == EditorInfo.IME_ACTION_DONE) && nextEnabled)
                {
                    onClick(nextButton);
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
        delayHandler = new Handler();
        // Outside sign-up the button reads Done and the "don't have a code" link is hidden; in
        // sign-up it reads Next and the link is shown.
        if(StringUtils.isNullOrEmpty(source) || !source.equals("SOURCE_SIGN_UP"))
        {
            nextButton.setText(R.string.btn_done);
            dontHaveCodeView.setVisibility(View.GONE);
        }
        else
        {
            nextButton.setText(R.string.btn_next);
            dontHaveCodeView.setVisibility(View.VISIBLE);
        }
        // With no promo code the field gets focus and the keyboard opens; with one, setText fills
        // the field and, through the watcher, enables the button.
        if(StringUtils.isNullOrEmpty(promoCode))
        {
            institutionCodeEditText.requestFocus();
            showKeyboard();
        }
        else
        {
            institutionCodeEditText.setText(promoCode);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnNext:
                // Paid users are stopped before any validation or network call and only see the
                // cannot-apply error dialog.
                if(SubscriptionController.getInstance().isPaidUser())
                {
                    showErrorDialog(R.string.err_cannot_apply_promo_code, null);
                    break;
                }
                // Input such as "abc-1" fails the rule here and the field shows the invalid-code
                // error instead of sending a request.
                if(validateInput())
                {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            institutionCodeLayout.setError(null);
                            hideKeyboard();
                        }
                    });
                    if(NetworkUtil.isNetworkAvailable())
                    {
                        hostActivity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run()
                            {
                                loadingDialog.setMessage(rootView.getContext().getString(R.string.str_verifying_organization_code));
                                showHostedDialog(loadingDialog);
                            }
                        });
                        // The code is sent lowercased and untrimmed, e.g. "AbC12" goes out as
                        // "abc12".
                        organizationCode = institutionCodeEditText.getText().toString().toLowerCase();
                        // Only the drawer source with a known self user name applies the code to
                        // that user; every other case, including sign-up and a null source, just
                        // verifies it.
                        if(!StringUtils.isNullOrEmpty(source) && !StringUtils.isNullOrEmpty(UtterUserStore.getInstance().getSelfUserName()) &&
                                source.equals("SOURCE_DRAWER"))
                        {
                            LoginController.getInstance().applyInstitutionCode(UtterUserStore.getInstance().getSelfUserName(), organizationCode);
                        }
                        else
                        {
                            LoginController.getInstance().verifyInstitutionCode(organizationCode);
                        }
                    }
                    else
                    {
                        // Without a network the loading dialog is never shown, so nothing waits
                        // for a result event.
                        UiUtils.showToast("Please connect to the internet", Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    institutionCodeLayout.setError(getString(R.string.err_invalid_organization_code));
                }
                break;
            
            case R.id.btnPositive:
                // The clicked button's tag must be an Integer; a missing tag throws on unboxing.
                // Tag 1 closes the error dialog and finishes the host, tag 2 closes the confirm
                // dialog and applies the code for the self user.
                int tag = (Integer) v.getTag();
                if(tag == 1)
                {
                    errorDialog.dismiss();
                    hostActivity.finish();
                }
                else if(tag == 2)
                {
                    hostActivity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            confirmDialog.dismiss();
                            loadingDialog.setMessage(rootView.getContext().getString(R.string.str_verifying_organization_code));
                            showHostedDialog(loadingDialog);
                        }
                    });
                    organizationCode = institutionCodeEditText.getText().toString().toLowerCase();
                    LoginController.getInstance().applyInstitutionCode(UtterUserStore.getInstance().getSelfUserName(), organizationCode);
                }
                
                break;
            
            default:
                break;
        }
    }
    
    /**
     * A field initializer, so the watcher exists when the fragment is constructed, before
     * initViews attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            updateNextButtonState();
        }
    };
    
    private void updateNextButtonState()
    {
        // Trimming means whitespace alone counts as empty, e.g. "   " disables the button while
        // "ab " enables it, though validateInput later rejects the space.
        organizationCode = institutionCodeEditText.getText().toString().trim();
        if(StringUtils.isNullOrEmpty(organizationCode))
        {
            nextEnabled = false;
            nextButton.setAlpha(0.5f);
            // The error is cleared 50 later through delayHandler rather than at once.
            delayHandler.postDelayed(new Runnable() {
                
                @Override
                public void run()
                {
                    institutionCodeLayout.setError(null);
                }
            }, 50);
        }
        else
        {
            nextEnabled = true;
            nextButton.setAlpha(1);
        }
        nextButton.setEnabled(nextEnabled);
    }
    
    private boolean validateInput()
    {
        // code must be alphanumeric only
        organizationCode = institutionCodeEditText.getText().toString();
        // The pattern uses *, so it also accepts an empty string; "Abc123" passes while "abc 12"
        // and "abc-12" fail.
        return organizationCode.matches("^[a-zA-Z0-9]*$");
    }
    
    @Override
    public int eventNotify(int eventId, Object data)
    {
        // Each branch that reports a failure posts its dismiss-and-toast work on mainHandler with
        // a 1000 delay; the int returned differs by event (1, 2 or 3) and is passed back to the
        // bus.
        switch(eventId)
        {
            case 107:
                mainHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        dismissHostedDialog(loadingDialog);
                        UiUtils.showToast(R.string.error_user_does_not_exist, Toast.LENGTH_SHORT);
                    }
                }, 1000L);
                return 1;
            
            // Both events take the success path and arm pendingApply so a later event 148 repeats
            // it.
            case 108:
            case 109:
                pendingApply = true;
                handleApplySuccess();
                return 2;
            
            // Event 145 is taken with return value 1 but changes nothing on screen.
            case 145:
                return 1;
            
            case 146:
                mainHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        dismissHostedDialog(loadingDialog);
                        UiUtils.showToast(R.string.error_verifying_organization_code_failed, Toast.LENGTH_SHORT);
                    }
                }, 1000L);
                return 1;
            
            case 147:
                mainHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        dismissHostedDialog(loadingDialog);
                        UiUtils.showToast(R.string.error_verifying_organization_code_incorrect, Toast.LENGTH_SHORT);
                    }
                }, 1000L);
                return 1;
            
            // Event 148 acts only after an earlier 108 or 109 has set pendingApply; otherwise it
            // is returned as 1 with no effect.
            case 148:
                if(pendingApply)
                {
                    handleApplySuccess();
                }
                return 1;
            
            case 149:
                mainHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        dismissHostedDialog(loadingDialog);
                        UiUtils.showToast(R.string.error_applying_organization_code_failed, Toast.LENGTH_SHORT);
                    }
                }, 1000L);
                return 1;
            
            case 152:
                mainHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        dismissHostedDialog(loadingDialog);
                        UiUtils.showToast(getString(R.string.msg_organization_code_already_applied), Toast.LENGTH_SHORT);
                    }
                }, 1000L);
                return 1;
        }
        // Any event id not listed above returns 3 without touching the UI.
        return 3;
    }
    
    private void handleApplySuccess()
    {
        // After a 1000 delay it dismisses the loading dialog, shows the success toast and sends
        // the host a back press.
        mainHandler.postDelayed(new Runnable() {
            
            @Override
            public void run()
            {
                dismissHostedDialog(loadingDialog);
                UiUtils.showToast(R.string.msg_organization_code_applied_successfully, Toast.LENGTH_SHORT);
                hostActivity.onBackPressed();
            }
        }, 1000L);
    }
    
    private void showErrorDialog(final int messageResId, final View.OnClickListener invalidNetworklistener)
    {
        // Posted to the UI thread; each call builds a new dialog and replaces errorDialog, so the
        // tag 1 click dismisses only the latest one.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                errorDialog = new ConfirmationDialog(getActivity(), 1, getString(messageResId), getString(R.string.dlg_btn_ok),
                        (invalidNetworklistener == null), invalidNetworklistener);
                errorDialog.show();
            }
        });
    }
}

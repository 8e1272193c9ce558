/*
 * Tells the user which language chat translation uses, with an auto-translate switch and buttons
 * to accept it or pick another. The language list comes from JSON cached under
 * "SUPPORTED_LANGUAGES". When that is blank, a spinner shows while LoginController requests the
 * configuration, whose result arrives as event 143 or 144 on channel 8, heard between onStart and
 * onStop. Either button and the back key mark the default translation language as set and clear
 * the bot's translation-requested flag; the buttons also log analytics.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.model.TranslationConfigurationResponse;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.translate.Language;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.HashMap;

public class TranslationInfoDialog extends Dialog implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, EventListener {
    private static final String TAG = "DlgTranslationLanguageInfo";
    private TextView languageText;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Set only when the saved code matches a supported language; onBackPressed uses it to decide
     * whether to show the default-language toast.
     */
    String languageName;
    /**
     * Supplies the topic id for analytics; trackAndNavigate reads it, so it must be non-null by
     * the time a button is tapped.
     */
    private Trend trend;


    public TranslationInfoDialog(Context context, Trend trend) {
        super(context);
        this.context = context;
        this.trend = trend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_translation_language_info);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        initViews();

        // A non-blank cache is parsed and shown at once with no network request; otherwise the
        // label waits for event 143.
        String supportedLanguages = Preferences.getInstance().getString("SUPPORTED_LANGUAGES", "");
        if (StringUtils.isNotBlank(supportedLanguages)) {
            TranslationConfigurationResponse supportedLanguage = (TranslationConfigurationResponse) WebServiceHttpRequest.parseJson(
                    TranslationConfigurationResponse.class,
                    supportedLanguages
            );
            showCurrentLanguage(supportedLanguage);
            Logger.log(Log.ERROR, TAG, "OnCreateView supported_languages not null or empty");
        } else {
            Logger.log(Log.ERROR, TAG, "OnCreateView supported_languages null or empty ");
            fetchLanguages();
        }
    }

    /**
     * Scans every language and shows the one whose code equals the saved translation code. If
     * several match, the last wins; if none match, the label and languageName stay unchanged.
     */
    private void showCurrentLanguage(TranslationConfigurationResponse supportedLanguage) {
        for (Language language : supportedLanguage.getLanguages()) {
            if (language.getLanguage().equals(UserPrefsController.getInstance().getTranslationLanguageCode())) {
                languageName = language.getName();
                languageText.setText(String.format(context.getString(R.string.lbl_translation_lang), language.getName()));
            }
        }
    }

    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        languageText = (TextView) findViewById(R.id.tvChatTranslationLanguage);
        findViewById(R.id.btnGotIt).setOnClickListener(this);
        findViewById(R.id.btnChangeLanguage).setOnClickListener(this);
        ((SwitchCompat) findViewById(R.id.swAutoTranslate)).setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.swAutoTranslate)).setChecked(Preferences.getInstance().getBoolean("IS_AUTO_TRANSLATE_ON", true));
    }

    @Override
    public int eventNotify(int eventCode, final Object eventObject) {
        switch (eventCode) {

            // translation configuration received
            case 143: {
                // The context must be an Activity for this cast. Views are updated through
                // runOnUiThread, so this works whichever thread delivers the event, and a null
                // result shows an error toast instead.
                Activity activity = (Activity) context;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (eventObject != null) {
                                Logger.log(Log.ERROR, TAG, "(SupportedLanguage) eventObject != null");
                                showCurrentLanguage((TranslationConfigurationResponse) eventObject);
                            } else {
                                Logger.log(Log.ERROR, TAG, "(SupportedLanguage) eventObject != null else");
                                UiUtils.showToast(R.string.msg_err_occurred_try_again, 0);
                            }

                        }
                    });
                }
            }
            break;

            // translation configuration request failed
            case 144:
                Logger.log(Log.ERROR, TAG, "CustomEvents.GET_TRANSLATION_CONFIG_FAILURE:");
                UiUtils.showToast(R.string.msg_err_occurred_try_again, 0);
                break;

            default:
                Logger.log(Log.ERROR, TAG, "DEFAULT");
                break;
        }

        return 2;
    }

    public void fetchLanguages() {
        showLoading();
        LoginController.getInstance().fetchTranslationConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEvents();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEvents();
    }

    public void registerEvents() {
        EventBus.getInstance().getChannel(8).register(this, 1000);
    }

    private void unregisterEvents() {
        EventBus.getInstance().getChannel(8).unregister(this);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        languageText.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        languageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so these flags are set for every click this dialog receives.
        UserPrefsController.getInstance().setDefaultTranslationLanguageSet(true);
        BotController.getInstance().setTranslationRequested(false);

        switch (v.getId()) {
            case R.id.btnChangeLanguage:
                // The dialog closes before the language picker opens, and both use the same
                // context.
                dismiss();
                AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder(
                        "BotChatConversation",
                        "BTN_CLICKED",
                        context.getString(R.string.anl_translation_dlg_change_language_clicked))
                        .build()
                );
                new TranslationLanguageDialog(context).show();
                trackAndNavigate("translate_dlg_change_lang", FirebaseEventLogger.translationChangeEvent);
                break;
            case R.id.btnGotIt:
                AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder(
                        "BotChatConversation",
                        "BTN_CLICKED",
                        context.getString(R.string.anl_translation_dlg_btn_got_it_clicked))
                        .build()
                );
                dismiss();
                trackAndNavigate("translate_dlg_got_it", FirebaseEventLogger.translationGotItEvent);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UserPrefsController.getInstance().setDefaultTranslationLanguageSet(true);
        BotController.getInstance().setTranslationRequested(false);
        // Dialog.onBackPressed cancels the dialog first. The toast names the shown language and is
        // skipped when no supported language matched the saved code.
        if (StringUtils.isNotBlank(languageName))
            UiUtils.showToast(String.format(
                    context.getString(R.string.msg_translation_language_default),
                    languageName), 0
            );
    }

    /**
     * The language code is added only when not blank, while topic_id is always added; e.g. code
     * "es" with trend id 7 yields both keys.
     */
    private void trackAndNavigate(String event, String firebaseEvent) {

        Bundle params = new Bundle();
        String locale = UserPrefsController.getInstance().getTranslationLanguageCode();
        if (StringUtils.isNotBlank(locale))
            params.putString("translation_language_code", locale);
        params.putInt("topic_id", trend.getTrendId());

        FirebaseEventLogger.getInstance().logStoryline(firebaseEvent, (HashMap) null);
        AnalyticsManager.logEvent(getContext(), event, params);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()){
            case R.id.swAutoTranslate:
                // Saved immediately on each toggle, with no confirm step.
                Preferences.getInstance().putBoolean("IS_AUTO_TRANSLATE_ON", checked);
                break;
                default:
                break;
        }
    }
}

/*
 * Lets the user choose the chat translation language from a single-choice list. Supported
 * languages come from the "SUPPORTED_LANGUAGES" cache or, when that is empty, from a
 * LoginController request answered by event 143 or 144 on channel 8 while the dialog is started.
 * populateList turns each language into a row map whose name and checked flag SimpleAdapter binds
 * to the row views, with the saved language checked. Taps move the check mark and record
 * selectedIndex, and the positive button stores that language's code and confirms it with a toast.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.model.TranslationConfigurationResponse;
import com.dordavia.sling.model.translate.Language;
import com.dordavia.sling.network.WebServiceHttpRequest;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TranslationLanguageDialog extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener, EventListener {
    private static final String TAG = "DlgTranslationLanguage";
    private ProgressBar progressBar;
    protected ListView listView;
    private SimpleAdapter adapter;
    /**
     * Parallel to languages: row i shows languages.get(i), because populateList adds one map per
     * language in order, so selectedIndex indexes both.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private ArrayList<Language> languages = new ArrayList<>();
    private Context context;

    /**
     * Paired by position with viewIds: KEY_NAME fills tvItemName and the boolean under KEY_STATE
     * sets cbSelectedItem.
     */
    private String[] keys = {"KEY_NAME", "KEY_STATE"};
    private int[] viewIds = {R.id.tvItemName, R.id.cbSelectedItem};
    /**
     * -1 means no row has been tapped yet; onItemClick and onClick then fall back to the saved
     * language's row.
     */
    private int selectedIndex = -1;
    /**
     * Read once when the dialog object is created, so later changes to the saved code are not seen
     * by this instance.
     */
    private String currentLanguage = UserPrefsController.getInstance().getTranslationLanguageCode();

    public TranslationLanguageDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_translation_languages);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        initViews();

        String supportedLanguages = Preferences.getInstance().getString("SUPPORTED_LANGUAGES", "");
        if (!StringUtils.isNullOrEmpty(supportedLanguages)) {
            TranslationConfigurationResponse supportedLanguage = (TranslationConfigurationResponse) WebServiceHttpRequest.parseJson(
                    TranslationConfigurationResponse.class,
                    supportedLanguages
            );
            Logger.log(Log.ERROR, TAG, "OnCreateView supported_languages not null or empty");
            populateList(supportedLanguage);
            // populateList only changes the items list, so the adapter must be told to redraw here
            // and in eventNotify.
            adapter.notifyDataSetChanged();
        } else {
            Logger.log(Log.ERROR, TAG, "OnCreateView supported_languages null or empty ");
            fetchLanguages();
        }
    }

    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.ivLoadingList);
        listView = (ListView) findViewById(R.id.lvItems);
        findViewById(R.id.btnPositive).setOnClickListener(this);

        adapter = new SimpleAdapter(getContext(), items, R.layout.dlg_single_choice_list_item, keys, viewIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The previously checked row is unchecked first. On the first tap that row is the saved
        // language, checked by populateList. E.g. with the saved language at index 2 and a tap on
        // row 0, selectedIndex resolves to 2, row 2 is unchecked and row 0 checked. A later tap on
        // row 3 unchecks row 0 and checks row 3.
        if (selectedIndex != -1)
            items.get(selectedIndex).put("KEY_STATE", false);
        else {
            // If the saved code is not in the list this returns -1, and no row needs unchecking.
            selectedIndex = findLanguageIndex(currentLanguage);
            if (selectedIndex != -1)
                items.get(selectedIndex).put("KEY_STATE", false);
        }

        selectedIndex = i;
        items.get(selectedIndex).put("KEY_STATE", true);
        adapter.notifyDataSetChanged();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int eventNotify(int eventCode, final Object eventObject) {
        switch (eventCode) {

            // translation configuration received
            case 143: {
                // The context must be an Activity for this cast; rows are rebuilt through
                // runOnUiThread whichever thread delivers the event.
                Activity activity = (Activity) context;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (eventObject != null) {
                                Logger.log(Log.ERROR, TAG, "(SupportedLanguage) eventObject != null");
                                populateList((TranslationConfigurationResponse) eventObject);
                                adapter.notifyDataSetChanged();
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

    private void populateList(TranslationConfigurationResponse supportedLanguage) {
        if (supportedLanguage != null) {
            languages = supportedLanguage.getLanguages();
            // Rows are cleared and rebuilt only for a non-empty list; an empty or missing list
            // keeps the current rows and shows an error toast.
            if (null != languages && languages.size() != 0) {
                items.clear();
                for (Language language : languages) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put(keys[0], language.getName());
                    // A row starts checked when its code equals the saved one, so the current
                    // language is marked on open.
                    item.put(keys[1], currentLanguage.equals(language.getLanguage()));

                    items.add(item);
                }
            } else
                UiUtils.showToast(R.string.msg_err_occurred_try_again, 0);
        } else {
            Logger.log(Log.ERROR, TAG, "createList supportedLanguage != null else ");
        }
    }

    public void fetchLanguages() {
        showProgress();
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

    @Override
    public void onClick(View v) {
        // Set before the switch, so every click this dialog receives records these flags.
        UserPrefsController.getInstance().setDefaultTranslationLanguageSet(true);
        BotController.getInstance().setTranslationRequested(false);

        switch (v.getId()) {
            case R.id.btnPositive:
                // With no tap, the saved language is stored again; -1 from findLanguageIndex closes
                // the dialog without saving.
                if (selectedIndex == -1)
                    selectedIndex = findLanguageIndex(currentLanguage);
                if (selectedIndex == -1) {
                    dismiss();
                    break;
                }
                // E.g. selectedIndex 0 stores the code of languages.get(0) and names it in the
                // toast before the dialog closes.
                UserPrefsController.getInstance().setTranslationLanguageCode(languages.get(selectedIndex).getLanguage());
                UiUtils.showToast(String.format(context.getString(R.string.msg_translation_language_set), languages.get(selectedIndex).getName()), 0);
                dismiss();
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed already cancels the dialog; the flags are then set as for a button
        // click.
        super.onBackPressed();
        dismiss();

        UserPrefsController.getInstance().setDefaultTranslationLanguageSet(true);
        BotController.getInstance().setTranslationRequested(false);
        // The toast only runs when the loaded list holds the saved language.
        int savedIndex = findLanguageIndex(currentLanguage);
        if (savedIndex != -1)
            UiUtils.showToast(String.format(
                    context.getString(R.string.msg_translation_language_default),
                    languages.get(savedIndex).getName()), 0
            );
    }

    /**
     * Linear scan returning the first index whose code equals locale, or -1 when none match or the
     * list is empty.
     */
    private int findLanguageIndex(String locale) {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getLanguage().equals(locale))
                return i;
        }

        return -1;
    }
}

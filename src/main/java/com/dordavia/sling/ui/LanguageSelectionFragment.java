/*
 * Shows the supported translation languages as a single-choice list and saves the tapped language
 * code as the user's translation language. The list is built from a JSON configuration cached in
 * preferences under SUPPORTED_LANGUAGES. When that cache is empty, the fragment shows a spinner,
 * asks LoginController to fetch the configuration, and fills the list when event 143 arrives on
 * event-bus channel 8. It listens on that channel only between onStart and onStop.
 * populateLanguages fills the parallel name and code arrays and the adapter's row maps, and
 * applySelection then checks one row through its KEY_STATE value, with selectedIndex naming that
 * row throughout.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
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
import java.util.Arrays;
import java.util.HashMap;

public class LanguageSelectionFragment extends DialogHostFragment
		implements
			AdapterView.OnItemClickListener,
			EventListener {

	/**
	 * languageNames and languageCodes are parallel arrays: the same index gives a language's
	 * display name and its code, and list row positions follow the same order.
	 */
	protected String[] languageNames;
	protected String[] languageCodes;
	protected ListView languageList;
	private SimpleAdapter adapter;
	private View rootView;
	private BaseActivity activity;
	private ProgressBar loadingBar;
	/**
	 * Backing rows for the adapter, each holding the name under KEY_NAME and the checked state
	 * under KEY_STATE. The list is cleared and refilled in place, so the adapter created in
	 * initViews keeps pointing at it.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
	/**
	 * Row index into languageCodes and items; refreshList and applySelection(false) read it, so it
	 * must stay below items.size() whenever items is not empty.
	 */
	protected int selectedIndex = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) activity;
		this.activity.setTitle(R.string.title_native_lang);
	}

	/**
	 * itemKeys and itemViewIds pair up by position: KEY_NAME is bound to tvItemName and KEY_STATE
	 * to cbSelectedItem.
	 */
	private String[] itemKeys = {"KEY_NAME", "KEY_STATE"};
	private int[] itemViewIds = {R.id.tvItemName, R.id.cbSelectedItem};

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_translation_language,
				container, false);

		// Must run before any populating, because it creates the adapter that refreshList later
		// notifies.
		initViews();
		String supportedTranslateLanguage = Preferences.getInstance().getString(
				"SUPPORTED_LANGUAGES", "");
		if (!StringUtils.isNullOrEmpty(supportedTranslateLanguage)) {
			TranslationConfigurationResponse translationConfigurationResponse =
             (TranslationConfigurationResponse) WebServiceHttpRequest.parseJson(
					TranslationConfigurationResponse.class,
					supportedTranslateLanguage);
			Logger.log(Log.ERROR, "FrgTranslationLanguage",
					"OnCreateView supported_languages not null or empty");
			populateLanguages(translationConfigurationResponse);
			// Looks up the stored code's row. If it is absent, LoginController resets the default
			// and the lookup is repeated, falling back to row 0; for example, a stored code
			// missing from the list, followed by a reset default that is also missing, checks the
			// first row.
			selectedIndex = indexOfLanguage(
					UserPrefsController.getInstance().getTranslationLanguageCode());
			if (selectedIndex == -1) {
				LoginController.getInstance().setDefaultLanguage();
				selectedIndex = indexOfLanguage(
						UserPrefsController.getInstance().getTranslationLanguageCode());

				if (selectedIndex == -1)
					selectedIndex = 0;
			}

			applySelection(false);
		} else {
			Logger.log(Log.ERROR, "FrgTranslationLanguage",
					"OnCreateView supported_languages null or empty ");
			// With no cached configuration, the list stays empty until eventNotify delivers the
			// fetched result.
			loadLanguages();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgTranslationLanguage", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_translation_language)).build());
	}

	protected void initViews() {
		loadingBar = (ProgressBar) rootView.findViewById(R.id.ivLoadingList);
		languageList = (ListView) rootView.findViewById(R.id.lvItems);
		adapter = new SimpleAdapter(getContext(), items,
				R.layout.dlg_single_choice_list_item, itemKeys, itemViewIds);
		languageList.setAdapter(adapter);
		languageList.setOnItemClickListener(this);
	}

	/**
	 * Rebuilding the rows from the cache resets every KEY_STATE to false, and
	 * applySelection(false) then checks only selectedIndex; with an empty cache the adapter is
	 * just notified.
	 */
	protected void refreshList() {
		String supportedTranslateLanguage = Preferences.getInstance().getString(
				"SUPPORTED_LANGUAGES", "");
		if (!StringUtils.isNullOrEmpty(supportedTranslateLanguage)) {
			TranslationConfigurationResponse translationConfigurationResponse =
             (TranslationConfigurationResponse) WebServiceHttpRequest.parseJson(
					TranslationConfigurationResponse.class,
					supportedTranslateLanguage);
			Logger.log(Log.ERROR, "FrgTranslationLanguage",
					"supported_languages not null or empty");
			populateLanguages(translationConfigurationResponse);
			applySelection(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
							View view,
							int position,
							long id) {
		// Tapping the row that is already checked does nothing; otherwise the new code is saved
		// and refreshList leaves only the new row checked.
		if (position != selectedIndex) {
			selectedIndex = position;
			String languageCode = languageCodes[selectedIndex];
			Logger.log(Log.ERROR, "FrgTranslationLanguage",
					"onClick: " + languageCode);
			UserPrefsController.getInstance().setTranslationLanguageCode(languageCode);
			refreshList();

			AnalyticsManager.getInstance().trackEvent(
					new TrackingEvent.Builder("Settings",
							"LST_ITEM_CLICKED",
							String.format(
									getString(R.string.anl_translation_language_list_item_clicked),
									languageCode))
							.setScreenName(
									getString(R.string.anl_dictionary_translate_language))
							.build());
		}
	}

	void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public int eventNotify(int event, final Object data) {

		// Event 143 carries the parsed configuration, or null on failure, and is handled on the UI
		// thread because it touches views; nothing happens if the fragment is detached. Event 144
		// and any other event show the error toast.
		switch (event) {
			case 143 :
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							if (data != null) {
								populateLanguages(
										(TranslationConfigurationResponse) data);
								// Selects the stored default target language instead of the old
								// selectedIndex, which may not fit the newly fetched list.
								applySelection(true);
							} else {
								UiUtils.showToast(
										R.string.msg_err_occurred_try_again,
										Toast.LENGTH_SHORT);
							}
						}
					});
				}
				break;
			case 144 :
				UiUtils.showToast(R.string.msg_err_occurred_try_again,
						Toast.LENGTH_SHORT);
				break;
			default :
				UiUtils.showToast(R.string.msg_err_occurred_try_again,
						Toast.LENGTH_SHORT);
				break;
		}

		// Returns 2 for every event.
		return 2;
	}

	/**
	 * A null response changes nothing, and an empty language list shows a toast while keeping the
	 * previous rows. Otherwise every row starts unchecked.
	 */
	private void populateLanguages(TranslationConfigurationResponse response) {
		if (response != null) {
			ArrayList<Language> languages = response.getLanguages();
			if (languages != null && languages.size() != 0) {
				items.clear();
				languageNames = new String[languages.size()];
				languageCodes = new String[languages.size()];
				for (int index = 0; index < languages.size(); index++) {
					languageNames[index] = languages.get(index).getName();
					languageCodes[index] = languages.get(index).getLanguage();
				}

				for (String languageName : languageNames) {
					HashMap<String, Object> item = new HashMap<>();
					item.put("KEY_NAME", languageName);
					item.put("KEY_STATE", false);
					items.add(item);
				}
			} else {
				UiUtils.showToast(R.string.msg_err_occurred_try_again,
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * true selects the stored default target language. false checks the row at selectedIndex,
	 * which must be within items. Nothing is selected while the list is empty.
	 */
	private void applySelection(boolean local) {
		if (items.isEmpty()) return;
		if (local) {
			selectDefaultLanguage();
		} else {
			items.get(selectedIndex).put("KEY_STATE", true);
		}
	}

	public void loadLanguages() {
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

	/**
	 * Registers on channel 8 with the value 1000; unregisterEvents in onStop is the matching call.
	 */
	public void registerEvents() {
		EventBus.getInstance()
				.getChannel(8)
				.register(this, 1000);
	}

	private void unregisterEvents() {
		EventBus.getInstance()
				.getChannel(8)
				.unregister(this);
	}

	private void selectDefaultLanguage() {
		// The fallback "hi" applies both when the key is missing and when an empty string is
		// stored. Each matching code sets selectedIndex, so with duplicates the last match wins,
		// and with no match selectedIndex keeps its old value.
		String targetLanguage = Preferences.getInstance().getString(
				"PRIMARY_TRANSLATE_TARGET_DEFAULT", "hi");

		if (StringUtils.isNullOrEmpty(targetLanguage)) {
			targetLanguage = "hi";
		}

		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].equals(targetLanguage)) {
				Logger.log(Log.ERROR, "FrgTranslationLanguage",
						"setDefaultLanguage : getIndexOfSelectedLanguage: " + i);
				selectedIndex = i;
				items.get(selectedIndex).put("KEY_STATE", true);
			}
		}
		refreshList();
	}

	private int indexOfLanguage(String language) {
		// Returns -1 before any list has been loaded, or when the code is not among languageCodes.
		return languageCodes == null ? -1 : Arrays.asList(languageCodes).indexOf(language);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics screen that onResume started.
		AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgTranslationLanguage");
	}
}

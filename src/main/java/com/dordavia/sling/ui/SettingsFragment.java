/*
 * Builds the settings screen: the signed-in user's name and photo, switches bound to stored
 * preferences, and rows that open other fragments, web pages, a log email, or dialogs. onCreate
 * asks AppConfig to fetch the user's profile, and updates arrive through eventNotify on event-bus
 * channel 8 while the fragment is started. Event 66 refreshes the name text, 103 reloads the photo
 * for the user's own id, and 108 or 109 closes the progress dialog opened by the subscription
 * refresh row. Sign-out uses a ConfirmationDialog whose positive button calls back into onClick
 * with tag 100. onStart hides the activity's toolbar shadow and onStop shows it again.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.utter.mm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsFragment extends DialogHostFragment
		implements
			View.OnClickListener,
			CompoundButton.OnCheckedChangeListener,
			EventListener {

	View profileHeader;

	private View rootView;
	private TextView profileDetails;
	private Button updateProfileButton;
	private CircleImageView profileImage;
	/**
	 * Created only in showSignOutDialog and dismissed in the tag-100 branch of onClick.
	 */
	private ConfirmationDialog confirmDialog;
	private ProgressMessageDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The profile fetch is skipped when no signed-in user name is stored.
		if (UtterUserStore.getInstance().getSelfUserName() != null) {
			AppConfig.getInstance().fetchUserProfile(UtterUserStore.getInstance().getSelfUserName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_settings, container, false);

		getActivity().setTitle(getString(R.string.settings));

		initViews();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		registerEvents();

		// The toolbar shadow is hidden only while this screen is started, and onStop restores it.
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			View view = activity.findViewById(R.id.vToolbarShadow);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager.getInstance().trackScreen(getActivity(), "FrgSettings", new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_settings)).build());
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterEvents();

		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			View view = activity.findViewById(R.id.vToolbarShadow);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initViews() {

		profileDetails = (TextView) rootView.findViewById(R.id.tvProfDet1);
		profileHeader = rootView.findViewById(R.id.rlProfileHeader);
		profileImage = (CircleImageView) rootView.findViewById(R.id.ivProfile);
		// Below API 21, the vector icon is loaded through VectorDrawableCompat; from 21 on, the
		// resource is set directly.
		if (Build.VERSION.SDK_INT < 21) {
			VectorDrawableCompat drawable = VectorDrawableCompat.create(
					getResources(), R.drawable.ic_settings_profile, null);
			profileImage.setBackground(drawable);
		} else {
			profileImage.setBackgroundResource(R.drawable.ic_settings_profile);
		}
		updateProfileButton = (Button) rootView
				.findViewById(R.id.btnUpdateProfile);
		updateProfileButton.setOnClickListener(this);

		updateProfileInfo();
		loadProfileImage();

		// Only the default user type gets the native language, help, sounds, auto-translate and
		// subscription refresh listeners; other types hide the chat sounds row. Each switch
		// listener is attached before setChecked, so restoring the stored value can run
		// onCheckedChanged, which writes the same value back and, for sounds, sends an analytics
		// event.
		if (UtterApp.isDefaultUserType) {
			rootView.findViewById(R.id.rlNativeLanguage)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rlChatSounds)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.vFontSizeDivider)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rlNativeLanguage)
					.setOnClickListener(this);
			rootView.findViewById(R.id.rlHelp).setOnClickListener(this);
			((SwitchCompat) rootView.findViewById(R.id.swSounds))
					.setOnCheckedChangeListener(this);
			((SwitchCompat) rootView.findViewById(R.id.swSounds))
					.setChecked(Preferences.getInstance().getBoolean(
							"SHOULD_PLAY_CHAT_SOUND", false));

			((SwitchCompat) rootView.findViewById(R.id.swAutoTranslate))
					.setOnCheckedChangeListener(this);
			((SwitchCompat) rootView.findViewById(R.id.swAutoTranslate))
					.setChecked(Preferences.getInstance().getBoolean(
							"IS_AUTO_TRANSLATE_ON", true));

			rootView.findViewById(R.id.rlRefreshSubscription)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rlRefreshSubscription)
					.setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.rlChatSounds)
					.setVisibility(View.GONE);
		}

		TextView tvPrivacyPolicy = (TextView) rootView.findViewById(
				R.id.tvPrivacyPolicy);
		// The whole privacy-policy text becomes one clickable span, and LinkMovementMethod is what
		// delivers taps on the span to PrivacyPolicySpan.onClick.
		SpannableString spannable = new SpannableString(tvPrivacyPolicy.getText());
		spannable.setSpan(new PrivacyPolicySpan(getActivity()), 0,
				spannable.length(), 0);
		tvPrivacyPolicy.setText(spannable, TextView.BufferType.SPANNABLE);
		tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

		// When verified partner data is stored, the sign-out row gets no listener, is not
		// clickable, and its label is disabled.
		String data = Preferences.getInstance().getString(
				"VERIFIED_PARTNER_DATA_JSON",
				"");
		if (!StringUtils.isNullOrEmpty(data)) {
			rootView.findViewById(R.id.rlSignOut)
					.setClickable(false);
			rootView.findViewById(R.id.tvSignOut)
					.setEnabled(false);
		} else {
			rootView.findViewById(R.id.rlSignOut)
					.setClickable(true);
			rootView.findViewById(R.id.rlSignOut)
					.setOnClickListener(this);
			rootView.findViewById(R.id.tvSignOut)
					.setEnabled(true);
		}

		rootView.findViewById(R.id.rlFontSize).setOnClickListener(this);
		rootView.findViewById(R.id.rlAboutUs).setOnClickListener(this);
		rootView.findViewById(R.id.rlFaq).setOnClickListener(this);
		rootView.findViewById(R.id.rlReportIssue).setOnClickListener(this);
		rootView.findViewById(R.id.rlFacebookLike).setOnClickListener(this);

		TextView tvVersion = (TextView) rootView.findViewById(R.id.tvVersion);
		String versionName;
		try {
			// Reads versionName from the package manager; if the package is not found, the version
			// label is hidden instead. The second format argument is always an empty string.
			versionName = UtterApp.appContext.getPackageManager()
					.getPackageInfo(UtterApp.appContext.getPackageName(), 0)
					.versionName;
			tvVersion.setText(String.format(
					getString(R.string.title_version_value), versionName, ""));
		} catch (PackageManager.NameNotFoundException e1) {
			tvVersion.setVisibility(View.GONE);
			Logger.log(Log.ERROR, "FrgSettings",
					"version name not found : " + e1.getMessage());
		}

		// Built once per view creation; the refresh row shows it, and events 108 and 109 dismiss
		// it.
		progressDialog = new ProgressMessageDialog(getActivity());
		progressDialog.setMessage(getString(R.string.msg_please_wait));
	}

	/**
	 * Shows the stored user's display name. With no user name or no stored user, it shows "-" and
	 * disables the update button. A filled profile switches the button to the edit-profile label;
	 * otherwise the button keeps its current text.
	 */
	private void updateProfileInfo() {

		if (UtterUserStore.getInstance().getSelfUserName() != null) {
			UtterUser selfUser = UtterUserStore.getInstance()
					.getUser(UtterUserStore.getInstance().getSelfUserName());
			if (selfUser != null) {

				profileDetails.setText(selfUser.getFullNameForDisplay());
				boolean profileComplete = LoginController.getInstance().isProfileFilled(selfUser);
				if (profileComplete) {
					updateProfileButton.setText(

							profileComplete ? R.string.btn_edit_profile
									: R.string.lbl_complete_your_profile);

				}
			} else {
				showIncompleteProfile();
			}
		} else {
			showIncompleteProfile();
		}
	}

	private void showIncompleteProfile() {
		profileDetails.setText("-");

		updateProfileButton.setEnabled(false);
		updateProfileButton.setText(R.string.lbl_complete_your_profile);
	}

	/**
	 * Returns without changes when the user name is set but no user is stored. If decoding the
	 * photo path returns null, it falls back to decoding android.R.color.transparent.
	 */
	private void loadProfileImage() {

		if (UtterUserStore.getInstance().getSelfUserName() != null) {
			UtterUser selfUser = UtterUserStore.getInstance()
					.getUser(UtterUserStore.getInstance().getSelfUserName());
			if (selfUser == null) {
				return;
			}

			// The cast truncates the dimension in pixels, so 72.5 becomes 72; it is used as both
			// width and height for sampling.
			int tileSize = (int) UtterApp.appContext.getResources()
					.getDimension(R.dimen.profile_image_nav_header_width);
			Bitmap profileBitmap = ImageUtil.decodeSampledBitmap(
					selfUser.getProfilePhotoPath(), tileSize, tileSize);
			if (profileBitmap == null) {
				profileBitmap = BitmapFactory.decodeResource(getResources(),
						android.R.color.transparent);
			}

			profileImage.setImageBitmap(profileBitmap);
		}
	}

	/**
	 * Registers on channel 8 with the value 1000; unregisterEvents in onStop is the matching call.
	 */
	private void registerEvents() {
		EventBus.getInstance()
				.getChannel(8)
				.register(this, 1000);
	}

	private void unregisterEvents() {
		EventBus.getInstance()
				.getChannel(8)
				.unregister(this);
	}

	@Override
	public void onClick(View view) {
		// Handles both this screen's rows and the confirmation dialog's positive button, because
		// showSignOutDialog passes this fragment as the dialog's listener.
		switch (view.getId()) {
			case R.id.btnUpdateProfile : {
				EditProfileFragment editProfileFrg = new EditProfileFragment();
				((BaseActivity) getActivity()).replaceFragmentWithBackStack(
						editProfileFrg, R.id.flContainer);
				break;
			}
			case R.id.btnPositive : {
				// The tag is read as an Integer; 100 is the value showSignOutDialog passes to
				// ConfirmationDialog.
				int tag = (Integer) view.getTag();
				switch (tag) {
					case 100 : {
						// After signing out, ScrLogin starts with CLEAR_TASK and NEW_TASK, so it
						// becomes the root of a fresh task with no screens behind it; the bundle
						// it gets is empty.
						LoginController.getInstance().signOut();
						confirmDialog.dismiss();
						getActivity().finish();
						Bundle bundle = new Bundle();
						Intent intent = new Intent(getActivity(),
								ScrLogin.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

						AnalyticsManager.getInstance().trackEvent(
								new TrackingEvent.Builder("Settings",
										"BTN_CLICKED",
										getString(R.string.anl_signout_btn_clicked))
										.build());
					}
					default :
						break;
				}
				break;
			}
			case R.id.rlSignOut : {
				showSignOutDialog();
				break;
			}
			case R.id.rlNativeLanguage : {
				AnalyticsManager.getInstance().trackEvent(
						new TrackingEvent.Builder("Settings",
								"BTN_CLICKED",
								getString(R.string.anl_dictionary_translate_language_btn_clicked))
								.build());

				LanguageSelectionFragment fragment
             = new LanguageSelectionFragment();
				((BaseActivity) getActivity()).replaceFragmentWithBackStack(fragment,
						R.id.flContainer);
				break;
			}
			case R.id.rlHelp : {
				Analytics.getInstance().openHelp(getActivity(),
						null,
						"Help from Settings",
						null,
						null);
				AnalyticsManager.getInstance().trackEvent(
						new TrackingEvent.Builder("Settings",
								"BTN_CLICKED",
								getString(R.string.anl_help_btn_clicked))
								.build());
				break;
			}
			case R.id.rlReportIssue : {
				String subject = getString(R.string.send_logs_message);
				String email = getActivity().getString(R.string.support_email);
				// The mail subject string is formatted with the self user name and passed third,
				// and the send_logs_message text is passed fourth.
				String userName = String.format(
						getString(R.string.send_logs_mail_subject),
						UtterUserStore.getInstance().getSelfUserName());
				UiUtils.sendEmailWithLogs(getActivity(), email, userName, subject);
				break;
			}
			case R.id.rlFaq : {
				// The FAQ and About rows both open WebContainerFragment, with a local asset URL
				// and a title passed in its arguments.
				WebContainerFragment webContainerFragment = new WebContainerFragment();
				Bundle bundle = new Bundle();
				bundle.putString("EXTRA_WEB_PAGE_URL",
						"file:///android_asset/sling_faq_students.html");
				bundle.putString("EXTRA_AB_TITLE",
						getString(R.string.lbl_faq));
				webContainerFragment.setArguments(bundle);
				((BaseActivity) getActivity()).replaceFragmentWithBackStack(webContainerFragment,
						R.id.flContainer);
				break;
			}
			case R.id.rlFacebookLike : {
				UiUtils.openUri(getResources().getString(R.string.sling_facebook_url));
				break;
			}
			case R.id.rlFontSize : {
				ChatFontSizeFragment chatFontSizeFragment = new ChatFontSizeFragment();
				((BaseActivity) getActivity()).replaceFragmentWithBackStack(chatFontSizeFragment,
						R.id.flContainer);
				break;
			}
			case R.id.rlAboutUs : {
				WebContainerFragment webContainerFragment = new WebContainerFragment();
				Bundle bundle = new Bundle();
				bundle.putString("EXTRA_WEB_PAGE_URL",
						"file:///android_asset/about_utter.html");
				bundle.putString("EXTRA_AB_TITLE",
						getString(R.string.lbl_about_us));
				webContainerFragment.setArguments(bundle);
				((BaseActivity) getActivity()).replaceFragmentWithBackStack(webContainerFragment,
						R.id.flContainer);
				break;
			}
			case R.id.rlRefreshSubscription : {
				// The progress dialog stays up until event 108 or 109 arrives.
				showHostedDialog(progressDialog);
				SubscriptionController.getInstance().reloadPlans();
				break;
			}
			default :
				break;
		}
	}

	private void showSignOutDialog() {

		String title = getString(R.string.dlg_msg_sign_out_confirmation);
		// Uses a different confirmation text while a chat session is active.
		if (ChatController.getInstance().hasActiveSession()) {
			title = getString(R.string.dlg_msg_sign_out_chat_live_confirmation);
		}
		confirmDialog = new ConfirmationDialog(getActivity(),
				100, title, null, null, true,
				this);
		confirmDialog.show();
	}

	@Override
	public int eventNotify(int event, final Object notification) {
		// Defaults to 3; only event 103 returns 2.
		int result = 3;

		switch (event) {
			case 66 : {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.log(Log.INFO, "FrgSettings",
								"eventNotify: REFRESH_USER_PROFILE");

						// The runnable may run after the fragment is detached, so the views are
						// updated only while it is still added.
						if (isAdded()) {
							updateProfileInfo();
						}
					}
				});
				break;
			}
			case 103 : {
				result = 2;
				String id = (String) notification;
				// Reloads the photo only when the notified id is the signed-in user's own id; the
				// log line below runs for every id.
				if (id.equals(UtterUserStore.getInstance().getUser(
						UtterUserStore.getInstance()
								.getSelfUserName()).getId())) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.log(Log.INFO, "FrgSettings",
									"REFRESH_USER_PROFILE_PIC: " + "id.equals(selfUser" +
											".getId()) = " + "true ");

							loadProfileImage();
						}
					});
				}
				Logger.log(Log.INFO, "FrgSettings",
						"REFRESH_USER_PROFILE_PIC: id = " + id);
				break;
			}
			// Shows a success toast for 108 or a failure toast for 109, and both close the
			// progress dialog opened by the refresh row.
			case 108 : {
				UiUtils.showToast(R.string.lbl_refresh_subscription_success, Toast.LENGTH_SHORT);
				dismissHostedDialog(progressDialog);
				break;
			}
			case 109 : {
				UiUtils.showToast(R.string.msg_something_went_wrong, Toast.LENGTH_SHORT);
				dismissHostedDialog(progressDialog);
				break;
			}
			default :
				break;
		}

		return result;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch persists its state under its own preference key; only the sounds switch
		// sends analytics, with the state formatted as "true" or "false".
		switch (buttonView.getId()) {
			case R.id.swSounds : {
				Preferences.getInstance().putBoolean(
						"SHOULD_PLAY_CHAT_SOUND", isChecked);

				String mPraat = String.format(
						getString(R.string.anl_bot_sound_switch),
						String.valueOf(isChecked));
				AnalyticsManager.getInstance().trackEvent(
						new TrackingEvent.Builder("Settings",
								"BTN_CLICKED", mPraat).build());
				break;
			}
			case R.id.swAutoTranslate : {
				Preferences.getInstance().putBoolean(
						"IS_AUTO_TRANSLATE_ON", isChecked);
				break;
			}
			default :
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics screen that onResume started.
		AnalyticsManager.getInstance().stopScreen(getActivity(), "FrgSettings");
	}

	/**
	 * A non-static inner class, so getString resolves through the enclosing fragment. It is
	 * attached only to tvPrivacyPolicy, and onClick opens the terms URL when that view is tapped.
	 */
	public class PrivacyPolicySpan extends ClickableSpan {

		Context context;

		PrivacyPolicySpan(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tvPrivacyPolicy : {
					UiUtils.openUri(getString(R.string.utter_tos_url));
					break;
				}
				default :
					break;
			}
		}
	}
}

/*
 * Shows one catalogue product: its icon, description, course progress, subscription offer and a
 * list of chapters with their topics, and sends topic taps to a bot chat screen, an expert chat or
 * plan screens. onCreate resolves the product from the "EXTRA_PRODUCT_ID" argument. onCreateView
 * builds the views and starts a TopicsLoadTask, whose completion calls loadTopicItems to rebuild
 * the shared listItems list that TopicListAdapter draws. eventNotify reacts to event-bus callbacks
 * for chapter refreshes, topic reports, live tutor counts and chat session requests, often by
 * starting a new TopicsLoadTask or updating the tutor-search dialog. loadDeviceProgress writes
 * progress fields that updateCourseProgressUi reads afterwards, so a list load has to come before
 * each progress refresh.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.config.CatalogueController;
import com.dordavia.sling.config.ChapterController;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.config.LoginController;
import com.dordavia.sling.config.ProductTopicReportController;
import com.dordavia.sling.config.SubscriptionController;
import com.dordavia.sling.database.ConnectivityLogManager;
import com.dordavia.sling.database.ProductStore;
import com.dordavia.sling.database.ReportStore;
import com.dordavia.sling.database.TrendStore;
import com.dordavia.sling.database.UserProductProgressManager;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.ChatRequestConfig;
import com.dordavia.sling.model.Plan;
import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.UserPlanSubscription;
import com.dordavia.sling.model.UserProductProgress;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.model.catalogue.Chapter;
import com.dordavia.sling.model.catalogue.DeviceProgressTrackerResponse;
import com.dordavia.sling.model.catalogue.Product;
import com.dordavia.sling.model.viewmodel.ListItem;
import com.dordavia.sling.model.viewmodel.ProductInfoViewModel;
import com.dordavia.sling.model.viewmodel.TopicViewModel;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.ui.utils.views.ExpandableTextView;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.ConnectionState;
import com.dordavia.sling.util.MathUtils;
import com.dordavia.sling.util.NetworkUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for dialog cancels, pull-to-refresh, clicks, event-bus
 * notifications and host item actions. onClick therefore tells sources apart by view id, covering
 * buttons in this layout and in the dialogs it creates.
 */
public class ProductDetailFragment extends DialogHostFragment
		implements DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EventListener, ItemActionListener {

	private static final String TAG = "FrgProduct";
	private View rootView;

	private SwipeRefreshLayout refreshLayout;
	private TextView emptyListText;
	private LinearLayout productDetailsSection;
	private RelativeLayout planSubscribeOption;
	private com.dordavia.sling.ui.utils.views.TextView validityText;
	/**
	 * Built in onCreate from the catalogue product. loadDeviceProgress writes the computed course
	 * progress back into it, and updateCourseProgressUi reads it.
	 */
	ProductInfoViewModel productInfo;

	private ImageView productIcon;
	private ExpandableTextView descriptionText;
	/**
	 * The adapter keeps this same list object and getItemCount reads this field, so the list is
	 * cleared and refilled in place by loadTopicItems and must not be reassigned.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<>();
	/**
	 * Holds the most recent load. onResume, onDestroyView and eventNotify check its status before
	 * reloading, cancelling or replacing it.
	 */
	private TopicsLoadTask topicsLoadTask;
	private LinearLayout loadingList;

	private LinearLayout courseProgressContainer;
	private ProgressBar courseProgressBar;
	private TextView courseProgressText;
	private ImageView courseProgressIcon;

	private LinearLayout finalReportContainer;
	private TextView finalScoreText;

	/**
	 * Set by onRefresh and cleared when the chapter update succeeds or fails. It decides whether
	 * the success path closes the loading dialog after a delay.
	 */
	private boolean chaptersUpdatePending;
	/**
	 * Percentage computed by loadDeviceProgress and shown by updateCourseProgressUi while the
	 * course is not yet complete.
	 */
	private float courseProgress;
	private boolean hasCompletedTopic;

	private RecyclerView topicList;
	private TopicListAdapter topicAdapter;

	private BaseActivity host;
	private ConfirmationDialog profileDialog;
	private ConfirmationDialog messageDialog;

	/**
	 * Each runnable has its own handler: handler runs tutorSearchRunnable, networkHandler runs
	 * networkCheckRunnable and liveTutorsHandler runs livePollRunnable. This lets removeCallbacks
	 * on one handler drop only its own pending work.
	 */
	private BackgroundHandler handler = new BackgroundHandler();
	private BackgroundHandler networkHandler = new BackgroundHandler();
	private BackgroundHandler liveTutorsHandler = new BackgroundHandler();

	private SoftInputDialog lookingDialog;
	private Button dialogCancelButton;
	private TextView dialogMessage;
	/**
	 * Controls only whether a tutor count result reschedules livePollRunnable. While it is false,
	 * results are handled but no new poll is queued.
	 */
	private boolean liveTutorsPolling = false;

	private com.dordavia.sling.ui.utils.views.TextView actualAmountText;
	private com.dordavia.sling.ui.utils.views.TextView promoAmountText;
	private com.dordavia.sling.ui.utils.views.TextView planLabelText;
	private com.dordavia.sling.ui.utils.views.Button buyButton;
	private com.dordavia.sling.ui.utils.views.TextView offerText;

	private LinearLayout certificateHeader;
	/**
	 * Static, so the last count outlives this fragment instance. It is passed into every
	 * TopicViewModel built by loadTopicItems.
	 */
	private static int liveTutorsCount = 0;
	private ProgressMessageDialog loadingDialog;
	private PaymentReminderDialog paymentDialog;

	/**
	 * -1 means no report count is known yet, and loadTopicItems requests the product topic report
	 * only in that state. Events 232/233 and loadDeviceProgress overwrite it.
	 */
	private int topicReportCount = -1;
	/**
	 * All three counters are reset and recounted on each loadTopicItems pass, and only for the
	 * default user type. The bot counts decide whether the final report can show; liveTopicCount
	 * chooses the plan screen type and is sent to the bot chat screen.
	 */
	int testBotCount = 0;
	int learnBotCount = 0;
	int liveTopicCount = 0;

	/**
	 * Sent to the certificate screen as EXTRA_PROGRESS_CHANGED. It is false once every tracked
	 * topic is counted or progress reaches 100.
	 */
	boolean hasProgressChange = true;

	/**
	 * Cleared when the bot chat screen returns RESULT_OK for request 1, so the following onResume
	 * skips the payment reminder. Any other result sets it again.
	 */
	private boolean canShowPaymentDialog = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity or this cast throws. Other methods also cast
		// getActivity() to ScrHome, so in practice the host has to be a ScrHome.
		host = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {

			// A missing argument gives -1, which the lookup below treats like any unknown id.
			int product_id = getArguments().getInt("EXTRA_PRODUCT_ID", -1);
			Product product = CatalogueController.getInstance().getProduct(product_id);
			// An unknown id, or a missing one (-1), leaves the screen at once. Returning here
			// skips the rest of this setup.
			if (product == null) {
				getActivity().onBackPressed();
				return;
			} else {
				this.productInfo = new ProductInfoViewModel(product);
			}
		}

		// When a chat request is already marked in progress, the tutor search dialog is reopened
		// locked: it cannot be cancelled and its button is disabled. It unlocks again only through
		// the failure or error events in eventNotify.
		if (ChatController.getInstance().getChatScreenVisible()) {
			showLookingForTutorDialog();
			lookingDialog.setCancelable(false);
			dialogCancelButton.setEnabled(false);
		}

		// Created here so that showPaymentDialogIfNeeded in onResume and the locked-topic tap both
		// find an instance.
		paymentDialog = new PaymentReminderDialog(getActivity());
	}

	/**
	 * Shows or hides the topic list and pull-to-refresh together. For the default user type it
	 * also attaches or detaches this fragment as ScrHome's item action listener and ties refresh
	 * to the current connection state.
	 */
	private void setContentVisible(boolean visible) {
		topicList.setVisibility(visible ? View.VISIBLE : View.GONE);
		refreshLayout.setEnabled(visible);

		if (UtterApp.isDefaultUserType) {
			if (visible) {
				refreshLayout.setEnabled(AppConfig.getInstance().isConnected());
				((ScrHome) getActivity()).setItemActionListener(this);
			} else {
				((ScrHome) getActivity()).setItemActionListener((ItemActionListener) null);
				refreshLayout.setEnabled(false);
			}

		}

		// The list loading image follows the same visibility as the list.
		rootView.findViewById(R.id.ivLoadingList).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching here stops network state callbacks from reaching onItemAction while paused;
		// onResume attaches again.
		AnalyticsManager.getInstance().stopScreen(getActivity(), TAG);
		((ScrHome) getActivity()).setItemActionListener((ItemActionListener) null);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManager.getInstance().trackScreen(getActivity(), TAG, new TrackingEvent.Builder().setScreenName(getString(R.string.anl_scr_product)).build());
		if (UtterApp.isDefaultUserType) {
			// A reload runs only once the first load has finished, because a load still in
			// progress rebuilds the list by itself. reloadTopics works synchronously on the main
			// thread.
			if (topicsLoadTask != null && topicsLoadTask.getStatus() == AsyncTask.Status.FINISHED)
				reloadTopics();

			showPaymentDialogIfNeeded();
		}

		((ScrHome) getActivity()).setItemActionListener(this);

		// For default users, refresh availability is set through setContentVisible and
		// onItemAction instead of here.
		if (!UtterApp.isDefaultUserType) {
			refreshLayout.setEnabled(AppConfig.getInstance().isConnected());
		}
	}

	private void showPaymentDialogIfNeeded() {
		// The reminder needs an active subscription, a non-paid user, the canShowPaymentDialog
		// flag and a completed bot milestone. The "PAYMENT_DIALOG_DISMISSED" preference must also
		// read false; a missing key reads as true and so suppresses the dialog.
		if (SubscriptionController.getInstance().hasActiveSubscription() && !SubscriptionController.getInstance().isPaidUser() && canShowPaymentDialog) {
			if (CatalogueController.getInstance().hasCompletedBotMilestone()) {
				if (!Preferences.getInstance().getBoolean("PAYMENT_DIALOG_DISMISSED", true)) {
					paymentDialog.show();
				}
			}
		}
	}

	private void registerLiveTutorListeners() {
		// Each registration here has to be undone in unregisterListeners, which onDestroyView
		// calls. Both methods must name the same event ids.
		EventBus.getInstance().forEvent(6).register(this, 1000);
		EventBus.getInstance().forEvent(3).register(this, 1000);
		EventBus.getInstance().forEvent(5).register(this, 1000);
		EventBus.getInstance().forEvent(8).register(this, 1000);
	}

	private void unregisterListeners() {
		EventBus.getInstance().forEvent(3).unregister(this);
		EventBus.getInstance().forEvent(6).unregister(this);
		EventBus.getInstance().forEvent(5).unregister(this);
		EventBus.getInstance().forEvent(8).unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: initViews must fill the view fields before the load task's
		// onPreExecute touches productDetailsSection, topicList and loadingList.
		rootView = inflater.inflate(R.layout.frg_product, container, false);
		loadingDialog = new ProgressMessageDialog(rootView.getContext());
		loadingDialog.setMessage(rootView.getContext().getString(R.string.msg_empty_trending_list_while_loading));
		loadingDialog.setCancelable(false);

		initViews();
		registerLiveTutorListeners();

		// Chapters are fetched now on the main thread. refreshTopics true makes the task show the
		// loading placeholder while it runs.
		topicsLoadTask = new TopicsLoadTask(true, ChapterController.getInstance().getChapters(productInfo.getId()));
		topicsLoadTask.execute();

		// This runs before the load task finishes, so it uses the progress already stored in
		// productInfo. The task's completion runs it again through setTopicListVisible.
		updateCourseProgressUi();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a load still
		// pending cannot rebuild the list into views that are being destroyed.
		if (topicsLoadTask != null && topicsLoadTask.getStatus() != AsyncTask.Status.FINISHED)
			topicsLoadTask.cancel(true);

		unregisterListeners();
		dismissHostedDialog(lookingDialog);
	}

	void initViews() {

		int iconSize = (int) getResources().getDimension(R.dimen.product_icon);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlTrend);
		refreshLayout.setColorSchemeResources(R.color.primary, R.color.custom_pop_up_bg, R.color.dark_green);
		refreshLayout.setOnRefreshListener(this);

		loadingList = (LinearLayout) rootView.findViewById(R.id.llLoadingList);

		topicList = (RecyclerView) rootView.findViewById(R.id.rvTopics);
		topicList.setHasFixedSize(true);
		topicList.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Nested scrolling is turned off for the list, so it does not scroll on its own inside the
		// enclosing scrollable layout.
		android.support.v4.view.ViewCompat.setNestedScrollingEnabled(topicList, false);

		// The adapter receives listItems itself, not a copy, which is why loadTopicItems refreshes
		// the list with clear and add.
		topicAdapter = new TopicListAdapter(getActivity(), listItems);
		topicList.setAdapter(topicAdapter);

		emptyListText = (TextView) rootView.findViewById(R.id.tvEmptyList);
		productDetailsSection = (LinearLayout) rootView.findViewById(R.id.llProductDetailsSection);

		planSubscribeOption = (RelativeLayout) rootView.findViewById(R.id.rlPlanSubscribeOption);
		actualAmountText = (com.dordavia.sling.ui.utils.views.TextView) planSubscribeOption.findViewById(R.id.tvActualAmount);
		promoAmountText = (com.dordavia.sling.ui.utils.views.TextView) planSubscribeOption.findViewById(R.id.tvPromotionalAmount);
		planLabelText = (com.dordavia.sling.ui.utils.views.TextView) planSubscribeOption.findViewById(R.id.tvLabel);
		buyButton = (com.dordavia.sling.ui.utils.views.Button) planSubscribeOption.findViewById(R.id.btnBuy);
		buyButton.setOnClickListener(this);
		offerText = (com.dordavia.sling.ui.utils.views.TextView) planSubscribeOption.findViewById(R.id.tvOffer);
		// An ivInfoIcon also exists in finalReportContainer. onClick tells the two apart by their
		// view tags "2" and "4".
		planSubscribeOption.findViewById(R.id.ivInfoIcon).setOnClickListener(this);

		validityText = (com.dordavia.sling.ui.utils.views.TextView) productDetailsSection.findViewById(R.id.tvValidity);

		courseProgressContainer = (LinearLayout) rootView.findViewById(R.id.llCourseProgressContainer);
		courseProgressBar = (ProgressBar) rootView.findViewById(R.id.pbCourseProgress);
		courseProgressText = (TextView) rootView.findViewById(R.id.tvCourseProgress);
		courseProgressIcon = (ImageView) rootView.findViewById(R.id.ivCourseProgress);

		finalReportContainer = (LinearLayout) rootView.findViewById(R.id.llFinalReportContainer);
		finalScoreText = (TextView) rootView.findViewById(R.id.tvFinalScore);
		finalReportContainer.findViewById(R.id.ivInfoIcon).setOnClickListener(this);
		finalReportContainer.findViewById(R.id.llSeeFinalReportContainer).setOnClickListener(this);
		certificateHeader = (LinearLayout) rootView.findViewById(R.id.llCertificateContainerHeader);
		certificateHeader.setOnClickListener(this);

		descriptionText = (ExpandableTextView) rootView.findViewById(R.id.tvItemText);
		productIcon = (ImageView) rootView.findViewById(R.id.ivProductIcon);

		// url stays null when the media URL is empty or only whitespace, and Glide then draws the
		// placeholder drawable.
		String url = null;

		if (!(StringUtils.isNullOrEmpty(productInfo.getMediaUrl())) && productInfo.getMediaUrl().trim().length() > 0) {
			url = productInfo.getMediaUrl();
		}

		// Loads a square image cropped to the centre, sized to the product_icon dimension.
		Glide.with(getActivity()).load(url).apply(
				new RequestOptions().centerCrop().override(iconSize, iconSize)
						.placeholder(R.drawable.product_image_placeholder))
				.into(productIcon);

		descriptionText.setText(productInfo.getDescription());


	}

	/**
	 * The progress row shows only when the product has topics and either a completed topic was
	 * found or stored progress is above zero. For example, 12 topics with progress 0 and no
	 * completed topic hide the row.
	 */
	private void updateCourseProgressUi(){
		if (productInfo.getTotalTopicCount() > 0 &&
				(hasCompletedTopic || productInfo.getCourseProgress() > 0.0f)
				) {
			// Exactly 100 selects the completed style: green drawables, a tick icon and the
			// certificate header for certified products.
			if(productInfo.getCourseProgress() == 100.0f) {
				courseProgressBar.setProgress(100);
				courseProgressText.setText(R.string.lbl_course_completed);
				courseProgressText.setTextColor(getResources().getColor(R.color.green_course_complete));
				courseProgressIcon.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) courseProgressText.getLayoutParams();
				layoutParams.setMargins((int)getResources().getDimension(R.dimen.margin_5), 0, 0, 0);
				courseProgressText.setLayoutParams(layoutParams);
				courseProgressBar.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.course_progress_selector_green));
				courseProgressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.course_progress_progress_selector_green));
				certificateHeader.setVisibility(productInfo.isCertified() ? View.VISIBLE : View.GONE);
				// The final report needs at least one test or learn bot counted in the last list
				// load and a score text other than "0". getScoreText is evaluated again for the
				// label, summing the reports a second time.
				if((testBotCount > 0 || learnBotCount > 0) && !getScoreText(productInfo).equals("0")){
					finalReportContainer.setVisibility(View.VISIBLE);
					finalScoreText.setText(String.format("%s /10", getScoreText(productInfo)));
				}else
					finalReportContainer.setVisibility(View.GONE);
			}else{
				// The partial branch shows the courseProgress field; the bar takes it cast to int,
				// so 42.0 sets the bar to 42.
				courseProgressText.setText(UiUtils.formatFloat(courseProgress) + getResources().getString(R.string.lbl_percent_complete));
				courseProgressBar.setProgress((int) courseProgress);
				courseProgressText.setTextColor(getResources().getColor(R.color.black));
				courseProgressBar.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.course_progress_selector));
				courseProgressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.course_progress_progress_selector));
				courseProgressIcon.setVisibility(View.GONE);
			}
			courseProgressContainer.setVisibility(View.VISIBLE);
		}else
			courseProgressContainer.setVisibility(View.GONE);

		// The subscription offer is refreshed on every progress update, so subscription changes
		// show up after a reload.
		updateSubscriptionOffer();
	}

	/**
	 * Averages the normalized right-answer counts across this product's trends that have a user
	 * report, rounded to one decimal place.
	 */
	public String getScoreText(ProductInfoViewModel productInfoViewModel){
		float final_Score;
		String final_report_score;
		ArrayList<Trend> trend;
		HashMap<Integer, UserReports> trendRepo = ProductTopicReportController.getInstance().getAllUserReports();
		trend =  CatalogueController.getInstance().getTrendsByProductId(productInfoViewModel.getId());
		// With no reports at all, or no trends for this product, the zero branch below is used.
		if (trendRepo != null && !trendRepo.isEmpty() && !trend.isEmpty()) {
			float totalRightNormalizedScoreFinal = 0;
			for (Trend t : trend){
				if (trendRepo.get(t.getTrendId()) != null){
					UserReports ur = trendRepo.get(t.getTrendId());
					totalRightNormalizedScoreFinal += ur.getRightCountNormalized();
				}
			}
			// The sum covers only this product's trends and is divided by the number of reports,
			// which hold only the current product's topics. For example, if two of this product's
			// trends score 8 and 6, the result is 14/2 = 7.
			final_Score = totalRightNormalizedScoreFinal / trendRepo.size();
			Logger.log(3, TAG, "getUserReport "+ final_Score + " " + trendRepo.size() + " " + totalRightNormalizedScoreFinal + " " + trend.size());
			final_report_score = String.format("%s", UiUtils.formatFloat(MathUtils.round(final_Score, 1)));
		}else {
			// The zero branch formats 0 the same way as a real score. updateCourseProgressUi
			// compares the result with "0" to hide the final report, so both depend on
			// UiUtils.formatFloat producing "0" for zero.
			final_report_score = UiUtils.formatFloat(MathUtils.round(0.0f, 1));
		}
		return final_report_score;
	}


	/**
	 * The position must point at a topic row, or the TopicViewModel casts fail. The bot chat
	 * screen starts with request code 1, and onActivityResult handles its result.
	 */
	public void onTopicClicked(int position) {
		AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "LST_ITEM_CLICKED", String.format(getString(R.string.anl_bot_list_item_clicked),
				((TopicViewModel) listItems.get(position).getViewModel()).getName(), String.valueOf(position)))
				.addDimension(2, position + "")
				.addDimension(3, ((TopicViewModel) listItems.get(position).getViewModel()).getName()).build());
		// Only one chat session may run at a time; with one active, the user gets the
		// session-active dialog instead.
		if (!ChatController.getInstance().hasActiveSession()) {
			Intent i = new Intent(getActivity(), ScrBotChatConversation.class);
			i.putExtra("EXTRA_TREND", TrendStore.getInstance().getTrend(((TopicViewModel) listItems.get(position).getViewModel()).getTopicId()));
			i.putExtra("EXTRA_LIVE_TOPIC_COUNT", liveTopicCount);
			startActivityForResult(i, 1);
		} else {
			showSessionActiveDialog();
		}
	}

	/**
	 * The dialog is built on the UI thread with this fragment passed in. onClick's btnNegative and
	 * btnPositive cases dismiss profileDialog and open profile editing.
	 */
	private void showProfileIncompleteDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				profileDialog = new ConfirmationDialog(getActivity(), 0,
						getString(R.string.err_complete_your_profile_to_start_session),
						getString(R.string.dlg_update_profile), false, ProductDetailFragment.this);
				profileDialog.setCancelable(false);
				profileDialog.show();
			}
		});
	}

	/**
	 * Opens a conversation with a message prefilled from the topic name and a map holding the
	 * topic, then marks the user as a live chat user for analytics.
	 */
	private void openExpertChat(String name) {

		HashMap<String, Object> map = new HashMap<>();
		map.put("Topic", name);
		Analytics.getInstance().openConversation(getActivity(), "Talk to an expert from live chat", String.format(getString(R.string.msg_bot_handoff_prefill), name), map);
		AnalyticsManager.setLiveChatUser(getContext());
	}

	/**
	 * Counts connectivity log entries within the configured window ending now. The network is
	 * unstable once the count reaches the allowed number.
	 */
	private boolean isNetworkStable() {
		ChatRequestConfig botWaitSettings = ChatController.getInstance().getChatRequestConfig();
		long to = System.currentTimeMillis();
		// For example, an interval of 60 s gives a window from now minus 60000 ms to now; with 3
		// allowed disconnections, 3 or more logs in that window mean unstable.
		long from = to - (botWaitSettings.getNwCheckIntervalInSec() * 1000);
		int noOfDisconnections = ConnectivityLogManager.getInstance().countLogsBetween(from, to);
		Logger.log(3, TAG, "noOfDisconnections : " + noOfDisconnections);
		if (noOfDisconnections >= botWaitSettings.getNoOfAllowedDisconn()) {
			return false;
		} else {
			return true;
		}
	}

	private void showSessionActiveDialog() {
		ConfirmationDialog dialog = new ConfirmationDialog(getActivity(),
				0, getString(R.string.dlg_msg_session_is_active),
				getString(R.string.dlg_btn_ok), true, null);
		dialog.show();
	}

	/**
	 * Rebuilds listItems as one chapter header row followed by its topic rows, for each chapter,
	 * with a footer last for certified products. It returns whether there were chapters to show.
	 */
	private boolean loadTopicItems(ArrayList<Chapter> chapters) {
		boolean isDataAvailable = false;
		if(chapters == null) {
			chapters = ChapterController.getInstance().getChapters(productInfo.getId());
		}
		// This call also updates courseProgress, hasCompletedTopic, topicReportCount and
		// productInfo's progress as side effects, before the rows are built.
		HashMap<Integer, Integer> topicProgress = loadDeviceProgress();
		HashMap<Integer, UserReports> userReportDetails = new HashMap<>();
		if(ProductTopicReportController.getInstance().getAllUserReports().size() > 0) {
			userReportDetails.clear();
			userReportDetails.putAll(ProductTopicReportController.getInstance().getAllUserReports());
		}
		// The list and counters are reset together so the counts describe only the rows built in
		// this pass.
		listItems.clear();
		testBotCount = 0;
		learnBotCount = 0;
		liveTopicCount = 0;
		if (chapters.size() > 0) {
			// The report is requested only while no count is known. Its reply arrives as event 232
			// or 233, which starts another load.
			if(topicReportCount == -1){
				ProductTopicReportController.getInstance().getProductTopicReport();
			}
			for (Chapter chapter : chapters) {
				// A chapter whose trend list is null gets no header row and is only logged. An
				// empty non-null list gives a header with no topics.
				List<Trend> trendList = CatalogueController.getInstance().getTrendsByChapterId(chapter.getChapterId());
				if(trendList != null) {
					listItems.add(new ListItem(0, chapter
							.getChapterName()));
					if(trendList.size() > 0){
						for (Trend trend : trendList) {
							// The counters grow only for the default user type. For other users
							// they stay 0, which hides the final report and makes the plan screens
							// use screen type 2.
							if (UtterApp.isDefaultUserType) {
								if (trend.getIsTestBot() == 1) testBotCount++;
								if (trend.getIsLearnBot() == 1) learnBotCount++;
								String botFileName = trend.getBotFileName();
								if (botFileName != null) {
									botFileName = botFileName.trim();
								}
								// A topic counts as live when it has no bot file name after
								// trimming and is marked as none of test bot, learn bot or
								// separator.
								if (StringUtils.isNullOrEmpty(botFileName) && trend.getIsTestBot() != 1 && trend.getIsLearnBot() != 1 && trend.getIsSeparator() != 1)
									liveTopicCount++;
							}
							// Topics without device progress look up to null, and that null goes
							// into the view model as is.
							listItems.add(new ListItem(1, new TopicViewModel(trend, liveTutorsCount,
									topicProgress.get(trend.getTrendId()), userReportDetails.get(trend.getTrendId()))));
						}
					}
				}else {
					Logger.log(6, TAG, "prepareTopicListData trendList empty "+ chapter.getChapterId() + " prod id" +productInfo.getId());
				}
			}

			// The footer has type 2 and a null view model; the adapter renders it as the
			// certificate container.
			if (productInfo.isCertified())
				listItems.add(listItems.size(), new ListItem(2, null));

			// A size can never be below zero, so any non-empty chapter list returns true, even
			// when no topic rows were added.
			isDataAvailable = listItems.size() > -1;

		}
		return isDataAvailable;
	}

	/**
	 * Same rebuild as TopicsLoadTask, but done at once without the loading placeholder.
	 */
	private void reloadTopics() {
		setTopicListVisible(loadTopicItems(null));
	}

	/**
	 * On success the progress UI updates first, because loadTopicItems has just refreshed the
	 * progress fields, and then the adapter redraws. On failure only the details section and empty
	 * text change.
	 */
	private void setTopicListVisible(boolean isDataAvailable) {
		if (isDataAvailable) {
			emptyListText.setVisibility(View.GONE);
			productDetailsSection.setVisibility(View.VISIBLE);
			updateCourseProgressUi();

			topicList.getAdapter().notifyDataSetChanged();

		} else {
			productDetailsSection.setVisibility(View.GONE);
			emptyListText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * onActivityResult posts this after 1500 ms. The activity check skips the work once the
	 * fragment is detached, and the UI changes are moved onto the UI thread.
	 */
	private Runnable networkCheckRunnable = new Runnable() {
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// When unstable, the dialog shows the failure text with an OK button and
						// no session is requested.
						if (!isNetworkStable()) {
							dialogMessage.setText(R.string.msg_checking_network_failure);
							dialogCancelButton.setText(getString(R.string.dlg_btn_ok));

							AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "CHAT_SESSION_REQUEST_STATUS_CHANGED", getString(R.string.anl_chat_session_start_failure_connectivity_unstable))
									.addDimension(1, "REASON_CONNECTIVITY_NOT_STABLE").build());
						} else {
							// When stable, the tutor search starts one second later; earlier
							// pending searches are dropped first so only one runs.
							dialogMessage.setText(R.string.msg_looking_for_tutor);
							handler.removeCallbacks(tutorSearchRunnable);
							handler.postDelayed(tutorSearchRunnable,
									1 * 1000);
						}
					}
				});
			}

		}
	};

	/**
	 * Locks the dialog on the UI thread, then asks for a chat session. The chat screen visible
	 * flag set here is what onCreate checks to reopen the locked dialog.
	 */
	private Runnable tutorSearchRunnable = new Runnable() {
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lookingDialog.setCancelable(false);
						dialogCancelButton.setEnabled(false);
					}
				});
				// The result comes back as events 31, 33 and 79, which update or dismiss
				// lookingDialog.
				AppConfig.getInstance().fetchChatSession();
				ChatController.getInstance().setChatScreenVisible(true);
			}



		}
	};

	/**
	 * Asks for the live tutor count. Events 186 and 187 reschedule this runnable every 10 s while
	 * liveTutorsPolling is true.
	 */
	private Runnable livePollRunnable = new Runnable() {
		@Override
		public void run() {
			AppConfig.getInstance().lookupLiveTutors();
		}
	};

	/**
	 * Dispatches event-bus callbacks by id and returns a value to the bus. It starts at 3 and some
	 * cases set 2 or 1.
	 */
	@Override
	public int eventNotify(int eventId, Object data) {
		int handledSeverity = 3;
		switch (eventId) {
			case 32: // chat session data success
				Logger.log(3, TAG, "CHAT_SESSION_DATA_SUCCESS");
				break;
			case 33: // chat session data failure
				Logger.log(3, TAG, "CHAT_SESSION_DATA_FAILURE");
				// Both failure cases rely on lookingDialog and its views already existing from
				// showLookingForTutorDialog or showNetworkCheckDialog.
				lookingDialog.setCanceledOnTouchOutside(true);
				lookingDialog.setCancelable(true);
				dialogCancelButton.setEnabled(true);
				dialogMessage.setText(getString(R.string.msg_no_tutor_available));
				dialogCancelButton.setText(getString(R.string.dlg_btn_ok));
				handledSeverity = 3;

				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "CHAT_SESSION_REQUEST_STATUS_CHANGED", getString(R.string.anl_chat_session_start_failure_no_tutor_found))
						.addDimension(1, "REASON_NO_TUTOR_FOUND").build());
				break;

			case 31: { // chat session data error
				// Here the event data has to be the error message as a String.
				String err = (String) data;
				Logger.log(3, TAG, "CHAT_SESSION_DATA_RECEIVED_ERROR");
				lookingDialog.setCanceledOnTouchOutside(true);
				lookingDialog.setCancelable(true);
				dialogCancelButton.setEnabled(true);
				dialogMessage.setText(err);
				dialogCancelButton.setText(getString(R.string.dlg_btn_ok));
				handledSeverity = 3;

				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "CHAT_SESSION_REQUEST_STATUS_CHANGED", getString(R.string.anl_chat_session_start_failure_error))
						.addDimension(1, "REASON_NO_TUTOR_FOUND").build());
				break;
			}

			case 79: // chat session accepted
				lookingDialog.dismiss();
				Logger.log(3, TAG, "CHAT_SESSION_ACCEPTED");

				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "CHAT_SESSION_REQUEST_STATUS_CHANGED", getString(R.string.anl_chat_session_started))
						.build());
				break;

			// A fetched plan can change which topics are locked, so the list and progress are
			// rebuilt at once.
			case 108: // plan fetched
				Logger.log(4, TAG, "eventNotify: GET_PLAN_SUCCESS");
				reloadTopics();

				handledSeverity = 2;
				break;


			// Runs on the host's UI thread. The plan screen opens only when a current subscription
			// record exists.
			case 114: { // plan expired while requesting a session
				host.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lookingDialog.dismiss();
						AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "CHAT_SESSION_REQUEST_STATUS_CHANGED", getString(R.string.anl_chat_session_start_failure_plan_expired))
								.addDimension(1, "REASON_PLAN_EXPIRED").build());
						if (SubscriptionController.getInstance().getCurrentUserSubscription() != null) {
							openMyPlan();

							setContentVisible(true);
						}
					}
				});
				break;
			}
			// After the catalogue changes, the loading dialog shows and this product's chapters
			// are requested; the outcome arrives as event 155 or 156.
			case 153: // catalogue updated
				Logger.log(3, TAG, "Catalogue updated successfully");
				showHostedDialog(loadingDialog);
				ChapterController.getInstance().updateChapters(productInfo.getId());
				handledSeverity = 2;
				break;
			// Both failure events restore refresh and clear the pending flag so the user can pull
			// to retry.
			case 154: // catalogue update failed
				Logger.log(3, TAG, "Chapters update unsuccessful");
				dismissHostedDialog(loadingDialog);
				refreshLayout.setRefreshing(false);
				refreshLayout.setEnabled(true);
				chaptersUpdatePending = false;
				handledSeverity = 2;
				break;
			case 155: { // chapters updated
				Logger.log(3, TAG, "Chapters updated successfully");
				// The UI work is posted to a Handler bound to the current thread's looper. Refresh
				// state is restored only while the list is visible; otherwise refresh stays
				// disabled.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (topicList.getVisibility() == View.VISIBLE) {
							refreshLayout.setRefreshing(false);
							refreshLayout.setEnabled(true);
							topicList.scrollToPosition(0);

							// For updates not started by pull-to-refresh, the loading dialog shown
							// by event 153 closes 2 s later. After a pull-to-refresh it is left
							// alone here.
							if (!chaptersUpdatePending) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dismissHostedDialog(loadingDialog);
									}
								}, 2000);
							}
							chaptersUpdatePending = false;

						} else {
							dismissHostedDialog(loadingDialog);
							refreshLayout.setEnabled(false);
						}

						// When a report count is already known, the list reloads, waiting 2 s if a
						// load is still running. Otherwise the report is requested and its event
						// triggers the load.
						if(topicReportCount > 0) {

							boolean is2sDelayNeeded = !(topicsLoadTask == null || topicsLoadTask.getStatus() == AsyncTask.Status.FINISHED);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The placeholder shows only when the list is empty, so an
									// existing list stays visible during the reload.
									topicsLoadTask = new TopicsLoadTask(listItems.size() < 1, null);
									topicsLoadTask.execute();
								}
							}, is2sDelayNeeded ? 2000 : 0);
						}else {
							ProductTopicReportController.getInstance().getProductTopicReport();
						}
					}
				});
				handledSeverity = 1;
				break;
			}
			case 156: // chapters update failed
				Logger.log(3, TAG, "Chapters update unsuccessful");
				dismissHostedDialog(loadingDialog);
				refreshLayout.setRefreshing(false);
				refreshLayout.setEnabled(true);
				chaptersUpdatePending = false;
				handledSeverity = 1;
				break;

			// The event data must be an Integer count.
			case 186: // live tutor count received
				int tempCount = liveTutorsCount;

				liveTutorsCount = (Integer) data;
				Logger.log(3, TAG, "Live Tutors Count Success :: " + liveTutorsCount);

				// Only changes between zero and non-zero redraw the list: 0→3 or 3→0 redraw, while
				// 3→5 does not.
				if ((tempCount == 0 && liveTutorsCount > 0) || (tempCount > 0 && liveTutorsCount == 0)) {
					topicList.getAdapter().notifyDataSetChanged();
				}
				// Removing before posting keeps at most one poll queued even when results arrive
				// close together.
				liveTutorsHandler.removeCallbacks(livePollRunnable);
				if (liveTutorsPolling) {
					liveTutorsHandler.postDelayed(livePollRunnable, 10 * 1000);
				}
				handledSeverity = 2;
				break;
			case 187: // live tutor count failed
				Logger.log(3, TAG, "Live Tutors Count Failure :: ");
				liveTutorsHandler.removeCallbacks(livePollRunnable);
				if (liveTutorsPolling) {
					liveTutorsHandler.postDelayed(livePollRunnable, 10 * 1000);
				}
				break;

			// Success and failure share this path, and both must deliver an Integer count. With a
			// count of 0 and rows already shown, the current list is kept.
			case 232: // product topic report success
			case 233: // product topic report failure
				topicReportCount = (int) data;
				Logger.log(3, TAG, "GET_PRODUCT_TOPIC_REPORT_SUCCESS : "+topicReportCount);
				if(topicReportCount == 0 && listItems.size() > 0) {
					handledSeverity = 2;
					break;
				}
				// Otherwise any running load is cancelled and a new one starts without the
				// placeholder. For example, a count of 5 always reloads.
				if (topicsLoadTask != null && topicsLoadTask.getStatus() != AsyncTask.Status.FINISHED)
					topicsLoadTask.cancel(true);
				topicsLoadTask = new TopicsLoadTask(false, null);
				topicsLoadTask.execute();
				handledSeverity = 2;
				break;
		}

		return handledSeverity;
	}

	/**
	 * Returns topic id → progress status for the default user type and an empty map otherwise.
	 * Along the way it sets topicReportCount, hasCompletedTopic, courseProgress and
	 * hasProgressChange, and saves the progress.
	 */
	public HashMap<Integer, Integer> loadDeviceProgress() {
		HashMap<Integer, Integer> statusMap = new HashMap<>();

		int botTopicsCompleted = CatalogueController.getInstance().getBotTopicsCompleted();

		if (UtterApp.isDefaultUserType) {
			ArrayList<DeviceProgressTrackerResponse> deviceProgressResponse = ReportStore.getInstance().getProgressList();
			if (!deviceProgressResponse.isEmpty() || botTopicsCompleted > 0) {
				// An empty device list resets the count to -1, which makes the next loadTopicItems
				// request the report again.
				topicReportCount = deviceProgressResponse.size() > 0 ? deviceProgressResponse.size() : -1;

				statusMap.clear();
				for (DeviceProgressTrackerResponse deviceProgressTrackerResponse : deviceProgressResponse) {
					statusMap.put(deviceProgressTrackerResponse.getTopicId(),
							deviceProgressTrackerResponse.getProgressStatus());
				}

				// progress status 3 marks a completed topic
				hasCompletedTopic = statusMap.containsValue(3);

				if (hasCompletedTopic || botTopicsCompleted > 0) {
					float testedTopicsCount = ProductTopicReportController.getInstance().getTrackedTopicCount();
					float totalTopicsCount = CatalogueController.getInstance().getTrendCount(productInfo.getId());
					// A product with no trends returns before the division, leaving the previous
					// progress untouched.
					if(totalTopicsCount < 1){
						return statusMap;
					}
					// Progress is the tracked share truncated to a whole percent, or
					// botTopicsCompleted when that is at least as large. For example, 3 of 12
					// topics give 25, and botTopicsCompleted 30 then gives 30.
					courseProgress = (int) ((testedTopicsCount / totalTopicsCount) * 100);
					courseProgress = courseProgress > botTopicsCompleted ? (int) courseProgress
							: botTopicsCompleted;
					productInfo.setCourseProgress(courseProgress);
					// Stays true until every tracked topic is counted or progress reaches 100.
					hasProgressChange = testedTopicsCount != totalTopicsCount &&  courseProgress  != 100;
					// The record is keyed by the self user name and the product, category and
					// catalogue ids from preferences (-1 when a key is missing), and stamped with
					// the current time.
					UserProductProgressManager.getInstance().saveProgress(new UserProductProgress(UtterUserStore.getInstance().getSelfUserName(),
							Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1),
							Preferences.getInstance().getInt("CURRENT_CATEGORY_ID",
									-1),
							Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID",
									-1),
							(int) courseProgress, System.currentTimeMillis()));

				}
			}
		}
		return statusMap;
	}

	/**
	 * Builds and shows the dialog on the UI thread, so callers on any thread can use it.
	 */
	private void showMessageDialog(final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageDialog = new ConfirmationDialog(getActivity(), 0,
						getString(message), getString(R.string.dlg_btn_ok), true, null);
				messageDialog.show();
			}
		});

	}

	/**
	 * Opens the plan screen with screen type 1 only when a subscription's plan exists, its type is
	 * not 1, and the last load counted live topics; everything else gets 2.
	 */
	private void openMyPlan() {
		Intent i = new Intent(getActivity(), ScrMyPlan.class);
		Plan plan = null;
		UserPlanSubscription subscription = SubscriptionController.getInstance().getCurrentUserSubscription();
		if (subscription != null) {
			plan = SubscriptionController.getInstance().getPlan(subscription.getPlanId());
		}
		Bundle b = new Bundle();
		// For example, a subscribed plan of type 3 with two live topics gives type 1, while the
		// same plan with no live topics gives 2.
		if (subscription == null || plan == null || plan.getPlanTypeId() == 1) {
			b.putInt("screenType", 2);
		} else {
			if (liveTopicCount == 0) {
				b.putInt("screenType", 2);
			} else {
				b.putInt("screenType", 1);
			}
		}
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Opens the plan screen in catalogue subscription mode. Tapping a locked non-bot topic comes
	 * here.
	 */
	private void openCatalogueSubscription() {
		Intent i = new Intent(getActivity(), ScrMyPlan.class);
		Bundle b = new Bundle();
		b.putInt("screenType", 2);
		b.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
		i.putExtras(b);
		getActivity().startActivity(i);
	}

	/**
	 * Handles clicks from the buy button, the info icons, the certificate and final report areas,
	 * and the buttons of dialogs that list this fragment as their listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btnBuy:
			case R.id.llCatalogueSubscribeOption:
				// With an active subscription the catalogue subscription screen opens at once,
				// with no buy analytics. The break leaves the switch from inside this block.
				if (SubscriptionController.getInstance().hasActiveSubscription()) {
					Intent i = new Intent(host, ScrMyPlan.class);
					Bundle b = new Bundle();
					b.putInt("screenType", 2);
					b.putBoolean("EXTRA_IS_CATALAGUE_SUBSCRIPTION", true);
					i.putExtras(b);
					startActivity(i);
					break;
				}
				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "BTN_CLICKED", getActivity().getResources().getString(R.string.anl_product_buy_btn_clicked))
						.addDimension(7, productInfo.getName()).build());

				Plan plan = null;
				UserPlanSubscription subscription = SubscriptionController.getInstance().getCurrentUserSubscription();
				if (subscription != null) {
					plan = SubscriptionController.getInstance().getPlan(subscription.getPlanId());
				}
				// This declaration of i is in the switch's shared scope, and the later cases
				// assign to it, so it has to stay at this level. The screen type is chosen as in
				// openMyPlan.
				Intent i = new Intent(host, ScrMyPlan.class);
				Bundle b = new Bundle();
				if (subscription == null || plan == null || plan.getPlanTypeId() == 1) {
					b.putInt("screenType", 2);
				} else {
					if (liveTopicCount == 0) {
						b.putInt("screenType", 2);
					} else {
						b.putInt("screenType", 1);
					}
				}
				i.putExtras(b);
				startActivity(i);
				break;

			// Drops a pending network check and tutor search before closing. A session request
			// already sent by tutorSearchRunnable is not withdrawn here.
			case R.id.btnCancel:
				networkHandler.removeCallbacks(networkCheckRunnable);
				handler.removeCallbacks(tutorSearchRunnable);
				lookingDialog.dismiss();

				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "CHAT_SESSION_REQUEST_STATUS_CHANGED", getString(R.string.anl_chat_session_request_cancelled))
						.build());
				break;

			// Both profile buttons open settings in edit mode; this one also clears the activity
			// stack above ScrSettings.
			case R.id.btnNegative:
				dismissHostedDialog(profileDialog);
				profileDialog = null;
				i = new Intent(host, ScrSettings.class);
				i.putExtra("EXTRA_EDIT_PROFILE", true);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;

			case R.id.btnPositive:
				dismissHostedDialog(profileDialog);
				profileDialog = null;
				i = new Intent(host, ScrSettings.class);
				i.putExtra("EXTRA_EDIT_PROFILE", true);
				startActivity(i);
				break;


			// The tag tells the two info icons apart: "4" explains the final report and "2" the
			// plan. Any other tag shows nothing, and a view without a tag would throw.
			case R.id.ivInfoIcon:

				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "BTN_CLICKED", getString(R.string.anl_practice_info_icon_btn_clicked))
						.build());
				if (view.getTag().equals("4"))
					showMessageDialog(R.string.lbl_final_report_info);
				else if (view.getTag().equals("2"))
					showMessageDialog(R.string.plan_info_dialog_text);


				break;
			case R.id.llCertificateContainerHeader:
				AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "BTN_CLICKED", getActivity().getResources().getString(R.string.anl_certificate_header_btn_clicked))
						.build());
				openCertificate();
				break;
			case R.id.llSeeFinalReportContainer :
				openFinalReport();
				break;
			default:
				break;
		}
	}

	public void openCertificate() {
		Intent i = new Intent(getActivity(), ScrCertificate.class);
		i.putExtra(ScrCertificate.EXTRA_PROGRESS_CHANGED, hasProgressChange);
		getActivity().startActivity(i);
	}

	public void openFinalReport(){
		Intent i = new Intent(getActivity(), ScrUserReportFeedback.class);
		getActivity().startActivity(i);
	}

	/**
	 * Cancelling with back takes the same path as btnCancel for the queued runnables, but sends no
	 * analytics event.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		networkHandler.removeCallbacks(networkCheckRunnable);
		handler.removeCallbacks(tutorSearchRunnable);
	}

	/**
	 * Called on pull to refresh action.
	 * Update chapters from server.
	 */
	@Override
	public void onRefresh() {
		// Refresh stays disabled until event 155 or 156 turns it back on; both events also clear
		// chaptersUpdatePending.
		ChapterController.getInstance().updateChapters(productInfo.getId());
		refreshLayout.setEnabled(false);
		chaptersUpdatePending = true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancelled chat, lets the payment reminder show
		// again on resume.
		if (resultCode != Activity.RESULT_OK) {
			canShowPaymentDialog = true;
			return;
		}

		// Request 1 comes from onTopicClicked, and the result extras must hold a "trend" and a
		// Boolean "isBotTrend".
		if (requestCode == 1) {
			final Trend trend = (Trend) data.getExtras().get("trend");
			canShowPaymentDialog = false;
			// A bot result opens the bot chat again for the returned trend after 500 ms, with
			// request code 1, so results keep arriving here.
			if ((Boolean) data.getExtras().get("isBotTrend")) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(getActivity(), ScrBotChatConversation.class);
						i.putExtra("EXTRA_TREND", trend);
						startActivityForResult(i, 1);
					}
				}, 500);
			} else {
				// A non-bot trend becomes the chat controller's topic. The tutor search then runs
				// through a network check when the config enables one (checked after 1500 ms), or
				// directly after 1 s.
				if (!ChatController.getInstance().hasActiveSession()) {
					ChatController.getInstance().setTrend(trend);
					if (ChatController.getInstance().getChatRequestConfig().isNetworkCheckEnabled()) {
						showNetworkCheckDialog();
						networkHandler.removeCallbacks(networkCheckRunnable);
						networkHandler.postDelayed(networkCheckRunnable,
								3 * 500);
					} else {
						showLookingForTutorDialog();
						handler.removeCallbacks(tutorSearchRunnable);
						handler.postDelayed(tutorSearchRunnable,
								1 * 1000);
					}
				} else {
					showSessionActiveDialog();
				}
			}
		} else {
			canShowPaymentDialog = true;
		}
	}

	/**
	 * Only command 101 is handled: refresh is enabled only while the connection state is CONNECTED
	 * or RECONNECTED.
	 */
	@Override
	public void onItemAction(int command, Object data) {
		switch (command) {
			case 101: // network state changed
				ConnectionState connectionState = (ConnectionState) data;
				refreshLayout.setEnabled(
						connectionState == ConnectionState.CONNECTED ||
								connectionState == ConnectionState.RECONNECTED
				);
				break;
		}
	}

	/**
	 * The background step does no work; the rows are rebuilt in onPostExecute on the main thread,
	 * and the task mainly gives a cancellable, deferred load with an optional placeholder.
	 */
	class TopicsLoadTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * When true, onPreExecute hides the list and details and shows the loading placeholder.
		 */
		boolean refreshTopics = true;
		ArrayList<Chapter> chapters;

		public TopicsLoadTask(boolean refreshOnLoad, ArrayList<Chapter> chapters) {
			this.refreshTopics = refreshOnLoad;
			this.chapters = chapters;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A null chapters list makes loadTopicItems fetch the chapters again when the task
			// completes.
			if (refreshTopics) {
				showLoadingList();
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// listItems is read by the adapter, so it is rebuilt on the main thread in
			// onPostExecute rather than here.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDataAvailable) {
			onLoadFinished(loadTopicItems(chapters));
		}

		/**
		 * The placeholder is removed only when there were chapters or the device is offline.
		 * Online with no chapters, it stays until a later load succeeds.
		 */
		protected void onLoadFinished(Boolean isDataAvailable) {
			super.onPostExecute(isDataAvailable);

			// With no network and an empty list, the placeholder goes away and
			// setTopicListVisible(false) shows the empty text.
			if (isDataAvailable || !NetworkUtil.isNetworkAvailable()) {
				hideLoadingList();
				setTopicListVisible(listItems.size() > 0);
			}
		}
	}

	/**
	 * The details section and the list are hidden together while topics load.
	 */
	public void showLoadingList() {
		productDetailsSection.setVisibility(View.GONE);
		topicList.setVisibility(View.GONE);
		loadingList.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes the list visible even when it is empty; setTopicListVisible then decides between the
	 * details and the empty text.
	 */
	public void hideLoadingList() {
		loadingList.setVisibility(View.GONE);
		productDetailsSection.setVisibility(View.VISIBLE);
		topicList.setVisibility(View.VISIBLE);
	}

	/**
	 * Any open tutor dialog is dismissed and replaced, and dialogMessage and dialogCancelButton
	 * are pointed at the new dialog's views. The runnables and eventNotify update those fields
	 * later.
	 */
	private void showNetworkCheckDialog() {
		if (lookingDialog != null) {
			lookingDialog.dismiss();
			lookingDialog = null;
		}
		lookingDialog = new SoftInputDialog(getActivity());
		lookingDialog.setContentView(R.layout.dlg_looking_for_tutor);
		dialogMessage = (TextView) lookingDialog.findViewById(R.id.tvMessage);
		dialogMessage.setText(R.string.msg_checking_network);
		dialogCancelButton = (Button) lookingDialog.findViewById(R.id.btnCancel);
		dialogCancelButton.setOnClickListener(this);
		lookingDialog.setOnCancelListener(this);
		// Back cancels the dialog through onCancel, but touching outside does not.
		lookingDialog.setCancelable(true);
		lookingDialog.setCanceledOnTouchOutside(false);
		lookingDialog.show();

		AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "DLG_DISPLAYED", getString(R.string.anl_connectivity_dlg_displayed)).build());
	}

	/**
	 * Same dialog layout and wiring as the network check dialog; only the starting message and the
	 * analytics event differ.
	 */
	private void showLookingForTutorDialog() {
		if (lookingDialog != null) {
			lookingDialog.dismiss();
			lookingDialog = null;
		}
		lookingDialog = new SoftInputDialog(getActivity());
		lookingDialog.setContentView(R.layout.dlg_looking_for_tutor);
		dialogMessage = (TextView) lookingDialog.findViewById(R.id.tvMessage);
		dialogMessage.setText(R.string.msg_looking_for_tutor);
		dialogCancelButton = (Button) lookingDialog.findViewById(R.id.btnCancel);
		dialogCancelButton.setOnClickListener(this);
		lookingDialog.setOnCancelListener(this);
		lookingDialog.setCancelable(true);
		lookingDialog.setCanceledOnTouchOutside(false);
		lookingDialog.show();

		AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "DLG_DISPLAYED", getString(R.string.anl_looking_for_tutor_dlg_displayed)).build());
	}

	/**
	 * Shows the price row for the first listed plan when the user has no active subscription, then
	 * shows the subscription's validity date when that applies.
	 */
	private void updateSubscriptionOffer() {
		ArrayList<Plan> planList = CatalogueController.getInstance().getPlans(2);
		if (planList == null || planList.isEmpty()) {
			planSubscribeOption.setVisibility(View.GONE);
			return;
		}

		Plan plan = null;
		UserPlanSubscription subscription = SubscriptionController.getInstance().getCurrentUserSubscription();
		if (subscription != null) {
			plan = SubscriptionController.getInstance().getPlan(subscription.getPlanId());
		}

		// True whenever there is no subscription, its plan is unknown, or the plan type is 1. That
		// guarantees subscription is non-null once this is false.
		boolean isCatalogueSubscribed = subscription == null || plan == null || plan.getPlanTypeId() == 1;
		if (SubscriptionController.getInstance().hasActiveSubscription()) {
			planSubscribeOption.setVisibility(View.GONE);
			return;
		}

		// Active subscriptions returned above, so this reduces to whether the subscription has
		// expired.
		boolean isPlanExpired = (!SubscriptionController.getInstance().hasActiveSubscription() && SubscriptionController.getInstance().isSubscriptionExpired());

		if (isCatalogueSubscribed || isPlanExpired) {
			// Only the first plan from the list is offered.
			Plan catalogueSubscriptionPlan = planList.get(0);
			planSubscribeOption.setVisibility(View.VISIBLE);

			// Both symbols come from the same country preference; an unset country is passed as an
			// empty string.
			String countrySymbol = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));
			String countrySymbolPromoPrice = LoginController.getInstance().getCurrencySymbol(Preferences.getInstance().getString("USER_COUNTRY", ""));

			String actualPrice;
			String priceToPay;
			double promotionalPlanCost = catalogueSubscriptionPlan.getPromotionalPlanAmount();
			double planPrice = catalogueSubscriptionPlan.getPlanAmount();

			// With a promotion, the promo price is the price to pay and the full price is shown as
			// well; for example, 4.99 promo on a 9.99 plan shows both. Without one, only the plan
			// price shows.
			if (promotionalPlanCost > 0) {
				priceToPay  = countrySymbol + StringUtils.formatDouble(promotionalPlanCost);
				actualPrice = countrySymbolPromoPrice + StringUtils.formatDouble(planPrice);
			} else {
				priceToPay = countrySymbol + StringUtils.formatDouble(planPrice);
				actualPrice = "";
			}

			actualAmountText.setVisibility(View.VISIBLE);
			promoAmountText.setVisibility(View.VISIBLE);
			planLabelText.setVisibility(View.GONE);

			// Passing false means the offer text comes from the plan's validity, not from the
			// product count.
			updateOfferText(catalogueSubscriptionPlan, false);

			actualAmountText.setText(actualPrice);
			promoAmountText.setText(priceToPay);
			promoAmountText.setTextColor(getResources().getColor(R.color.black));
			buyButton.setText(R.string.btn_buy_upgrade);

			// The full price gets the highlighter style across its whole text and the price to pay
			// turns primary; with no full price, its view is hidden.
			if (!StringUtils.isNullOrEmpty(actualPrice)) {
				TextHighlighter textHighlighter = new TextHighlighter(getActivity());
				SelectedTextIndices indices = new SelectedTextIndices(0, actualAmountText.getText().length());
				ArrayList<SelectedTextIndices> indicesList = new ArrayList<>();
				indicesList.add(indices);
				textHighlighter.highlight(actualAmountText, indicesList, R.color.black);
				promoAmountText.setTextColor(getResources().getColor(R.color.primary));
			} else {
				actualAmountText.setVisibility(View.GONE);
			}
		} else {
			planSubscribeOption.setVisibility(View.GONE);
		}

		// Validities with four or more digits hide the date, for example 9999. A validity such as
		// 30 goes on to show an expiry or valid-until date.
		boolean hasValidPlanValidity = String.valueOf(planList.get(0).getPlanValidity()).length() >= 4;
		if (isCatalogueSubscribed || hasValidPlanValidity) {
			validityText.setVisibility(View.GONE);
			return;
		}

		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// The date is formatted in the device's default time zone and locale.
		Date date = new Date(subscription.getSubscriptionExipryTs());

		// Picks the expired message or the valid-until message for the same formatted date.
		int validityMsg = SubscriptionController.getInstance().isSubscriptionExpired() ?
				R.string.plan_expired_validity : R.string.prod_item_valid_until;
		validityText.setText(String.format(
				getString(validityMsg),
				dateFormat.format(date)
		));
		validityText.setVisibility(View.VISIBLE);
	}

	/**
	 * Chooses the text under the price. The default unlock text is replaced by a course count when
	 * the flag is set, or by a validity message when a plan is given.
	 */
	private void updateOfferText(Plan actualPlan, boolean isCatalogueSubscribed) {
		String offerString = getString(R.string.lbl_unlock_all_courses_and_topics_no_tick);
		if (isCatalogueSubscribed) {
			int totalNumberOfCourses = ProductStore.getInstance().countProducts();
			offerString = String.format(getString(R.string.lbl_unlock_all_x_courses_now_no_tick), totalNumberOfCourses);
		} else if (actualPlan != null) {
			if (!isCatalogueSubscribed) {
				// Validities under four digits become "valid for N days" text, with a separate
				// string for exactly 1; longer ones show the unlock-all-topics text.
				boolean hasValidPlanValidity = String.valueOf(actualPlan.getPlanValidity()).length() < 4;
				if (hasValidPlanValidity) {
					offerString = String.format(
							actualPlan.getPlanValidity() == 1 ?
									getString(R.string.prod_item_valid_for_single_day) : getString(R.string.prod_item_valid_for),
							actualPlan.getPlanValidity()
					);
				} else {
					offerString = getString(R.string.lbl_unlock_all_topics_instantly);
				}
			}
		}

		offerText.setText(offerString);
	}

	/**
	 * Renders three row types: 0 is a chapter header whose model is a String, 1 is a topic with a
	 * TopicViewModel, and 2 is the certificate footer with a null model.
	 */
	public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<ListItem> items = new ArrayList<>();
		LayoutInflater inflater;

		public TopicListAdapter(Context context, ArrayList<ListItem> items) {
			// The adapter keeps the fragment's listItems object; getItemCount also reads listItems
			// directly, so both refer to the same rows.
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getItemType();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 1 and any unlisted type use the topic row layout.
			int layoutRes = R.layout.topic_list_item;
			switch(viewType) {
				case 0: // chapter row
					layoutRes = R.layout.product_chapter_item;
					break;
				case 2: // footer
					layoutRes = R.layout.layout_trendlist_footer;
			}

			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(layoutRes, parent, false);
			return new TopicViewHolder(itemView, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			int viewType = getItemViewType(position);
			TopicViewHolder topicViewHolder = (TopicViewHolder) viewHolder;
			switch (viewType) {
				case 0: // chapter row
					String chapterName = (String) items.get(position).getViewModel();
					topicViewHolder.chapterNameText.setText(chapterName);
					rootView.setOnClickListener(null);
					break;
				case 1: // topic row
					TopicViewModel viewModel = (TopicViewModel) items.get(position).getViewModel();
					// The position is stored on each bind so a recycled row's click looks up its
					// current item.
					topicViewHolder.parentLayout.setTag(position);
					topicViewHolder.parentLayout.setClickable(viewModel.isTappable());
					topicViewHolder.topicNameText.setText(viewModel.getName());

					// Bot topics show the test score and hide the tutor indicator. Other topics
					// show the indicator unless its resource is -1.
					if (viewModel.isBotTopic()) {
						topicViewHolder.testScoreText.setVisibility(View.VISIBLE);
						topicViewHolder.availableTutorsView.setVisibility(View.GONE);
					} else {
						topicViewHolder.testScoreText.setVisibility(View.GONE);
						topicViewHolder.availableTutorsView.setVisibility(View.VISIBLE);

						int availableTutorsRes = viewModel.getAvailableTutorsRes();
						if (availableTutorsRes == -1) {
							topicViewHolder.availableTutorsView.setVisibility(View.GONE);
						} else {
							topicViewHolder.availableTutorsView.setVisibility(View.VISIBLE);
							topicViewHolder.availableTutorsView.setBackgroundResource(availableTutorsRes);
						}
					}

					topicViewHolder.topicNameText.setTextColor(getResources().getColor(viewModel.getTopicNameColorRes()));
					topicViewHolder.topicIcon.setImageResource(viewModel.getTopicIconRes());
					topicViewHolder.lockIcon.setVisibility(viewModel.getLockIconVisibility());
					int completionStatusRes = viewModel.getCompletionStatusRes();
					// -1 means no completion icon for this topic.
					if (completionStatusRes == -1) {
						topicViewHolder.completionStatusIcon.setVisibility(View.GONE);
					} else {
						topicViewHolder.completionStatusIcon.setVisibility(View.VISIBLE);
						topicViewHolder.completionStatusIcon.setImageResource(completionStatusRes);
					}

					UiUtils.setTextOrHide(viewModel.getTestScore(), topicViewHolder.testScoreText);
					topicViewHolder.testScoreText.setEnabled(!viewModel.isLocked());

					// The divider depends on the next row: a following topic gets the inset
					// divider, while a following chapter, the footer or the list end gets the
					// full-width one.
					boolean isSuccessorChapterRow = position + 1 < items.size()
							&& items.get(position + 1).getItemType() == 0;
					boolean isSuccessorTopicRow = position + 1 < items.size()
							&& items.get(position + 1).getItemType() == 1;
					boolean isSuccessorFooter = position + 1 < items.size()
							&& items.get(position + 1).getItemType() == 2;
					boolean isLastItem = position == items.size() - 1;

					if (isSuccessorChapterRow) {
						topicViewHolder.dividerWithMargin.setVisibility(View.GONE);
						topicViewHolder.dividerWithoutMargin.setVisibility(View.VISIBLE);
					} else if (isSuccessorTopicRow){
						topicViewHolder.dividerWithMargin.setVisibility(View.VISIBLE);
						topicViewHolder.dividerWithoutMargin.setVisibility(View.GONE);
					} else if (isSuccessorFooter) {
						topicViewHolder.dividerWithMargin.setVisibility(View.GONE);
						topicViewHolder.dividerWithoutMargin.setVisibility(View.VISIBLE);
					} else if(isLastItem) {
						topicViewHolder.dividerWithMargin.setVisibility(View.GONE);
						topicViewHolder.dividerWithoutMargin.setVisibility(View.VISIBLE);
					} else {
						topicViewHolder.dividerWithMargin.setVisibility(View.VISIBLE);
						topicViewHolder.dividerWithoutMargin.setVisibility(View.GONE);
					}
					break;
			}


		}

		@Override
		public int getItemCount() {
			return listItems.size();
		}

		/**
		 * Keeps references to a list item's views.
		 */
		class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			View dividerWithMargin;
			View dividerWithoutMargin;
			RelativeLayout parentLayout;
			TextView topicNameText;
			ImageView topicIcon;
			TextView testScoreText;
			View availableTutorsView;
			ImageView lockIcon;
			ImageView completionStatusIcon;
			ImageView testScoreIcon;
			LinearLayout certificateContainer;
			View chapterDivider;
			TextView chapterNameText;

			/**
			 * Only the fields for the given row type are looked up; the rest stay null, so binding
			 * must use the same type the holder was created with.
			 */
			public TopicViewHolder(View itemView, int itemType) {
				super(itemView);
				switch(itemType) {
					case 0: // chapter row
							chapterDivider = itemView.findViewById(R.id.product_chapter_divider);
							chapterNameText = (TextView) itemView.findViewById(R.id.tvTopicName);
						break;
					case 1: // topic row
						parentLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
						// Topic rows react to taps only for the default user type.
						if (UtterApp.isDefaultUserType) {
							parentLayout.setOnClickListener(this);
						}

						topicNameText = (TextView) itemView.findViewById(R.id.tvTopicName);
						testScoreText = (TextView) itemView.findViewById(R.id.tvTestScore);
						topicIcon = (ImageView) itemView.findViewById(R.id.ivTopicIcon);
						lockIcon = (ImageView) itemView.findViewById(R.id.ivTopicLocked);
						completionStatusIcon = (ImageView) itemView.findViewById(R.id.ivCompletionStatus);
						testScoreIcon = (ImageView) itemView.findViewById(R.id.ivTestScore);
						availableTutorsView = itemView.findViewById(R.id.vAvailableTutors);
						dividerWithMargin = itemView.findViewById(R.id.divider_with_margin);
						dividerWithoutMargin = itemView.findViewById(R.id.divider_without_margin);
						break;
					// Footer taps open the certificate screen through this holder's onClick.
					case 2: // footer
						certificateContainer = (LinearLayout) itemView.findViewById(R.id.llCertificateContainer);
						certificateContainer.setOnClickListener(this);
						break;
				}
			}

			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.rlParent:
						// The tag set in onBindViewHolder gives the row position in listItems.
						int viewItemPosition = (Integer) v.getTag();

						ListItem item = listItems.get(viewItemPosition);
						if (item == null) {
							return;
						}

						switch(item.getItemType()) {
							case 1: // topic row
								if (!UtterApp.isDefaultUserType) {
									return;
								}

								TopicViewModel viewModel = (TopicViewModel) item.getViewModel();

								UtterUser userData = UtterUserStore.getInstance().getUser(UtterUserStore.getInstance().getSelfUserName());
								if (userData == null) {
									return;
								}

								// Check for profile information, if incomplete show dialog
								if (!LoginController.getInstance().isProfileSetupDone(userData)) {
									showProfileIncompleteDialog();
									return;
								}

								// A locked bot topic shows the payment reminder only with an
								// active subscription and otherwise does nothing. An unlocked one
								// starts the bot chat.
								if (viewModel.isBotTopic()) {
									if (viewModel.isLocked()) {
										if (SubscriptionController.getInstance().hasActiveSubscription())
											paymentDialog.show();
										return;
									}

									onTopicClicked(viewItemPosition);
								}  else {
									// A locked live topic opens the catalogue subscription screen
									// only with an active subscription. An unlocked one opens an
									// expert chat when a self user name is present.
									if (viewModel.isLocked()) {
										if (SubscriptionController.getInstance().hasActiveSubscription()) {
											openCatalogueSubscription();
										}
										return;
									}

									if (UtterUserStore.getInstance().getSelfUserName() != null) {
										openExpertChat(viewModel.getName());
									}
								}

								break;
						}
						break;
					// The footer certificate tap is tracked separately from the header tap, and
					// both open the same screen.
					case R.id.llCertificateContainer:
						AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("Home", "BTN_CLICKED", getActivity().getResources().getString(R.string.anl_certificate_footer_btn_clicked))
								.build());
						openCertificate();
						break;
				}
			}
		}
	}
}

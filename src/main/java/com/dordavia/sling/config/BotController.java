/*
 * Downloads chat bot scripts, stores them encrypted on disk, parses them and hands their bubbles
 * to the chat screen; it also handles bubble translation requests, bot progress reporting and
 * topic-complete notifications, mostly through the static instance. start() accepts a script only
 * while no other is in flight and posts downloadTask on a background handler. The S3
 * TransferListener callbacks then feed handleDownloadResult or retryDownload, and the success,
 * parse-error and failure paths all clear scriptName so the next start() can run. Translation
 * requests wait in bubbleTranslations until eventNotify receives the reply for request id 9163 and
 * matches it by bubble id.
 */
package com.dordavia.sling.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.common.framework.logging.Logger;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.database.BotChatConversationStore;
import com.dordavia.sling.database.BotScriptManager;
import com.dordavia.sling.database.BotScriptStore;
import com.dordavia.sling.database.TrendStore;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.BotNotification;
import com.dordavia.sling.model.BotScript;
import com.dordavia.sling.model.BotScriptScores;
import com.dordavia.sling.model.BubbleTranslation;
import com.dordavia.sling.model.ProductNotification;
import com.dordavia.sling.model.ServerConfiguration;
import com.dordavia.sling.model.SlingCountryConfiguration;
import com.dordavia.sling.model.TranslationPayload;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.UserBotScript;
import com.dordavia.sling.model.UserReports;
import com.dordavia.sling.model.UtterNotificationData;
import com.dordavia.sling.model.catalogue.TopicStatusRequest;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.sling.ui.utils.FontLoader;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.CipherUtils;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.TaskScheduler;
import com.dordavia.sling.util.TimeParser;
import com.dordavia.utter.mm.R;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BotController
		implements TransferListener, EventListener {

	/**
	 * Built when the class loads, so the constructor's event-bus registration happens at that
	 * moment.
	 */
	private static final BotController instance = new BotController();
	/**
	 * Same folder as scriptsDirectory, kept as a File so it can be checked, created and joined to
	 * script names.
	 */
	final File scriptsDir;
	private final int priority = 1;
	/**
	 * Passed as the second element of the list sent to the chat screen when a script is ready.
	 */
	private int startIndex = 0;
	/**
	 * scriptName is the script currently in flight; null or empty means idle, and start() only
	 * accepts a request then.
	 */
	private String scriptName, scriptsDirectory, baseDirectory, errorDetail;
	private BackgroundHandler handler;
	/**
	 * Incremented by each run of downloadTask and reset to 0 whenever a script finishes, fails or
	 * is reset; retryDownload gives up once it exceeds 1.
	 */
	private int retryCount;
	private boolean isLoading;
	private boolean translationRequested;
	/**
	 * Live list handed out by getConversations and used as a stack by popConversation.
	 */
	private ArrayList<BotChatConversation> conversations;
	// names of the scripts that were requested
	private HashSet<String> downloadedScriptNames;
	private ArrayList<String> pendingNames;
	/**
	 * Translation requests still waiting for a server reply, searched by bubble id or by bubble
	 * position.
	 */
	private HashSet<BubbleTranslation> bubbleTranslations;
	private int translationCount;

	// constructor

	public BotController() {
		// The handler runs downloadTask off the calling thread, and both immediate and delayed
		// retries are posted on it.
		handler = new BackgroundHandler();
		retryCount = 0;
		isLoading = false;
		downloadedScriptNames = new HashSet<>();
		pendingNames = new ArrayList<>();
		conversations = new ArrayList<>();
		bubbleTranslations = new HashSet<>();
		baseDirectory = AppStorage.getAppDir();
		scriptsDirectory = baseDirectory + File.separator + "bots" + File.separator + "scripts";
		scriptsDir = new File(scriptsDirectory);
		translationCount = 0;
		// Registers this object on event channel 3 so eventNotify receives the translation
		// replies.
		scheduleRefresh();
	}

	// static methods

	public static BotController getInstance() {
		return instance;
	}

	/**
	 * Dispatches event 136 first, then asks for the remote key bots/scripts/<name>.json and saves
	 * it locally under the bare script name, with no .json suffix. The counter is bumped before
	 * the transfer, so the first attempt leaves retryCount at 1. A transfer id of -1 fails the
	 * script at once without any retry; any other id is recorded against the script name with
	 * BotScriptManager.
	 */
	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			ChatEventDispatcher.dispatchEvent(16, 136, null);
			if (!StringUtils.isNullOrEmpty(scriptName)) {
                retryCount++;
                String path = "bots" + File.separator + "scripts";
                        int transferId = S3FileTransferHelper.getInstance().downloadFile(path + File.separator + scriptName +
						".json",
						scriptsDir + File.separator + scriptName,
						BotController.getInstance());
				if (transferId == -1) {
					markDownloadFailed();
				} else {
					// remember the transfer for this script
					BotScriptManager.getInstance().addInProgressScript(transferId, scriptName);
				}
			}
		}
	};

	// public methods
	public void start(String scriptName_) {
		// if a script is already being loaded, don't start another
		if (StringUtils.isNullOrEmpty(scriptName)) {
			// remember the requested script
			downloadedScriptNames.add(scriptName_);
			// State 0 or 3 always downloads. State 1 or 2 reuses the local file only when
			// isScriptReady confirms it, and otherwise downloads again. Any other state value
			// matches no case.
			scriptName = scriptName_;
			int state = BotScriptManager.getInstance().getScriptState(scriptName);
			switch (state) {
				case 0:
					downloadScript();
					break;
				case 1:
				case 2:
					if (BotScriptManager.getInstance().isScriptReady(scriptName_, true)) {
						Logger.log(4, "BotController", scriptName_ + " - Loading from Existing file");
						handleDownloadResult(false);
						break;
					} else {
						downloadScript();
					}
					break;
				case 3:
					downloadScript();
					break;
			}
		}
	}

	/**
	 * mkdirs creates any missing parent folders, so the S3 transfer has somewhere to write the
	 * local file.
	 */
	private void downloadScript() {
		// if directory doesn't exist, create all parent directories
		if (!scriptsDir.exists()) {
			scriptsDir.mkdirs();
		}
		Logger.log(4, "BotController", scriptName + " - Downloading");
		handler.post(downloadTask);
	}

	/**
	 * Only COMPLETED and FAILED are acted on; all other transfer states are ignored. The transfer
	 * id is not checked, so the result is applied to whatever scriptName currently holds.
	 */
	@Override
	public void onStateChanged(int i, TransferState transferState) {
		switch (transferState) {
			case COMPLETED:
				handleDownloadResult(true);
				break;
			case FAILED:
				retryDownload();
				break;
		}
	}

	/**
	 * Progress updates are not used.
	 */
	@Override
	public void onProgressChanged(int i, long l, long l1) {
	}

	/**
	 * A transfer can report both an error and a FAILED state; retryDownload removes any queued
	 * task first, so the two calls leave at most one retry pending.
	 */
	@Override
	public void onError(int i, Exception e) {
		retryDownload();
	}

	/**
	 * A fresh download is first rewritten in encrypted form by decryptFile, while an existing file
	 * is read as it is. The text is parsed with Gson. A parse exception deletes the file and logs
	 * a critical error. Gson returns null for empty input, so an unreadable file leads to the
	 * retry path. A parsed script is marked COMPLETED, and the "_my" companion download then runs.
	 * Event 137 carries the bubbles, start index and name whether that companion download succeeds
	 * or fails.
	 */
	private void handleDownloadResult(boolean downloaded) {
		if (downloaded) {
			Logger.log(4, "BotController", "File downloaded.");
			decryptFile(scriptName);
		} else {
			Logger.log(4, "BotController", "File present");
		}
		BotScript script;
		try {
			Gson gson = new Gson();
			script = gson.fromJson(readScriptFile(scriptsDir + File.separator + scriptName), BotScript.class);
		} catch (Exception e) {
			// script format is not correct deleting it
			handleParseError(scriptsDir + File.separator + scriptName);
			HashMap<String, Object> map = new HashMap<>();
			map.put(FirebaseEventLogger.reasonKey, "Parsing Error");
			if (StringUtils.isNotBlank(getErrorDetail())) {
				map.put(FirebaseEventLogger.rootFileKey, getErrorDetail());
			}
			FirebaseEventLogger.getInstance().logCriticalError(FirebaseEventLogger.botFailedEvent, map);
			return;
		}

		if (script == null) {
			// nothing parsed, retry the download
			retryDownload();
		} else {
			handler.removeCallbacks(downloadTask);
			try {
				// completing state
				BotScriptManager.getInstance().setScriptState(scriptName, JobStatus.COMPLETED);

                // Built before scriptName is cleared and captured by the callback, so it keeps the
                // name even after the next start() changes the field.
                final ArrayList args = new ArrayList();
				args.add(new ArrayList(Arrays.asList(script.getBubbles(scriptName))));
				args.add(startIndex);
				args.add(scriptName);
				// clear the redownload flag
				BotScriptManager.getInstance().setScriptRedownload(scriptName, false);
				final String downloadName = scriptName + "_my";
				BotDownloadController.getInstance().startDownload(downloadName, new BotDownloadController.DownloadCallback() {
					@Override
					public void onSuccess() {
						ChatEventDispatcher.dispatchEvent(16, 137, args);
					}

					@Override
					public void onFailure() {
						ChatEventDispatcher.dispatchEvent(16, 137, args);
						Logger.log(3, "BotController", "Translated File Download File failed for "+downloadName);
					}
				});
				// Clearing the name here frees start() for the next script while the companion
				// download is still running.
				retryCount = 0;
				scriptName = null;
			} catch (Exception e) {
				markDownloadFailed();
				Logger.log(7, "BotController", "File Parsing Error in handleScriptDownloadComplete");
			}
		}
	}

	/**
	 * Reads the file line by line, joins the lines with no separators, deletes the file, and
	 * writes the text back to the same path encrypted with CipherUtils. The result is the form
	 * that readScriptFile expects. A missing algorithm is reported as a critical error; any other
	 * exception is only printed. If encryption throws after the delete, the file is gone, so
	 * readScriptFile returns an empty string and the caller retries.
	 */
	public void decryptFile(String scriptName) {
		String scriptFilePath = scriptsDirectory + File.separator + scriptName;
		String jsonResponse = "";
		String newJsonString = "";
		File oldScriptFile = new File(scriptFilePath);
		BufferedReader bufferedReader;
		try {

			if (scriptName.contains("_ENCODING_UNICODE")) {
				final InputStreamReader isReader = new InputStreamReader(new FileInputStream(oldScriptFile), "ENCODING_UNICODE");
				bufferedReader = new BufferedReader(isReader);
			} else {
				final InputStreamReader isReader = new InputStreamReader(new FileInputStream(oldScriptFile));
				bufferedReader = new BufferedReader(isReader);
			}

			while ((jsonResponse = bufferedReader.readLine()) != null) {
				newJsonString = newJsonString.concat(jsonResponse);
			}
			bufferedReader.close();

			oldScriptFile.delete();

			//storing ciphered contents
			File newScriptFile = new File(scriptFilePath);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newScriptFile, false));
			byte[] encryptedBytes = CipherUtils.encrypt(CipherUtils.getKey(), newJsonString.getBytes());
			bufferedOutputStream.write(encryptedBytes);
			bufferedOutputStream.flush();
			bufferedOutputStream.close();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			HashMap<String, Object> map = new HashMap<>();
			map.put(FirebaseEventLogger.reasonKey, "Decryption Error");
			if (StringUtils.isNotBlank(getErrorDetail())) {
				map.put(FirebaseEventLogger.rootFileKey, getErrorDetail());
			}
			FirebaseEventLogger.getInstance().logCriticalError(FirebaseEventLogger.botFailedEvent, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pending task is removed before posting, so at most one retry is queued. With retryCount
	 * at 1 the task is posted again after 5000 ms; after the second attempt retryCount is 2 and
	 * the script is marked failed. Each script therefore gets at most two download attempts.
	 */
	private void retryDownload() {
		handler.removeCallbacks(downloadTask);
		if (retryCount > 1) {
			markDownloadFailed();
		} else {
			handler.postDelayed(downloadTask, 5000);
			Logger.log(4, "BotController", "Trying again");
		}
	}

	/**
	 * Sets the ERROR state before clearing scriptName, because the state is stored under that
	 * name; then dispatches event 138.
	 */
	private void markDownloadFailed() {
		BotScriptManager.getInstance().setScriptState(scriptName, JobStatus.ERROR);
		ChatEventDispatcher.dispatchEvent(16, 138, null);
		retryCount = 0;
		scriptName = null;
	}

	/**
	 * Decrypts the file with the shared key. If decryption yields no bytes, the raw bytes are used
	 * as plain text, so an unencrypted file still reads. On an IOException the method returns an
	 * empty string, and Gson turns that into a null script.
	 */
	public static String readScriptFile(String scriptPath) {
		String scriptText = "";
		try {
			byte[] bytes = FileHelper.readBytes(scriptPath);
			final byte[] plainTextBytes = CipherUtils.decrypt(CipherUtils.getKey(), bytes);
			if (plainTextBytes.length > 0) {
				scriptText = new String(plainTextBytes);

			} else {
				scriptText = new String(bytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return scriptText;
	}

	/**
	 * Deletes the bad file so the next start() downloads it again. It also clears the in-flight
	 * name, dispatches event 138 and records a tracking event that includes the path.
	 */
	private void handleParseError(String scriptPath) {
		File scriptFile = new File(scriptPath);
		if (scriptFile.exists()) {
			scriptFile.delete();
		}
		retryCount = 0;
		scriptName = null;
		ChatEventDispatcher.dispatchEvent(16, 138, null);
		AnalyticsManager.getInstance().trackEvent(new TrackingEvent.Builder("BotChatConversation", "ACTION_BOT_DOWNLOAD", "Bot Parse Error :: " + scriptPath).build());
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * Cancels any queued download, clears every pending name, translation and conversation, resets
	 * the media controller and registers on channel 3 again.
	 */
	public void reset() {
		handler.removeCallbacks(downloadTask);
		retryCount = 0;
		bubbleTranslations.clear();
		resetTranslationCount();
		setErrorDetail(null);
		scriptName = null;
		isLoading = false;
		pendingNames.clear();
		downloadedScriptNames.clear();
		conversations.clear();
		BotMediaController.getInstance().reset();
		restartRefresh();
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	/**
	 * The conversations parameter shadows the field; only the passed list is stored.
	 */
	public void saveConversations(final UserBotScript botScript, final ArrayList<BotChatConversation> conversations) {
		BotChatConversationStore.getInstance().saveConversations(conversations, botScript);
	}

	/**
	 * Marks the bot script as started, stores it and reports the topic status.
	 */
	public void onBotStarted(UserBotScript botScript) {
		// Progress status 1 is stored before reportTopicStatus reads it back into the request.
		botScript.setProgressStatus(1);
		botScript.setBotStartedTimeStamp(System.currentTimeMillis());
		BotScriptStore.getInstance().markBotScriptStarted(botScript);
		reportTopicStatus(botScript);
		Analytics.getInstance().flush();
		AnalyticsManager.setBotStats(UtterApp.appContext);
		Trend trend = CatalogueController.getInstance().getTrend(botScript.getTopicId());
		EventsController.getInstance().sendBotStartEvent(trend);
	}

	/**
	 * Marks the bot script as completed, stores it and reports the topic status.
	 */
	public void onBotCompleted(UserBotScript botScript) {
		// Progress status 3 is stored before reporting; isBotCompleted also treats 3 as completed.
		botScript.setProgressStatus(3);
		botScript.setBotCompletionTimeStamp(System.currentTimeMillis());
		BotScriptStore.getInstance().markBotScriptCompleted(botScript);
		reportTopicStatus(botScript);
		Analytics.getInstance().flush();
		AnalyticsManager.setBotStats(UtterApp.appContext);

		// Once the milestone is reached, the payment dialog's dismissed flag is reset to false.
		if (CatalogueController.getInstance().hasCompletedBotMilestone()) {
			Preferences.getInstance().putBoolean("PAYMENT_DIALOG_DISMISSED", false);
		}

		updateTrendStatus();
	}

	/**
	 * A free user gets the share dialog when the user's bot-script count is exactly 2. For a paid
	 * user, the first call stores the current count as a baseline, and a later call shows the
	 * dialog when the count is exactly one more. For example, with a baseline of 5, a count of 6
	 * shows it. A stored baseline of 0 is always replaced, so a count of 0 keeps the baseline at
	 * 0.
	 */
	public void updateTrendStatus() {
		// only while the share dialog is enabled and not yet flagged to show
		if (!UserPrefsController.getInstance().isShareDialogEnabled() || UserPrefsController.getInstance().isShowShareDialog()) {
			return;
		}

		boolean isFlagA = !SubscriptionController.getInstance().isPaidUser();
		int count = BotScriptStore.getInstance().getBotScriptCount(UtterUserStore.getInstance().getSelfUserName(), -1);

		if (isFlagA) {
			if (count == 2) {
				UserPrefsController.getInstance().setShowShareDialog(true);
			}
		} else {
			int botCountAfterPayment = UserPrefsController.getInstance().getPostPaymentBotCount();
			if (botCountAfterPayment == 0) {
				UserPrefsController.getInstance().setPostPaymentBotCount(count);
			} else {
				if (count - botCountAfterPayment == 1) {
					UserPrefsController.getInstance().setShowShareDialog(true);
				}
			}
		}
	}

	/**
	 * Catalogue, category and product ids fall back to -1 when they are absent from Preferences.
	 */
	private void reportTopicStatus(UserBotScript botScript) {
		TopicStatusRequest request = new TopicStatusRequest(UtterUserStore.getInstance().getSelfUserName(), botScript.getTopicId(),
				botScript.getProgressStatus(), botScript.getSessionId(),
				Preferences.getInstance().getInt("CURRENT_CATALOGUE_ID", -1),
				Preferences.getInstance().getInt("CURRENT_CATEGORY_ID", -1),
				Preferences.getInstance().getInt("CURRENT_PRODUCT_ID", -1));
		ProductTopicReportController.getInstance().sendTopicStatus(request);
	}

	/**
	 * Method to check if user has completed the topic he has started
	 */
	public boolean isBotCompleted() {
		// The script name is read from errorDetail and the user from LAST_LOGGED_USER_NAME; the
		// result is false when either lookup finds nothing.
		boolean botStatus = false;
		String scriptName = getErrorDetail();
		if (!StringUtils.isNullOrEmpty(scriptName)) {
			String username = Preferences.getInstance().getString("LAST_LOGGED_USER_NAME", "");
			UserBotScript userBotScript = BotScriptStore.getInstance().getBotScript(username, scriptName);
			if (userBotScript != null) {
				botStatus = userBotScript.getProgressStatus() == 3;
			}
		}
		return botStatus;
	}

	/**
	 * With no answers at all, the percentage is -1 and calculatePercentage is skipped. For
	 * example, 3 correct and 1 wrong calls it with (3, 4). A trend that cannot be found gives bot
	 * type -1.
	 */
	public void submitScores(UserBotScript userBotScript) {
		BotScriptScores scores = userBotScript.getBotScriptScores();
		int correct = scores.getCorrectAnswersCount();
		int wrong = scores.getWrongAnswersCount();
		float percentage = correct == 0 && wrong == 0 ? -1 : ProductTopicReportController.getInstance().calculatePercentage(correct, (correct + wrong));
		Trend trend = CatalogueController.getInstance().getTrend(userBotScript.getTopicId());
		int botType = getBotType(trend);
		UserReports report = new UserReports(UtterUserStore.getInstance().getSelfUserName(), userBotScript.getTopicId(), userBotScript.getSessionId(), botType, correct, wrong, percentage, System.currentTimeMillis());
		ProductTopicReportController.getInstance().saveUserReports(report);
	}

	/**
	 * A non-bot trend is type 2. For bot trends the flags are checked in order: test, then learn,
	 * then separator, so a trend with both test and learn set is 0. A null trend, or a bot trend
	 * with no flag set, is -1.
	 */
	int getBotType(Trend trend) {
		int type = -1;
		if (trend != null) {
			if (!trend.isBotTrend()) {
				type = 2; //TRENDS
			} else {
				if (trend.getIsTestBot() == 1) {
					type = 0; //CHECK BOT
				} else if (trend.getIsLearnBot() == 1) {
					type = 1; //LEARN BOT
				} else if (trend.getIsSeparator() == 1) {
					type = 3; //SEPARATOR
				}
			}
		}
		return type;
	}

	/**
	 * Returns the live list, so callers change controller state directly.
	 */
	public ArrayList<BotChatConversation> getConversations() {
		return conversations;
	}

	public void setConversations(ArrayList<BotChatConversation> conversations) {
		this.conversations = conversations;
	}

	/**
	 * Removes and returns the last element; the list must not be empty, or the get call throws.
	 */
	public BotChatConversation popConversation() {
		BotChatConversation chatConversation = conversations.get(conversations.size() - 1);
		conversations.remove(conversations.size() - 1);
		return chatConversation;
	}

	/**
	 * Returns the live set of names accepted by start(); reset() clears it.
	 */
	public HashSet<String> getScriptNames() {
		return downloadedScriptNames;
	}

	public void setScriptNames(HashSet<String> scriptNames) {
		this.downloadedScriptNames = scriptNames;
	}

	/**
	 * Builds a fixed onboarding trend with id -1. FLAG_ACTIVITY_NEW_TASK is required when the
	 * context passed in is not an Activity.
	 */
	public static void launchOnboarding(Context context) {
		Trend trend = new Trend(-1, "How Sling works",
				0,
				1,
				"bot_learner_onboarding", 0, 0);
		Intent intent = new Intent(context, ScrBotChatConversation.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_TREND", trend);
		context.startActivity(intent);
	}

	public void addBubbleTranslation(BubbleTranslation bubbleTranslation) {
		bubbleTranslations.add(bubbleTranslation);
	}

	/**
	 * Linear search by bubble id. Removing through the set and then returning at once avoids
	 * advancing the iterator after the change. Returns null when no pending request matches.
	 */
	public BubbleTranslation removeBubbleTranslation(long bubbleId) {
		Iterator<BubbleTranslation> iterator = bubbleTranslations.iterator();
		BubbleTranslation bubbleTranslation;
		while (iterator.hasNext()) {
			bubbleTranslation = iterator.next();
			if (bubbleTranslation.getBubbleId() == bubbleId) {
				bubbleTranslations.remove(bubbleTranslation);
				return bubbleTranslation;
			}
		}
		return null;
	}

	/**
	 * HashSet order is unspecified, so the entry returned is any pending one, not necessarily the
	 * oldest.
	 */
	public BubbleTranslation peekBubbleTranslation() {
		return (bubbleTranslations != null && !bubbleTranslations.isEmpty()) ? bubbleTranslations.iterator().next() : null;
	}

	public void resetTranslationCount() {
		translationCount = 0;
	}

	/**
	 * Send translation request for particular bubble
	 */
	public void requestTranslation(BotChatConversation conversation, int position) {
		// The pending entry is recorded before the request is sent, so eventNotify can match the
		// reply by conversation id. The script name is the part of the file id before
		// BotScript.SEPERATOR, plus ".json". The request id 9163 is the one eventNotify handles.
		String langCode = UserPrefsController.getInstance().getTranslationLanguageCode();
		BubbleTranslation bubbleTranslation = new BubbleTranslation(conversation.getId(), langCode, position);
		getInstance().addBubbleTranslation(bubbleTranslation);
		String scriptName = StringUtils.substringBefore(conversation.getFileId(), BotScript.SEPERATOR) + ".json";
		TranslationPayload payload = new TranslationPayload(scriptName, conversation.getId(), langCode, conversation.getText(), S3FileTransferHelper.getInstance().getBucket(), Preferences.getInstance().getInt("GROUP_ID", -1));
		String body = JsonUtil.toJson(payload);
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		RequestSender.sendPostRequestDefault(ApiEndpoints.Endpoint.POST_GET_BOT_TRANSLATION.getUrl(), body, headers, 9163, false);
	}

	/**
	 * True when any pending translation request is for this position.
	 */
	public boolean hasBubbleAtPosition(int position) {
		for (BubbleTranslation bubbleTranslation : bubbleTranslations) {
			if (bubbleTranslation.getBubblePosition() == position) {
				return true;
			}
		}

		return false;
	}

	public boolean isTranslationRequested() {
		return translationRequested;
	}

	public void setTranslationRequested(boolean translationRequested) {
		this.translationRequested = translationRequested;
	}

	/**
	 * scheduleRefresh and restartRefresh make the same registration; the constructor calls the
	 * first and reset() calls the second.
	 */
	public void scheduleRefresh() {
		EventBus.getInstance().channel(3).register(this, 1000);
	}

	public void restartRefresh() {
		EventBus.getInstance().channel(3).register(this, 1000);
	}

	/**
	 * Handles only reply 9163, returning 1 for it and 3 for any other id. Only kind 0 results are
	 * examined. Status 200 with translated text fills the matching pending entry and dispatches
	 * event 188; if no entry matches, for example after reset(), nothing is dispatched. Status 422
	 * removes the matching entry and sends it with event 189, or null if the body does not parse
	 * or nothing matches. Any other status sends 189 with null and leaves the pending entries in
	 * place.
	 */
	@Override
	public int eventNotify(int notifyId, Object argument) {
		int updated = 3;
		switch (notifyId) {
			case 9163:

				WebServiceResult result = (WebServiceResult) argument;
				switch (result.getKind()) {
					case 0:
						switch (result.getStatusCode()) {
							case 200:
								String response = (String) result.getBody();
								BubbleTranslation bubbleTranslation = JsonUtil.fromJson(response, BubbleTranslation.class);
								if (bubbleTranslation != null && bubbleTranslation.getTranslatedText() != null) {
									BotController instance = getInstance();
									BubbleTranslation removedTranslation = instance.removeBubbleTranslation(bubbleTranslation.getBubbleId());
									if (removedTranslation != null) {
										removedTranslation.setTranslatedText(bubbleTranslation.getTranslatedText());
										removedTranslation.setTranslationDescription(bubbleTranslation.getTranslationDescription());
										removedTranslation.setFontType(bubbleTranslation.getFontType());
										if (StringUtils.isNotBlank(removedTranslation.getFontType())) {
											Logger.log(3, "BotController", "Font type from servers : " + removedTranslation.getFontType());
										} else {
											Logger.log(3, "BotController", "Font type from servers : null or empty");
										}
										ChatEventDispatcher.dispatchEvent(16, 188, removedTranslation);
									}
								}
								break;
							case 422:
								BubbleTranslation bubbleTranslation1 = JsonUtil.fromJson((String) result.getBody(), BubbleTranslation.class);
								if (bubbleTranslation1 != null) {
									bubbleTranslation1 = getInstance().removeBubbleTranslation(bubbleTranslation1.getBubbleId());
								}
								ChatEventDispatcher.dispatchEvent(16, 189, bubbleTranslation1);
								break;
							default:
								ChatEventDispatcher.dispatchEvent(16, 189, null);
								break;
						}
				}
				updated = 1;
				break;
		}
		return updated;
	}

	/**
	 * Loads fonts/<fontType>.ttf from the app assets, for example fonts/abc.ttf for font type abc.
	 * Returns null when there is no server or country configuration, or when the font type is
	 * blank.
	 */
	public Typeface getFontTypeface(Context context) {
		Typeface typeface = null;
		ServerConfiguration configuration = AppConfig.getInstance().getServerConfiguration();
		if (configuration != null) {
			SlingCountryConfiguration slingCountryConfiguration = configuration.getSlingCountryConfiguration();
			if (slingCountryConfiguration != null && StringUtils.isNotBlank(slingCountryConfiguration.getFontType())) {
				typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + slingCountryConfiguration.getFontType() + ".ttf");
			}
		}
		return typeface;
	}

	/**
	 * Both translation switches default to true when the preference has never been written.
	 */
	public boolean isTranslationEnabled() {
		return Preferences.getInstance().getBoolean("IS_TRANSLATION_ENABLED", true);
	}

	public boolean isMeaningTranslationEnabled() {
		return Preferences.getInstance().getBoolean("IS_MEANING_TRANSLATION_ENABLED", true);
	}

	/**
	 * Cuts the path at "?t=", so a/b.json?t=123 gives a/b.json. A blank path gives an empty
	 * string. A non-blank path must contain the marker, or substring(0, -1) throws.
	 */
	public static String stripTimestamp(String filePath) {
		String fileName = "";
		if (StringUtils.isNotBlank(filePath)) {
			fileName = filePath.substring(0, filePath.indexOf("?t="));
		}
		return fileName;
	}

	/**
	 * Same cut as stripTimestamp, but a blank path gives null instead of an empty string.
	 */
	public static String stripTimestampOrNull(String filePath) {
		String fileName = null;
		if (StringUtils.isNotBlank(filePath)) {
			fileName = filePath.substring(0, filePath.indexOf("?t="));
		}

		return fileName;
	}

	/**
	 * Parses the text after the three-character "?t=" marker as a time and casts its millisecond
	 * value to int.
	 */
	public static int parseTimestamp(String filePath) {
		String timestamp = filePath.substring(filePath.indexOf("?t=") + 3);
		return (int) TimeParser.parse(timestamp).convertTo(TimeParser.Unit.MILLISECONDS).getValue();
	}

	/**
	 * Defaults to true when the preference is unset.
	 */
	public static boolean isAutoTranslateOn() {
		return Preferences.getInstance().getBoolean("IS_AUTO_TRANSLATE_ON", true);
	}

	/**
	 * For a bot notification, only completion type 0 schedules anything, and only when expert chat
	 * is enabled. Otherwise, a completed trend produces a bot notification titled with its topic;
	 * without one, a product notification is used and tagName stays empty. An empty tagName
	 * selects the course action instead of the bot action. Types 2 and 3 change and schedule the
	 * same notification object a second time, under id 1006. Trend must be non-null for type 0 and
	 * for the expert-chat branch of type 1.
	 */
	public void showTopicCompleteNotification(Context context, int catalogueId, int categoryId, int productId, Trend trend, Trend completedTrend, boolean isBotNotification, int botCompletionType) {
		if (isBotNotification) {
			BotNotification notification = new BotNotification(catalogueId, categoryId, productId, trend.getTrendId());
			switch (botCompletionType) {
				case 0:
					if (UserPrefsController.getInstance().isExpertChatEnabled()) {
						notification.setTitle(context.getString(R.string.title_1st_topic_incomplete));
						notification.setAnalyticTag(context.getString(R.string.anl_1st_topic_incomplete));
						notification.setNotificationAction("helpshift://app.example/bot");
						TaskScheduler.scheduleBotTopicNotification(context, notification, 1004);
					}
					break;
			}
		} else {
			String tagName = "";
			BotNotification botNotification = null;
			ProductNotification productNotification = null;
			UtterNotificationData notification = null;
			if (completedTrend != null) {
				botNotification = new BotNotification(catalogueId, categoryId, productId, completedTrend.getTrendId());
				tagName = ": '" + completedTrend.getTrendTopic() + "'";
				notification = botNotification;
			} else {
				productNotification = new ProductNotification(catalogueId, categoryId, productId);
				notification = productNotification;
			}
			switch (botCompletionType) {
				case 1:
					notification.setTitle(String.format(context.getString(R.string.title_1_topic_complete), tagName));
					notification.setAnalyticTag(context.getString(R.string.anl_1_topic_complete));
					String notificationDeepLink = StringUtils.isNullOrEmpty(tagName) ? "helpshift://app.example/course" : "helpshift://app.example/bot";
					notification.setNotificationAction(notificationDeepLink);
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);

					if (UserPrefsController.getInstance().isExpertChatEnabled() && !LiveChatController.getInstance().canUseLiveChat()) {
						//Live Chat NOT Available
						UtterNotificationData notificationData = new BotNotification(catalogueId, categoryId, productId, trend.getTrendId());
						notificationData.setTitle(context.getString(R.string.title_1_topic_complete_not_started_expert_chat));
						notificationData.setAnalyticTag(context.getString(R.string.anl_1_topic_complete_not_started_expert_chat));
						notificationData.setNotificationAction("helpshift://app.example/bot");
						TaskScheduler.scheduleBotTopicNotification(context, notificationData, 1006);
					}
					break;
				case 2:
					if (!SubscriptionController.getInstance().isPaidUser()) {
						notification.setTitle(context.getString(R.string.title_2_topic_complete_short));
						notification.setAnalyticTag(context.getString(R.string.anl_2_topic_complete_short));
						notification.setNotificationAction("helpshift://app.example/bot");
						TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);

						if (UserPrefsController.getInstance().isUserCatalogueSubscription()) {
							//User Catalog Subscribed
							notification.setTitle(context.getString(R.string.title_2_topic_complete_long));
							notification.setAnalyticTag(context.getString(R.string.anl_2_topic_complete_long));
							notification.setNotificationAction("helpshift://app.example/catalogue_payment");
							TaskScheduler.scheduleBotTopicNotification(context, notification, 1006);
						}
					}
					break;
				case 3:
					notification.setTitle(context.getString(R.string.title_3_topic_complete_short));
					notification.setAnalyticTag(context.getString(R.string.anl_3_topic_complete_short));
					notification.setNotificationAction("helpshift://app.example/bot");
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);

					notification.setTitle(context.getString(R.string.title_3_topic_complete_long));
					notification.setAnalyticTag(context.getString(R.string.anl_3_topic_complete_long));
					notification.setNotificationAction("helpshift://app.example/bot");
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1006);
					break;
				case 4:
					notification.setTitle(context.getString(R.string.title_4_topic_complete_short));
					notification.setAnalyticTag(context.getString(R.string.anl_4_topic_complete_short));
					notification.setNotificationAction("helpshift://app.example/bot");
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);

					if (!SubscriptionController.getInstance().isPaidUser()) {
						notification = new ProductNotification(catalogueId, categoryId, productId);
						int unlockedTrends = TrendStore.getInstance().countUnlockedTrendsByCatalogue(catalogueId);
						// botCompletionType is 4 in this branch, so 10 unlocked trends give "6",
						// and 4 or fewer give an empty string.
						int remainingTopics = unlockedTrends - botCompletionType;
						String allTopics = remainingTopics > 0 ? "" + remainingTopics : "";
						notification.setTitle(String.format(context.getString(R.string.title_4_topic_complete_long), allTopics));
						notification.setAnalyticTag(context.getString(R.string.anl_4_topic_complete_long));
						notification.setNotificationAction("helpshift://app.example/course");
						TaskScheduler.scheduleBotTopicNotification(context, notification, 1006);
					}
					break;
				case 5:
					if (!SubscriptionController.getInstance().isPaidUser()) {
						notification.setTitle(context.getString(R.string.title_5_topic_complete_long));
						notification.setAnalyticTag(context.getString(R.string.anl_5_topic_complete_long));
						notification.setNotificationAction("helpshift://app.example/catalogue_payment");
						TaskScheduler.scheduleBotTopicNotification(context, notification, 1006);
					}
					// The long notification depends on paid status, but this short product
					// notification is always scheduled.
					notification = new ProductNotification(catalogueId, categoryId, productId);
					notification.setTitle(context.getString(R.string.title_5_topic_complete_short));
					notification.setAnalyticTag(context.getString(R.string.anl_5_topic_complete_short));
					notification.setNotificationAction("helpshift://app.example/home");
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);
					break;
				case 6:
					notification.setTitle(String.format(context.getString(R.string.title_6_topic_complete_short), tagName));
					notification.setAnalyticTag(context.getString(R.string.anl_6_topic_complete_short));
					String deepLink2 = StringUtils.isNullOrEmpty(tagName) ? "helpshift://app.example/course" : "helpshift://app.example/bot";
					notification.setNotificationAction(deepLink2);
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);
					break;
				case 7:
					notification.setTitle(context.getString(R.string.title_7_topic_complete_short));
					notification.setAnalyticTag(context.getString(R.string.anl_7_topic_complete_short));
					notification.setNotificationAction("helpshift://app.example/bot");
					TaskScheduler.scheduleBotTopicNotification(context, notification, 1005);
					break;
			}
		}
	}

	/**
	 * Result codes, each a distinct negative number from -1 to -6.
	 */
	public static class ResultCodes {
		public static int UNKNOWN = -1;
		public static int INVALID = -2;
		public static int ABORTED = -3;
		public static int TIMEOUT = -4;
		public static int OFFLINE = -5;

		public static int CANCELLED = -6;
	}
}

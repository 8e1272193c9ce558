/*
 * Handles push messaging: it keeps the device's FCM token registered with the app server, manages
 * topic subscriptions, and acts on incoming push notifications. dispatchNotification turns a
 * notification into a Message whose what is the enum ordinal, and handleMessage then switches on
 * that type to refresh config, profiles, subscriptions or downloads, or to post a system
 * notification. Token registration posts to the server and reports back through eventNotify. On
 * failure, eventNotify schedules a delayed retry that stops once the server confirms the token.
 * Topic membership is split into global topics, always subscribed, and closed or open topics,
 * chosen by login state in updateTopicSubscriptions.
 */
package com.dordavia.sling.config;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.database.BotScriptManager;
import com.dordavia.sling.database.DownloadManager2;
import com.dordavia.sling.database.UtterUserStore;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.ApiResponse;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.network.WebServiceResult;
import com.dordavia.sling.util.Analytics;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.BackgroundHandler;
import com.dordavia.sling.util.FileHelper;
import com.dordavia.sling.util.JsonUtil;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.Record;
import com.dordavia.sling.util.S3Utils;
import com.dordavia.sling.model.BotNotification;
import com.dordavia.sling.model.DeviceNotification;
import com.dordavia.sling.model.DownloadFile;
import com.dordavia.sling.model.SlingGCMNotification;
import com.dordavia.sling.model.SlingGCMNotifications.SlingGCMNotificationType;
import com.dordavia.sling.model.UtterUser;
import com.dordavia.sling.ui.ScrBotChatConversation;
import com.dordavia.sling.ui.ChatEventDispatcher;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class GcmController implements Handler.Callback, EventListener {
	private static final String TAG = "GcmController";

	/**
	 * A missing or malformed colour falls back to the primary colour; Color.parseColor throws on a
	 * malformed non-empty value.
	 */
	public static int notificationColor(String colorHex) {
		int color = UtterApp.appContext.getResources().getColor(com.dordavia.utter.mm.R.color.primary);
		if (!StringUtils.isNullOrEmpty(colorHex)) {
			try {
				color = Color.parseColor(colorHex);
			} catch (IllegalArgumentException e) {
				Logger.log(Log.ERROR, TAG, "Invalid notification colour : " + colorHex);
			}
		}
		return color;
	}

	/**
	 * Static fields initialize in textual order, so this instance is built before the topic arrays
	 * below exist; the constructor must not touch them.
	 */
	private static final GcmController instance = new GcmController();
	private Handler handler;
	private String topicPrefix = "/topics/";
	/**
	 * Global topics are subscribed whatever the login state, closed topics only while logged in,
	 * and open topics only while logged out.
	 */
	private static final String[] serverConfigTopics = new String[]{SlingGCMNotificationType.TOPIC_UPDATE_SERVER_CONFIG.toString()};
	private static final String[] closedTopics = new String[]{
			SlingGCMNotificationType.TOPIC_UPDATE_TRENDS.toString(),
			SlingGCMNotificationType.TOPIC_FETCH_PROFILE.toString(),
			SlingGCMNotificationType.TOPIC_FETCH_RATING.toString(),
			SlingGCMNotificationType.TOPIC_CHAT_REQ_CONNECTIVITY_CHECK.toString(),
			SlingGCMNotificationType.TOPIC_UPDATE_PAYMENT_CONFIG.toString(),
			SlingGCMNotificationType.TOPIC_UPDATE_CATALOGUE.toString()
	};
	private static final String[] openTopics = new String[]{SlingGCMNotificationType.TOPIC_INVITES_AVAILABLE.toString()};

	private GcmController() {
		registerEventListener();
	}

	public static GcmController getInstance() {
		return instance;
	}

	/**
	 * Must run before dispatchNotification; if it has not, dispatchNotification calls it itself
	 * and logs an error.
	 */
	public void initHandler() {
		this.handler = new BackgroundHandler(this);
		Analytics.setPushToken(getFcmToken());
	}

	public void sendRegistrationToServer(boolean shouldOverride) {
		String currentToken = getFcmToken();
		if (StringUtils.isNotBlank(currentToken)) {

			// A request is sent when forced, when no token was ever recorded as sent, or when the
			// recorded token differs from the current one; for example, stored "A" and current "B"
			// resend, while stored "B" and current "B" do not.
			String tokenSentToServer = Preferences.getInstance().getString("GCM_TOKEN_SENT_TO_SERVER", "");

			//send token & username to Sling Server only if latest token is available locally but not on server
			if (shouldOverride || StringUtils.isNullOrEmpty(tokenSentToServer) || (StringUtils.isNotBlank(tokenSentToServer) && !tokenSentToServer.equals(currentToken))) {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");

				String body = JsonUtil.toJson(JsonUtil.createJsonObjectFromArrays(
						new String[]{"gcmToken", "userName"},
						new String[]{getFcmToken(), UtterUserStore.getInstance().getSelfUserName()}));

				Logger.log(Log.DEBUG, TAG, "sendRegistrationToServer : adding/updating token to server : " + body);
				// The result arrives in eventNotify under the same code 9116, which is where
				// success is recorded and retries are scheduled.
				RequestSender.sendPostRequestDefault((ApiEndpoints.Endpoint.POST_GCM_REGISTRATION.getUrl()), body, headers, 9116, false);
			}
		} else {
			Logger.log(Log.INFO, TAG, "sendRegistrationToServer : current token empty");
		}
	}

	//------------ call backs ----------------

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is an enum ordinal set by dispatchNotification; an ordinal at or beyond the
		// enum size is rejected before values() is indexed.
		if (msg.what >= SlingGCMNotificationType.values().length) {
			Logger.log(Log.DEBUG, TAG, "Unimplemented GCM notification received with id " + msg.what);
			return false;
		}

		SlingGCMNotificationType notificationType = SlingGCMNotificationType.values()[msg.what];
		final SlingGCMNotification notification = (SlingGCMNotification) msg.obj;

		Logger.log(Log.DEBUG, TAG, "Sling GCM notification received of type : "
				+ notification.getNotificationType().toString() + " | payload : " + notification.toString());

		switch (notificationType) {
			case TOPIC_UPDATE_SERVER_CONFIG:
				AppConfig.getInstance().fetchServerConfiguration();
				break;

			case TOPIC_CHAT_REQ_CONNECTIVITY_CHECK:
				// Only default-type users fetch the chat request config; other user types ignore
				// this push.
				if (UtterApp.isDefaultUserType)
					AppConfig.getInstance().fetchChatRequestConfig();
				break;

			case UPDATE_PROFILE_PIC: {
				final String userName = notification.getPayload().getValue();
				// Unknown users and the signed-in user are skipped, so the local user's own
				// picture is never replaced by this push.
				if (UtterUserStore.getInstance().hasUser(userName) && !userName.equals(UtterUserStore.getInstance().getSelfUserName())) {

					// The download is started on a separate thread; the listener later copies the
					// file from the temp location into the profile directory.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Logger.log(Log.INFO, TAG, "setProfileData: Download started for " + S3FileTransferHelper.getInstance().getProfileFolder() + userName);

							String finalUserName = userName;
							if (StringUtils.isNotBlank(finalUserName)) {
								UtterUser user = UtterUserStore.getInstance().getUser(finalUserName);
								user.setIsProfileFetched(false);

								String profilePhotoUrl = user.getProfilePhotoPath();
								// The file goes to a per-user temp path first;
								// ProfilePictureDownloadListener moves it into place only after
								// the download completes.
								int downloadId = S3FileTransferHelper.getInstance().downloadFile(S3FileTransferHelper.getInstance().getProfileFolder() + userName, AppStorage.getTempDirWithPrefix(userName), new ProfilePictureDownloadListener(user));

								// A return of -1 is treated as no transfer, so no record is kept;
								// otherwise the record lets the listener find the user name by
								// transfer id.
								if (downloadId != -1) {
									S3FileTransferHelper.getInstance().getUploadListeners().put(downloadId, new Record(finalUserName, profilePhotoUrl));
								}
							}
						}
					}).start();
				}
				break;
			}

			case UPDATE_PROFILE: {
				final String userName = notification.getPayload().getValue();

				if (UtterUserStore.getInstance().hasUser(userName) && !userName.equals(UtterUserStore.getInstance().getSelfUserName())) {
					AppConfig.getInstance().fetchUserProfile(userName);
				}
				break;
			}

			case REMOVE_PROFILE_PIC: {
				String userName = notification.getPayload().getValue();
				if (StringUtils.isNotBlank(userName)) {
					UtterUser user = UtterUserStore.getInstance().getUser(userName);
					if (UtterUserStore.getInstance().hasUser(userName) && !userName.equals(UtterUserStore.getInstance().getSelfUserName())) {
						// The refresh event is dispatched only if a file was actually deleted, so
						// a user with no cached picture causes no UI update.
						if (FileHelper.deleteFile(user.getProfilePhotoPath())) {
							ChatEventDispatcher.dispatchEvent(8, 103, userName);
						}
					}
				}
				break;
			}

			case TOPIC_UPDATE_PAYMENT_CONFIG: {

				String userName = UtterUserStore.getInstance().getSelfUserName();

				if (!StringUtils.isNullOrEmpty(userName)) {
					PaymentController.getInstance().fetchPaymentConfig(userName);
				}
				break;
			}

			case LOGOUT_USER: {
				Logger.log(Log.INFO, TAG, "User Block GCM Received");
				// Only sets a flag for other code to act on; no logout happens here, and nothing
				// is stored when no user is logged in.
				if (LoginController.getInstance().isUserLoggedIn()) {
					Preferences.getInstance().putBoolean("IS_USER_BLOCKED", true);
				}
				break;
			}

			case TOPIC_UPDATE_CATALOGUE:
				CatalogueController.getInstance().fetchCatalogues();
				break;

			case LIVE_CHAT_MESSAGE: {
				if (notification.getPayload() != null) {
					String messagePayload = notification.getPayload().getValue();
					if (StringUtils.isNotBlank(messagePayload)) {
						DeviceNotification deviceMessage = JsonUtil.fromJson(messagePayload, DeviceNotification.class);
						ChatEventDispatcher.dispatchEvent(7, 24, deviceMessage);
					}
				}
				break;
			}

			case BOT_SESSION:
                {
                    String payloadValue = notification.getPayload().getValue();
                    // The raw payload string is parsed for the notification text and also passed
                    // on unchanged to the chat screen in the intent extras.
                    BotNotification botNotification = JsonUtil.fromJson(payloadValue, BotNotification.class);

                    String message = botNotification.getTitle();
                    if (StringUtils.isNullOrEmpty(message))
                        message = UtterApp.appContext.getString(R.string.app_name);

                    String au_messages = botNotification.getMessage();
                    if (StringUtils.isNullOrEmpty(au_messages))
                        au_messages = UtterApp.appContext.getString(R.string.app_name);

                    int color = notificationColor(botNotification.getColor());

                    Intent i = new Intent(UtterApp.appContext, ScrBotChatConversation.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_BOT_NOTIFICATION", payloadValue);
                    i.putExtras(bundle);
                    // A fresh unique data URI makes each Intent distinct, so the system does not
                    // merge this PendingIntent with one from an earlier notification that used
                    // request code 9999.
                    i.setData(Uri.parse(String.valueOf(StringUtils.nextUniqueId())));

                    PendingIntent pi = PendingIntent.getActivity(UtterApp.appContext,
                            9999,
                            i,
                            PendingIntent.FLAG_ONE_SHOT);

                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder notificationBuilder =

                            new NotificationCompat.Builder(UtterApp.appContext)
                                    .setSmallIcon(com.dordavia.utter.mm.R.drawable.notificationicon)
                                    .setColor(color)
                                    .setContentTitle(message)
                                    .setContentText(au_messages)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setContentIntent(pi);

                    NotificationManager notificationManager = (NotificationManager) UtterApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Random random = new Random();
                    // The notification id is random in the range 1000 to 9998, so successive bot
                    // notifications usually show separately instead of replacing one another.
                    int id = random.nextInt(8999) + 1000;
                    notificationManager.notify(id, notificationBuilder.build());
                }
				break;

			case SUBSCRIPTION_PLAN_ACTIVATED: {
				if (UtterApp.isDefaultUserType)
					SubscriptionController.getInstance().reloadPlans();
				break;
			}

			case SUBSCRIPTION_PLAN_DEACTIVATED: {
				if (UtterApp.isDefaultUserType)
					SubscriptionController.getInstance().reloadPlans();
				break;
			}

			case SUBSCRIPTION_PLAN_EXPIRED: {
				if (UtterApp.isDefaultUserType)
					SubscriptionController.getInstance().reloadPlans();
				break;
			}

			case SYNC_USER_SUBSCRIPTION: {
				if (UtterApp.isDefaultUserType && StringUtils.isNotBlank(UtterUserStore.getInstance().getSelfUserName())) {
					SubscriptionController.getInstance().reloadPlans();
					PaymentController.getInstance().fetchPaymentHistory();
					Logger.log(Log.INFO, TAG, "Synced the user subscription data");
				}
				break;
			}

			case RE_DOWNLOAD_BOT_FILE: {

				// Only the part before the first dot is used as the script key, for example
				// "intro.json" gives "intro".
				String key = notification.getPayload().getValue().split("\\.")[0];
				Logger.log(Log.INFO, TAG, "File re-download GCM received for file : " + key);
				BotScriptManager.getInstance().setScriptRedownload(key, true);
				break;
			}

			case RE_DOWNLOAD_BOT_ZIP: {

				String botId = notification.getPayload().getValue();
				Logger.log(Log.INFO, TAG, "Zip re-download GCM received for file : " + botId);
				// Marks the bot's zip for download again through DownloadManager2, using -1 and 0
				// in the other DownloadFile fields.
				DownloadManager2.getInstance().markDownload(new DownloadFile(-1, botId, 0), true);
				break;
			}

			case LOG_PULL: {

				LoggerController.getInstance().pullLogs(notification.getPayload().getValue());
				break;
			}

			default:
				break;
		}
		// Returns false for every type, including the unimplemented-id path above.
		return false;
	}

	public SlingGCMNotification.Payload parsePayload(String rawMessage) {
		SlingGCMNotification notification = JsonUtil.fromJson(rawMessage, SlingGCMNotification.class);
		return notification != null ? notification.getPayload() : null;
	}

	public void dispatchNotification(SlingGCMNotification notification) {
		if (notification != null) {
			// A notification whose type could not be mapped to the enum is logged and dropped, and
			// nothing is sent to the handler.
			if (notification.getNotificationType() == null) {
				Logger.log(Log.DEBUG, TAG, "Notification enum type = null. Unknown/Unimplemented GCM notification received");
			} else {
				if (handler == null) {
					initHandler();
					Logger.log(Log.ERROR, TAG, "GCM notification Event Handler found null, resetting !");
				}
				// The enum ordinal becomes msg.what and the notification becomes msg.obj;
				// handleMessage depends on both.
				Message msg = handler.obtainMessage(notification.getNotificationType().ordinal(), notification);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public int eventNotify(int eventCode, Object eventDataObject) {
		// Returns 2 for every event code, whether or not it was handled.
		int returnValue = 2;
		switch (eventCode) {
			case 9116: {

				WebServiceResult result = (WebServiceResult) eventDataObject;
				switch (result.getKind()) {
					case 0:

						int resultStatusCode = result.getStatusCode();
						switch (resultStatusCode) {

							case 200:
								ApiResponse response = JsonUtil.fromJson((String) result.getBody(), ApiResponse.class);

								if (response != null) {
									switch (response.getResponseCode()) {
										case 200:
											// Records the token the server echoed back, not the
											// local one, so a later sendRegistrationToServer
											// compares with what the server holds.
											String gcmToken = JsonUtil.getJsonValue(JsonUtil.toJson(response.getResult()), "gcmToken", "");

											Logger.log(Log.DEBUG, TAG, "GCM Token sent to Sling server successfully ! " + gcmToken);
											Preferences.getInstance().putBoolean("SENT_GCM_TOKEN_TO_SERVER", true);
											Preferences.getInstance().putString("GCM_TOKEN_SENT_TO_SERVER", gcmToken);
											// A confirmed registration cancels any pending retry.
											retryHandler.removeCallbacks(retryRunnable);
											break;

										default:
											break;
									}
								}
								// An HTTP 200 with an unparsable body or a response code other
								// than 200 changes no state and schedules no retry.
								break;

							// Any other HTTP status clears the sent flag and retries in two
							// minutes.
							default:
								Logger.log(Log.DEBUG, TAG, "GCM Token not sent to Sling server ! ");
								Preferences.getInstance().putBoolean("SENT_GCM_TOKEN_TO_SERVER", false);
								scheduleRetry();
								break;
						}
						break;

					// Result kind 1 is handled the same way as a failed status: clear the flag and
					// schedule a retry.
					case 1:
						Logger.log(Log.DEBUG, TAG, "GCM Token not sent to Sling server ! ");
						Preferences.getInstance().putBoolean("SENT_GCM_TOKEN_TO_SERVER", false);
						scheduleRetry();
						break;

					default:
						break;
				}
				break;
			}

			default:
				break;
		}
		return returnValue;
	}

	//---------- private methods ---------------

	private void registerEventListener() {
		// Registers on the bus with priority 3 and the value 1000, which is how eventNotify
		// receives the 9116 result.
		EventBus.getInstance().setPriority(3).register(this, 1000);
	}

	/**
	 * Instance field initializers run before the constructor body, so this handler and the
	 * runnable exist before the listener is registered.
	 */
	private BackgroundHandler retryHandler = new BackgroundHandler();

	/**
	 * The retry checks its conditions again when it runs, so a logout or a success in the meantime
	 * turns it into a no-op.
	 */
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			//Retry only when the user is logged in
			if (Preferences.getInstance().getBoolean("USER_LOGGED_IN",false)) {
				//check if the token has already been sent to server
				if (Preferences.getInstance().getBoolean("SENT_GCM_TOKEN_TO_SERVER", false) == false) {
					//send registration request to server
					Logger.log(Log.DEBUG, TAG, "Retrying sending GCM token to server ");
					sendRegistrationToServer(false);
				}
			}
		}
	};

	public void scheduleRetry() {
		// Clearing first keeps at most one retry pending; repeated failures push the next attempt
		// back to 120000 ms, that is two minutes, after the latest failure.
		retryHandler.removeCallbacks(retryRunnable);
		retryHandler.postDelayed(retryRunnable, 120000L);
	}

	public void onTokenReceived(String token) {
		if (StringUtils.isNullOrEmpty(token)) {
			// An empty token records the device as not registered and leaves topic subscriptions
			// unchanged.
			Preferences.getInstance().putBoolean("GCM_REGISTERED", false);
		} else {
			Preferences.getInstance().putBoolean("GCM_REGISTERED", true);
			Logger.log(Log.DEBUG, TAG, "GCM Registration Token: " + token);
			// Resends only when a token was already recorded as sent and the user is logged in;
			// without override, the send happens only if the new token differs from the recorded
			// one.
			if (Preferences.getInstance().getBoolean("SENT_GCM_TOKEN_TO_SERVER", false) && Preferences.getInstance().getBoolean("USER_LOGGED_IN", false)) {
				sendRegistrationToServer(false);
			}
			getInstance().updateTopicSubscriptions();
		}
	}

	public String getFcmToken() {
		// Can be null or empty before Firebase has issued a token; sendRegistrationToServer checks
		// for this.
		return FirebaseInstanceId.getInstance().getToken();
	}

	public void subscribeGlobalTopics() {
		GcmPubSub pubSub = GcmPubSub.getInstance(UtterApp.appContext);
		try {
			for (String topic : serverConfigTopics) {
				// Topic names are prefixed with "/topics/", so for example
				// TOPIC_UPDATE_SERVER_CONFIG is subscribed as "/topics/TOPIC_UPDATE_SERVER_CONFIG"
				// if that is its enum name.
				pubSub.subscribe(getFcmToken(), topicPrefix + topic, null);
			}
			Logger.log(Log.DEBUG, TAG, "Subscribed to Sling Global topics");
		} catch (IOException e) {
			Logger.log(Log.ERROR, TAG, "Subscription to Sling Global topics failed : " + e.getMessage());
		}
	}

	public void subscribeOpenTopics() {
		GcmPubSub pubSub = GcmPubSub.getInstance(UtterApp.appContext);
		try {
			for (String topic : openTopics) {
				pubSub.subscribe(getFcmToken(), topicPrefix + topic, null);
			}
			Logger.log(Log.DEBUG, TAG, "Subscribed to Sling Open topics");
		} catch (IOException e) {
			Logger.log(Log.ERROR, TAG, "Subscription to Sling OPEN topics failed : " + e.getMessage());
		}
	}

	public void unsubscribeOpenTopics() {
		GcmPubSub pubSub = GcmPubSub.getInstance(UtterApp.appContext);
		try {
			for (String topic : openTopics) {
				pubSub.unsubscribe(getFcmToken(), topicPrefix + topic);
			}
			Logger.log(Log.DEBUG, TAG, "Unsubscribed from Sling Open topics");
		} catch (IOException e) {
			Logger.log(Log.ERROR, TAG, "Unsubscription to Sling OPEN topics failed : " + e.getMessage());
		}
	}

	public void subscribeClosedTopics() {
		GcmPubSub pubSub = GcmPubSub.getInstance(UtterApp.appContext);
		try {
			for (String topic : closedTopics) {
				pubSub.subscribe(getFcmToken(), topicPrefix + topic, null);
			}
			Logger.log(Log.DEBUG, TAG, "Subscribed to Sling Closed topics");
		} catch (Exception e) {
			Logger.log(Log.ERROR, TAG, "Subscription to Sling Closed topics failed : " + e.getMessage());
		}

	}

	public void unsubscribeClosedTopics() {
		GcmPubSub pubSub = GcmPubSub.getInstance(UtterApp.appContext);
		try {
			for (String topic : closedTopics) {
				pubSub.unsubscribe(getFcmToken(), topicPrefix + topic);
			}
			Logger.log(Log.DEBUG, TAG, "Unsubscribed from Sling Closed topics");
		} catch (IOException e) {
			Logger.log(Log.ERROR, TAG, "Unsubscription to Sling Closed topics failed : " + e.getMessage());
		}

	}

	/**
	 * Login state decides the direction: logged in means closed topics on and open topics off, and
	 * logged out means the reverse.
	 */
	public void updateTopicSubscriptions() {
		getInstance().subscribeGlobalTopics();

		if (Preferences.getInstance().getBoolean("USER_LOGGED_IN",false)) {
			subscribeClosedTopics();
			unsubscribeOpenTopics();
		} else {
			unsubscribeClosedTopics();
			subscribeOpenTopics();
		}
	}

	// --------------- private classes -------------------------
	class ProfilePictureDownloadListener implements TransferListener {

		/**
		 * Set to null on failure, cancel, error, or after a successful completion that finds its
		 * record.
		 */
		private UtterUser user;

		public ProfilePictureDownloadListener(UtterUser user) {
			this.user = user;
		}

		private void cleanupTransfer(int id) {
			// Detaches listeners from the finished transfer so this listener receives no more
			// callbacks for that id.
			TransferObserver observer = S3Utils.getTransferUtility(UtterApp.appContext, false).getTransferById(id);

			if (observer != null) {
				observer.cleanTransferListener();
			}
		}

		@Override
		public void onStateChanged(int id, TransferState state) {
			switch (state) {
				case WAITING:
					break;
				case WAITING_FOR_NETWORK:
					break;
				case IN_PROGRESS:
					break;
				case PENDING_PAUSE:
					break;
				case PAUSED:
					break;
				case PENDING_CANCEL:
					break;
				case PENDING_NETWORK_DISCONNECT:
					break;
				case FAILED:
					// Drops the user reference and detaches from the transfer; the temp file is
					// not removed on this path.
					user = null;
					cleanupTransfer(id);
					Logger.log(Log.INFO, TAG, "S3ProfilePictureDownloadListener: Profile Picture Download Failed.");
					break;
				case COMPLETED:

					Logger.log(Log.INFO, "S3ProfilePictureDownloadListener: Profile Picture Downloaded. username = " + user.getId());

					//Rename profile file to new name
					try {
						// Moves the temp download into place by copying its bytes to the profile
						// directory and then deleting the temp file.
						byte[] data = FileHelper.readBytes(AppStorage.getTempDirWithPrefix(user.getId()));
						FileHelper.writeBytes(AppStorage.getProfileDirOf(user.getId()) + File.separator + user.getId(), data, false);
						FileHelper.deleteFile(AppStorage.getTempDirWithPrefix(user.getId()));
					} catch (IOException e) {
						Logger.log(Log.ERROR, TAG, "Error in renaming the temp profile pic file : " + e.getMessage());
					}

					// The profile is marked fetched even if the copy above failed with an
					// IOException.
					user.setIsProfileFetched(true);

					S3FileTransferHelper helper = S3FileTransferHelper.getInstance();
					Record record = (Record) helper.getUploadListeners().get(id);
					// The UI event is sent only when the record saved at download start is found;
					// without it the user reference and the transfer listener stay attached.
					if (record != null) {
						String userName = record.getLabel();
						helper.getUploadListeners().remove(id);
						user = null;
						cleanupTransfer(id);
						ChatEventDispatcher.dispatchEvent(8, 103, userName);
					}
					break;
				case CANCELED:
					user = null;
					cleanupTransfer(id);
					Logger.log(Log.INFO, TAG, "S3ProfilePictureDownloadListener: Profile Picture Download Cancelled.");
					break;

				default:
					break;
			}
		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

		}

		@Override
		public void onError(int id, Exception ex) {
			// Error handling matches FAILED: drop the user and detach from the transfer.
			user = null;
			cleanupTransfer(id);
			Logger.log(Log.DEBUG, TAG, "S3ProfilePictureDownloadListener:onError");
		}
	}
}

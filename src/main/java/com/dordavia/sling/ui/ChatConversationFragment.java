/*
 * Shows one session's chat messages in a ListView backed by a database cursor, and reacts to bus
 * events and to item actions from the bubbles and input controls. Bus events registered in
 * onCreateView, plus audio events while a clip plays, arrive in eventNotify, which reloads the
 * cursor, updates the session timer, opens media previews or drives audio playback. onItemAction
 * handles scrolling, the typing indicator and the drawer. Tutors in an active session get a
 * keyboard and mic drawer whose buttons send commands, while students get a timed prompt to extend
 * the session. Fields such as timerText, playingAudioBubble and the saved scroll positions carry
 * state between these paths, and views are touched through runOnUiThread or view posts.
 */
package com.dordavia.sling.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.core.framework.events.EventListener;
import com.core.framework.events.EventBus;
import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.database.ChatConversationManager;
import com.dordavia.sling.database.SessionStore;
import com.dordavia.sling.media.MediaPlayerComponent;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.model.Session;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.ui.utils.ChatActionFactory;
import com.dordavia.sling.ui.utils.GestureListener;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * The ChatConversationFragment will show a list of messages for a tutoring
 * session between a tutor and a student.
 * 
 */
public class ChatConversationFragment extends DialogHostFragment implements
		View.OnClickListener, View.OnTouchListener, EventListener, ItemActionListener {
	
	private ListView chatList = null;
	private TextView sessionTimerView = null;
	private static float swipeDistance = 10f;
	private LinearLayout tutorMenuBar;
	private LinearLayout animationDrawer = null;
	private LinearLayout studentMenuBar;
	private TextView sessionExtensionText;
	private ChatConversationAdapter chatAdapter = null;
	/**
	 * The bubble whose clip the media player is handling; null when nothing is playing, which
	 * turns pauseAudio, stopAudio and pauseAudioBubble into no-ops.
	 */
	private AudioBubble2 playingAudioBubble = null;	
	private Cursor conversationCursor = null;
	private GestureDetector gestureDetector;
	public boolean menuDrawerOpen = false;
	private Activity activity = null;
	/**
	 * Shared text: updateTimer and the extension countdown's onTick both write it, and
	 * refreshSessionViews' delayed runnable shows whatever value it holds when it runs.
	 */
	private String timerText;
	private long sessionId;
	private boolean sessionActive;
	/**
	 * Compared by exact string equality with DateUtils.formatDuration output, so an alert fires
	 * only on an update whose formatted text matches one of these marks.
	 */
	private String threeMinuteMark = "03:00";
	private String twoMinuteMark = "02:00";
	private String oneMinuteMark = "01:00";
	/**
	 * Kept per fragment instance, unlike the three-minute prompt flag, which is stored in
	 * Preferences.
	 */
	private boolean twoMinuteAlertShown;
	private Handler audioProgressHandler;
	
	/**
	 * Holds the last of events 3 or 4 seen by onItemAction, so a repeat of the same event skips
	 * the scroll check; -1 means neither has arrived yet.
	 */
	private int lastEventType = -1;
	
	private Timer typingTimer = null;
	private TypingIndicatorTask typingAnimationTask = null;
	/**
	 * The first dot step comes 500 ms after the timer starts and then every 500 ms, so the dots
	 * advance twice a second.
	 */
	private final long typingDelay = 500;
	private final long typingInterval = 500;
	
	/**
	 * -1 never equals a last row index, since those checks also need the index to be 0 or more, so
	 * no automatic scroll happens until events 8 or 9 record a real position.
	 */
	private int savedBottomPosition = -1;
	private int savedVisiblePosition = -1;
	private boolean typingVisible = false;

	private GestureListener gestureListener;
	private Animation slideOutAnimation;
	private Animation slideInAnimation;
	/**
	 * 60 * 1000 = 60000 ms. It must stay declared above sessionExtensionCountdown, because field
	 * initializers run in textual order and the countdown reads this value when it is constructed.
	 */
	private int extensionCountdownMillis = 60 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must carry these keys; Bundle returns 0 and false for missing ones. The
		// cast to ScrChatConversation below works because onAttach has already stored the
		// activity, and it requires that host type.
		sessionId = getArguments().getLong("session_id");
		sessionActive = getArguments().getBoolean("isActive");
		((ScrChatConversation) activity).setConversationFragment(this);
	}

	private void registerEvents() {

		// Paired with unregisterEvents in onDestroyView, so each created view registers once and
		// stops receiving these events when it is torn down.
		EventBus.getInstance().getEvent(1)
				.register(this, 1000);
		
		EventBus.getInstance().getEvent(6)
				.register(this, 1000);
		
		EventBus.getInstance().getEvent(8)
				.register(this, 1000);
	}

	private void unregisterEvents() {
		EventBus.getInstance().getEvent(1)
				.unregister(this);

		EventBus.getInstance().getEvent(6)
		.unregister(this);

		EventBus.getInstance().getEvent(8)
				.unregister(this);
	}
	
	private void registerAudioEvents() {
		// The audio event is registered only while a clip is in play: playAudio registers it, and
		// pauseAudio, stopAudio and onMediaFinished unregister it.
		EventBus.getInstance().getEvent(2)
				.register(this, 1000);
	}

	private void unregisterAudioEvents() {
		EventBus.getInstance().getEvent(2)
				.unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping the typing timer here keeps its background thread from firing after the view is
		// gone.
		unregisterEvents();
		stopTypingTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter closes each replaced cursor in reloadAdapter; the last one is closed here.
		if (conversationCursor != null) {
			conversationCursor.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is stopped, not paused, when the fragment leaves the foreground.
		pauseAudioBubble();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the handlers below; onDetach clears it, and refreshConversationList checks for
		// null so it skips reloads after detach.
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	private void pauseAudioBubble() {
		if (playingAudioBubble != null) {
			stopAudio();
			// stopAudio only changes playback state and clears playingAudioBubble, so the rows are
			// rebound here to pick up the change.
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.frg_chat_conversation, null);
		chatList = (ListView) root.findViewById(R.id.lvChatConversation);
		sessionTimerView = (TextView) root.findViewById(R.id.tvSessionTimer);
		tutorMenuBar = (LinearLayout)root.findViewById(R.id.llMenuBarDrawerTutor);
		studentMenuBar = (LinearLayout) root.findViewById(R.id.llMenuBarDrawerStudent);
		animationDrawer = (LinearLayout) root.findViewById(R.id.llAnimationDrawer);
		
		// Start at the bottom of the list if the session is active
		if(sessionActive){
			// The posted runnable reads chatAdapter when it runs, which is after this method
			// returns, by which time refreshSessionViews below has created the adapter.
			scrollToBottom(true);
		}
		
		// Swipe gestures are only for non-default user types; gestureDetector is set only here,
		// and onTouch, which uses it, is installed only here or in onItemAction event 4 under the
		// same check.
		if (!UtterApp.isDefaultUserType) {
			gestureListener = new GestureListener(this);
			gestureDetector = new GestureDetector(activity, gestureListener);
			chatList.setOnTouchListener(this);
		}

		refreshSessionViews();
		// Registering after refreshSessionViews means a refresh event cannot reach reloadAdapter
		// before chatAdapter exists.
		registerEvents();

		return root;
	}

	/**
	 * Updates the views to match whether the session is active or not.
	 */
	public void refreshSessionViews() {
		if (!sessionActive) {

			sessionTimerView.setVisibility(View.GONE);
		} else {
			// Show the session timer after a short delay
			Handler h= new Handler();
			// After 800 ms this shows whatever timerText holds at that moment, which is the latest
			// value written by updateTimer or the extension countdown.
			h.postDelayed(new Runnable() {

				public void run() {
					sessionTimerView.setText(timerText);
					sessionTimerView.setVisibility(View.VISIBLE);
				}
			}, 800);
		}

		// A tutor in an active session gets the tutor drawer, open, with keyboard and mic
		// selection taken from ChatController. Every other case hides that bar, wires the student
		// extension buttons and loads the slide animations that animateMenuDrawer relies on.
		if (sessionActive && !UtterApp.isDefaultUserType) {

			menuDrawerOpen = true;
			tutorMenuBar.setVisibility(View.VISIBLE);
			ImageView keyboard = (ImageView) tutorMenuBar.findViewById(R.id.ivMenuKeyboard);
			// setupMenuButton marks the button selected, then the next line replaces that with the
			// controller's state; onClick later picks its command code from this selected state.
			setupMenuButton(keyboard);
			keyboard.setSelected(ChatController.getInstance().getKeyboardEnabled());

			ImageView mic = (ImageView) tutorMenuBar.findViewById(R.id.ivMenuMic);
			setupMenuButton(mic);
			mic.setSelected(ChatController.getInstance().getMicEnabled());
		}else {
			menuDrawerOpen = false;
			tutorMenuBar.setVisibility(View.GONE);
			studentMenuBar.findViewById(R.id.btnNO).setOnClickListener(this);
			studentMenuBar.findViewById(R.id.btnYes).setOnClickListener(this);
			sessionExtensionText = (TextView) studentMenuBar.findViewById(R.id.tvSessionExtensionTimer);
			slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
			slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
			
		}

		// Each call replaces conversationCursor and builds a new adapter on it.
		loadConversation();
		setupAdapter();
	}

	private void setupMenuButton(ImageView button) {

		button.setOnClickListener(this);
		button.setSelected(true);
	}

	public void loadConversation() {
		// Only fetches the cursor for sessionId; callers must pass it to an adapter, either
		// through setupAdapter or through reloadAdapter.
		conversationCursor = SessionStore.getInstance()
				.getChatCursor(sessionId);
	}

	public void setupAdapter() {
		chatAdapter = new ChatConversationAdapter(activity, conversationCursor,
				0);
		chatList.setAdapter(chatAdapter);
	}

	/**
	 * Maps message types 1 to 6 to their bubble binders, using the same numbering that newView
	 * uses for layouts, so the binder matches the view holder; any other type returns null.
	 */
	public ChatBubble createBubble(ChatConversation conversation) {

		ChatBubble bubble = null;

		switch (conversation.getType()) {
		case 1:
			bubble = new ChatTextBubbleBinder(conversation);
			break;

		case 2:
			bubble = new AudioBubble2(conversation);
			break;

		case 3:
			bubble = new ImageBubbleChatItem(conversation);
			break;

		case 4:
			bubble = new ChatVideoBubbleBinder(conversation);
			break;

		case 5:
			bubble = new ChatConversationItem(conversation);
			break;

		case 6:
			bubble = new FeedbackBubble(conversation);
			break;

		}
		return bubble;
	}

	@Override
	public int eventNotify(int type, Object param) {

		switch (type) {

		case 1:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): REFRESH_LIST");
			
			refreshConversationList();
			break;


		case 22:
			// param must be a Long holding the remaining session time in milliseconds.
			updateTimer(param);
			break;
			
		case 6:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): VIDEO_BUBBLE_PLAY");
			
			openMediaPreview(param, true);
			break;
			
		case 7:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): IMAGE_BUBBLE_VIEW");
			openMediaPreview(param, false);
			break;
		
		case 69:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): MEDIA_DOWNLOAD_CONNECTIVITY_FAILURE");
			
			// Tell the user that there is no internet connection
			showDialog(getString(R.string.msg_not_connected_to_internet));
			return 3;
			
		case 68:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): MEDIA_UPLOAD_CONNECTIVITY_FAILURE");
			
			// Tell the user that there is no internet connection
			showDialog(getString(R.string.msg_not_connected_to_internet));
			return 3;
			
		case 2:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): AUDIO_BUBBLE_PLAY_PAUSE");
			onAudioBubblePlayPause(param);
			break;
		case 5:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): MEDIA_PLAY_STARTED");
			// Starts the one-second progress loop; startAudioProgress2 ignores the call if a loop
			// is already running.
			startAudioProgress2();
			break;
		case 3:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): MEDIA_COMPLETE");
			onMediaFinished();
			break;

		case 4:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): MEDIA_ERROR");
			onMediaFinished();
			break;
			
		case 25:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): REFRESH_SCROLL_CHATS");
			reloadAndScroll();
			return 3;
			
		case 26:
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: eventNotify(): REFRESH_CHATS");
			refreshConversationList();
			return 3;
			
		case 82:
			return 3;
			
		case 83:
			// The toast is shown from the UI thread through runOnUiThread.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UiUtils.showToast(R.string.err_session_extend,
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			});
			return 3;
	
		default:
			return 3;
		}

		return 2;
	}

	/**
	 * Update the session timer with the given time value.
	 * @param remainingTimeMs - time left in the session that needs to be displayed
	 */
	private void updateTimer(final Object remainingTimeMs) {
		
		// The whole update runs on the UI thread because it touches views and plays alerts; the
		// Long is unboxed inside the runnable.
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				long remainingTimeMillis = (Long)remainingTimeMs;
				timerText = DateUtils.formatDuration(remainingTimeMillis);

				/*
				 * Only for student type users, offer to extend the session
				 * at the three minute mark
				 */
				if (UtterApp.isDefaultUserType
						&& !Preferences
								.getInstance()
								.getBoolean(
										"SESSION_EXTENDED_PROMPT_SHOWN",
										false)
						&& timerText.equals(threeMinuteMark)) {

					UiUtils.playSoundAndVibrate(getActivity(),
							R.raw.timer_alert_tone);

					Preferences.getInstance().putBoolean(
							"SESSION_EXTENDED_PROMPT_SHOWN", true);
					
					// The countdown runs for 60 s and ticks each second into sessionExtensionText;
					// onFinish hides the bar if no answer comes, and btnYes and btnNO cancel it.
					sessionExtensionCountdown.start();
					// open the drawer asking for session extension
					studentMenuBar.setVisibility(View.VISIBLE);
					animateMenuDrawer(true);
				} else if (!twoMinuteAlertShown && timerText.equals(twoMinuteMark)) {
					/*
					 * Play sound to alert the user that there are only 2 minutes
					 * left for this session to expire
					 */
					UiUtils.playSoundAndVibrate(getActivity(),
							R.raw.timer_alert_tone);
					UiUtils.showToast(
							getString(R.string.chat_two_min_alert),
							Toast.LENGTH_SHORT, Gravity.CENTER);

					twoMinuteAlertShown = true;

					// send a message that the session will expire in 2 minutes
					if (!UtterApp.isDefaultUserType) {
						Session session = SessionStore.getInstance().getSession(
								sessionId);
						final String message = ChatActionFactory.getFromId(session);
						ChatActionFactory
								.getInstance()
								.sendCommand(sessionId,
										29, message, message);
					}

				} else if (timerText.equals(oneMinuteMark)) {
					/*
					 * Play sound to alert the user that there is only 1 minute
					 * left for this session to expire
					 */
					UiUtils.playSoundAndVibrate(getActivity(),
							R.raw.timer_alert_tone);
					UiUtils.showToast(
							getString(R.string.chat_one_min_alert),
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
				
				// The timer view is updated on every call, whichever alert branch ran.
				sessionTimerView.setText(timerText);
				
			}
		});
	}

	private void openMediaPreview(Object param, boolean isVideo) {
		// param must be a ChatConversation; both video and image previews also carry the caption
		// and the formatted time.
		ChatConversation conversation = (ChatConversation) param;
		Intent i = new Intent(activity, ScrMediaPreview.class);
		// A video is streamed from its place in the media store; an image is shown from its file.
		if (isVideo) {
			i.putExtra("EXTRA_VIDEO_PATH",
					S3FileTransferHelper.getInstance().getMediaFolder() + conversation.getMediaResourcePath());
			i.putExtra("EXTRA_IS_VIDEO", true);
		} else {
			i.putExtra("EXTRA_IMAGE_PATH",
					conversation.getMediaPath());
		}
		i.putExtra("EXTRA_CAPTION",
				conversation.getText());
		String timeText = DateUtils.formatDate("h:mm aa",
				conversation.getTimestamp());
		i.putExtra("EXTRA_TIME_TEXT", timeText);
		activity.startActivity(i);
	}
	
	private void showDialog(final String text) {
		
		// Posting through runOnUiThread lets eventNotify show the dialog from whatever thread
		// delivers the event.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ConfirmationDialog d = new ConfirmationDialog(activity, 0,
						text, getString(R.string.dlg_btn_ok), true, null);
				d.show();
			}
		});		
	}
	
	private void refreshConversationList() {
		// Events can arrive after onDetach has cleared activity; in that case the reload is
		// skipped.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				reloadAdapter();
			}
		});
	}

	protected void reloadAdapter() {

		loadConversation();
		// The new cursor is handed to the adapter, which closes the old one, before the list is
		// redrawn.
		chatAdapter.changeCursor(conversationCursor);
		chatAdapter.notifyDataSetChanged();
	}
	
	private void scrollToBottom(boolean animated) {
		
		// The delay gives the list time to lay out the new data before it selects the last index,
		// count - 1.
		int delay = animated ? 300 : 0;
		
		chatList.postDelayed(new Runnable() {
			public void run() {
				chatList.setSelection(chatAdapter.getCount()-1);
			}
		}, delay);
		
	}
	
	private void reloadAndScroll() {
		// The reload and the scroll run together on the UI thread, reload first, so the scroll
		// targets the new last row.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				reloadAdapter();
				scrollToBottom(true);
			}
		});
	}
	
	private void reloadOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				reloadAdapter();
			}
		});
	}

	private void onMediaFinished() {
		// Runs on media completion or error, undoing what playAudio and startAudioProgress2 set
		// up, then rebinding the rows.
		unregisterAudioEvents();
		stopAudioProgress2();
		AudioBubble2.updateGravity();
		playingAudioBubble = null;
		chatAdapter.notifyDataSetChanged();
	}

	private void onAudioBubblePlayPause(Object param) {
		
		AudioBubble2 source = (AudioBubble2) param;
		// Playing a different position stops the current clip first, so only one clip plays at a
		// time; the same position keeps the player and goes through the pause or play step below.
		if (playingAudioBubble != null) {
			if (source.position != playingAudioBubble.position) {
				// A new audio bubble is to be played,
				// stop the old one and play the new one
				stopAudio();
			}
		}
		playingAudioBubble = source;
		AudioBubble2.setPlayingPosition(playingAudioBubble.position);
		
		if (AudioBubble2.computeIsOutgoing()) {
			pauseAudio();
		} else {
			playAudio();
		}
		
		chatAdapter.notifyDataSetChanged();
	}

	public void playAudio() {
		
		if (playingAudioBubble != null) {
			// Audio events are registered before play starts, so media events from this clip reach
			// eventNotify.
			AudioBubble2.setPaused(true);
			registerAudioEvents();
			MediaPlayerComponent.getInstance().play(
					playingAudioBubble.conversation.getMediaPath());
		}
	}

	public void pauseAudio() {
		if (playingAudioBubble != null) {
			AudioBubble2.setPaused(false);
			unregisterAudioEvents();
			MediaPlayerComponent.getInstance().pause();
			// Stopping the progress loop freezes the progress text and bar at their last values
			// while paused.
			stopAudioProgress2();
		}
	}

	public void stopAudio() {
		
		if (playingAudioBubble != null) {
			AudioBubble2.updateGravity();
			unregisterAudioEvents();
			MediaPlayerComponent.getInstance().stop();
			stopAudioProgress2();
			// Clearing the bubble makes later pause and stop calls no-ops until a new bubble is
			// chosen.
			playingAudioBubble = null;
		}		
	}

	private void startAudioProgress2() {
		// The null test makes a start idempotent: a second play-started event does not start a
		// second loop.
		if (audioProgressHandler == null) {
			audioProgressHandler = new Handler(Looper.getMainLooper());
			audioProgressHandler.post(audioProgressRunnable);
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: startAudioProgress(): Audio Progress handler started");
		}
	}

	private void stopAudioProgress2() {
		if (audioProgressHandler != null) {
			Logger.log(Log.DEBUG,
					"ChatConversationFragment: stopAudioProgress(): Audio Progress handler stopped");

			audioProgressHandler.removeCallbacks(audioProgressRunnable);
			// Nulling the handler also stops a tick that is already running, since run() reposts
			// only while the handler is non-null.
			audioProgressHandler = null;
		}
	}
		
	private Runnable audioProgressRunnable = new Runnable() {

		@Override
		public void run() {
			
			if (MediaPlayerComponent.getInstance().isPlaying()) {
				updateProgressText();
				updateProgressBar();
			}
			// Rows are rebound on every tick, even when the player is not playing, so they show
			// the values just set on AudioBubble2.
			chatAdapter.notifyDataSetChanged();
			if (audioProgressHandler != null) {
				audioProgressHandler.postDelayed(audioProgressRunnable, 1000);
			}
		}

		private void updateProgressText() {
			String progressText = DateUtils.formatDuration(
					MediaPlayerComponent.getInstance().getCurrentPosition());
			AudioBubble2.setProgressText(progressText);
		}

		private void updateProgressBar() {
			int duration = MediaPlayerComponent.getInstance().getDuration();
			int position = MediaPlayerComponent.getInstance()
					.getCurrentPosition();
			int progress = 0;
			if (duration > 0) {
				// Example: a position of 45000 ms with a duration of 90000 ms gives 4500000 /
				// 90000 = 50. A duration of 0 or less leaves progress at 0 and avoids the
				// division.
				progress = (position * 100) / duration;
			}
			AudioBubble2.setProgress(progress);
		}
	};
	
	private void toggleMenuDrawer() {
		// Only a tutor in an active session has this drawer. Closing moves animationDrawer up by
		// the tutor bar's height (a 120 px bar goes to y = -120) over 50 ms, and opening returns
		// it to y = 0.
		if (sessionActive && !UtterApp.isDefaultUserType) {

			if (menuDrawerOpen) {
				// Close the drawer menu
				int height = tutorMenuBar.getHeight();
				animationDrawer.animate().y(-height).setDuration(50);
			} else {
				// Open the drawer menu
				animationDrawer.animate().y(0).setDuration(50);
			}
			menuDrawerOpen = !menuDrawerOpen;
		}
	}

	private void animateMenuDrawer(boolean in) {
		// The slide animations are loaded only in refreshSessionViews' non-tutor branch, which is
		// the branch students take.
		if( sessionActive ){
			if (!in) {
				animationDrawer.startAnimation(slideOutAnimation);
			} else {
				animationDrawer.startAnimation(slideInAnimation);
			}
		}
		
	}
	
	@Override
	public void onItemAction(int evtType, Object params) {

		// The codes are small action numbers from the bubbles, mixed with view ids sent by the
		// input controls.
		switch (evtType) {
		case 1:
			// params must be an Integer list position.
			chatList.setSelection((Integer) params);
			break;

		case 2:
			notifyAdapterChanged();
			break;

		// The event codes used here are the protocol of the onItemAction senders. Events 8 and
		// 9 save scroll positions that events 3 and 4 later compare against.
		case 3:
			// Enable the menu drawer again
			if (!menuDrawerOpen) {
				toggleMenuDrawer();
			}
			if (!UtterApp.isDefaultUserType) {
				chatList.setOnTouchListener(null);
			}
			// Scroll to bottom only if chat list was at bottom
			if (lastEventType!=evtType){
				int bottomPosition = chatList.getAdapter().getCount()-1;
				if(bottomPosition >= 0 && savedBottomPosition == bottomPosition){
					scrollToLast();
				}
			}
			
			// This position is saved for event 4 to compare against later.
			savedVisiblePosition = chatList.getLastVisiblePosition();
			lastEventType = evtType;
			break;

		case 4:
			if(((ScrChatConversation) getActivity()).keepSelection){
				int pos = (Integer) params;
				// Selects one row above pos so that row is not flush with the top; pos 0 is kept
				// because 0 - 1 is not a valid index. For example, pos 5 selects 4.
				chatList.setSelection(pos == 0 ? pos : pos-1);
			}else{
				int visiblePosition = chatList.getAdapter().getCount()-1;
					if(lastEventType!=4 && visiblePosition >= 0 && savedVisiblePosition == visiblePosition){
						// The 20 ms delay lets the list settle before the smooth scroll starts.
						chatList.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								scrollToLast();
							}
						}, 20);
						
					}
			}
			if (!UtterApp.isDefaultUserType) {
				// Restores the touch listener that event 3 removed.
				chatList.setOnTouchListener(this);
			}
			
			lastEventType = evtType;
			break;
			
		case 5:
			notifyAdapterChanged();
			break;
		
		case 6:
			
		// Events 6 and 10 share this path. The 20 ms post lets the indicator appear before the
		// bottom check, which measures the list when the runnable runs.
		case 10:
			showTypingIndicator();
			// Post a delayed runnable to let the typing indicator message show
			chatList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					int bottomPosition = chatList.getAdapter().getCount()-1;
					int visiblePosition = chatList.getLastVisiblePosition();
					// typingVisible is set before the rebind, so setItemMargins adds room for the
					// indicator below the last row.
					typingVisible = true;
					chatAdapter.notifyDataSetChanged();
					
					// Scroll the list to the bottom if it was already there
					if(bottomPosition >= 0 && visiblePosition == bottomPosition){
						scrollToLast();
					}
				}
			}, 20);
			break;
			
		case 7:
			
		// Events 7 and 11 share this path; the rebind drops the extra bottom margin, and the list
		// then scrolls only if it was showing the last row.
		case 11:
			hideTypingIndicator();
			if(typingVisible){
				typingVisible = false;
			}
			// Notify the chat list so that layout margin can be removed!
			chatAdapter.notifyDataSetChanged();
			
			int bottomPosition = chatList.getAdapter().getCount()-1;
			int visiblePosition = chatList.getLastVisiblePosition();
			if(bottomPosition >= 0 && visiblePosition == bottomPosition){
				scrollToLast();
			}
			break;

		case 8:
			// Events 8 and 9 only record positions; events 3 and 4 act on them.
			savedBottomPosition = chatList.getLastVisiblePosition();
			break;
			
		case 9:
			savedVisiblePosition = chatList.getLastVisiblePosition();
			break;
			
		case R.id.ivAudioSpeaker:
			// View ids from the input controls: the speaker stops any playing audio, while camera,
			// send and feedback reload the list and scroll to the bottom.
			pauseAudioBubble();
			break;

		case R.id.ivCamera:
		case R.id.ivSend:	
		case R.id.ivSendFeedback:
			reloadAndScroll();
			break;
			
		case R.id.ivMic:
			
			// params must be an Integer: 1 stops any playing bubble, 2 reloads and scrolls, and
			// any other value does nothing.
			int buttonState = (Integer) params;
			if (buttonState == 1) {
				pauseAudioBubble();
			} else if (buttonState == 2) {
				reloadAndScroll();
			}
			break;
			
		case R.id.ivSendCorrection:
			reloadOnUiThread();
			break;
		}
	}

	private void notifyAdapterChanged() {
		chatAdapter.notifyDataSetChanged();
	}

	public void updateDrawerState(int actionCode) {
		// 1 closes the drawer and 2 opens it; each toggles only when the state differs, and
		// toggleMenuDrawer itself does nothing outside an active tutor session.
		switch (actionCode) {
		
		case 1:
			
			if (menuDrawerOpen) {
				toggleMenuDrawer();
			}
			break;

		case 2:
			
			if (!menuDrawerOpen) {
				toggleMenuDrawer();
			}
			break;
		}
	}
		
	@Override
	public void onClick(View view) {

		int disabledActionCode = 8;
		
		switch (view.getId()) {
		
		case R.id.ivMenuKeyboard:
			
			// The code is chosen from the selected state before the flip below, 7 if selected and
			// 6 if not, so the next press sends the other code; the command carries the session's
			// from-id and to-id.
			int keyboardActionCode = view.isSelected() 
					? 7 
							: 6;
			
			Session session = SessionStore.getInstance().getSession(sessionId);
			final String messageAlt = ChatActionFactory
					.getFromId(session);	
			
			final String message = ChatActionFactory
					.getToId(session);
			
			ChatActionFactory.getInstance().sendCommand(sessionId, keyboardActionCode,
					messageAlt, message);
			
			Logger.logWithTag(Log.INFO,
					"FrgChatConversation",
					"onClick(): Sent command: ACTION_KEYBOARD_ENABLED/DISABLED");

			view.setSelected(view.isSelected()? false : true);	
			reloadAndScroll();
			break;

		case R.id.ivMenuMic:
			
			// Same pattern as the keyboard: 9 while selected, 8 otherwise, then the selection
			// flips.
			int micActionCode = view.isSelected() ? 9
					: disabledActionCode;
			session = SessionStore.getInstance().getSession(sessionId);
			final String messageAlt1 = ChatActionFactory.getFromId(session);	
			
			final String message1 = ChatActionFactory.getToId(session);
			
			ChatActionFactory.getInstance().sendCommand(sessionId, micActionCode,
					messageAlt1, message1);
			
			Logger.logWithTag(Log.INFO,
					"FrgChatConversation",
					"onClick(): Sent command: ACTION_MIC_ENABLED/DISABLED");

			view.setSelected(view.isSelected()? false : true);	
			reloadAndScroll();
			break;
			
		case R.id.btnNO:
			// Cancelling the countdown stops onFinish from hiding the bar as well; the rejection
			// message stays for 3500 ms before the bar slides out.
			sessionExtensionCountdown.cancel();
			studentMenuBar.findViewById(R.id.lvButtons).setVisibility(View.GONE);
			studentMenuBar.findViewById(R.id.tvSessionExtensionTimer).setVisibility(View.GONE);
			TextView extendMessage = (TextView) studentMenuBar.findViewById(R.id.tvExtendMessage);
			extendMessage.setText(R.string.msg_session_extend_rejected);
			studentMenuBar.findViewById(R.id.tvNewSessionWarning).setVisibility(View.GONE);
			Logger.logWithTag(Log.INFO, "FrgChatConversation",
					"Student denied to extend the session");
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					studentMenuBar.setVisibility(View.GONE);
					animateMenuDrawer(false);
					
				}
			}, 3500);
			
			break;
		case R.id.btnYes:
			sessionExtensionCountdown.cancel();
			studentMenuBar.findViewById(R.id.lvButtons).setVisibility(View.GONE);
			studentMenuBar.findViewById(R.id.tvSessionExtensionTimer).setVisibility(View.GONE);
			extendMessage = (TextView) studentMenuBar.findViewById(R.id.tvExtendMessage);
			extendMessage.setText(R.string.msg_session_extend_accepted);
			studentMenuBar.findViewById(R.id.tvNewSessionWarning).setVisibility(View.GONE);
			// The session is extended by ChatController's session length; the log converts it to
			// minutes, for example 1800000 / 60000 = 30.
			AppConfig.getInstance().extendSession(sessionId, ChatController.getInstance().getSessionLengthMs());
			Logger.logWithTag(Log.INFO, "FrgChatConversation",
					"Student extended the session by : "
							+ (int) (ChatController.getInstance().getSessionLengthMs() / 60000L)
							+ " minutes");
			Handler h1 = new Handler();
			h1.postDelayed(new Runnable() {

				@Override
				public void run() {
					studentMenuBar.setVisibility(View.GONE);
					animateMenuDrawer(false);
					
				}
			}, 3500);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		
		// gestureDetector is set only for non-default user types, and this listener is installed
		// only under that same condition.
		return gestureDetector.onTouchEvent(evt);
	}
	
	/**
	 * Runs on the Timer's background thread and moves each step to the UI thread; the getActivity
	 * and getView checks cover ticks that arrive after detach or after the view is destroyed.
	 */
	private class TypingIndicatorTask extends TimerTask {
		@Override
		public void run() {

			Activity activity = getActivity();

			if (activity != null) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						View parent = getView();
						if (parent != null) {

							ImageView dot1 = (ImageView) parent
									.findViewById(R.id.ivDot1);
							ImageView dot2 = (ImageView) parent
									.findViewById(R.id.ivDot2);
							ImageView dot3 = (ImageView) parent
									.findViewById(R.id.ivDot3);
							// The dots cycle: dot1 lit goes to dot2, dot2 lit goes to dot3, and
							// anything else, including dot3 lit or all dots off as
							// hideTypingIndicator leaves them, goes back to dot1.
							if (dot1.isEnabled()) {
								dot1.setEnabled(false);
								dot2.setEnabled(true);
								dot3.setEnabled(false);
							} else if (dot2.isEnabled()) {
								dot1.setEnabled(false);
								dot2.setEnabled(false);
								dot3.setEnabled(true);
							} else {
								dot1.setEnabled(true);
								dot2.setEnabled(false);
								dot3.setEnabled(false);
							}
						}
					}
				});
			}
		}
	}
	
	private void showTypingIndicator() {
		// The timer starts only while the view exists, because each tick looks up the dots in it.
		if (getView() != null) {
			LinearLayout typingLayout = (LinearLayout) getView().findViewById(
					R.id.llTypingNotification);
			startTypingTimer();
			if (typingLayout != null) {
				typingLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hideTypingIndicator() {
		if (getView() != null) {
			LinearLayout typingLayout = (LinearLayout) getView().findViewById(
					R.id.llTypingNotification);
			stopTypingTimer();
			if (typingLayout != null) {
				typingLayout.setVisibility(View.GONE);
				// All dots are turned off so the next show begins its cycle at dot1.
				typingLayout.findViewById(R.id.ivDot1).setEnabled(false);
				typingLayout.findViewById(R.id.ivDot2).setEnabled(false);
				typingLayout.findViewById(R.id.ivDot3).setEnabled(false);
			}
		}
	}
	
	private void startTypingTimer() {
		// Any earlier Timer is cancelled before a new one is created, so repeated show events
		// leave only one timer running.
		stopTypingTimer();
		typingTimer = new Timer();
		typingAnimationTask = new TypingIndicatorTask();
		typingTimer.schedule(typingAnimationTask, typingDelay, typingInterval);
	}
	
	private void stopTypingTimer() {
		
		if (typingAnimationTask != null) {
			typingAnimationTask.cancel();
			typingAnimationTask = null;
		}
		
		if (typingTimer != null) {
			typingTimer.cancel();
			typingTimer = null;
		}
	}
	
	private void scrollToLast() {
		int scrollIndex = chatList.getAdapter().getCount()-1;
		// A smooth scroll is used here, while scrollToBottom jumps with setSelection.
		chatList.smoothScrollToPosition(scrollIndex);
	}
	/**
	 * newView inflates a layout and view holder by message type, and bindView builds a bubble for
	 * the same row through createBubble, binds it, then sets the row's margins.
	 */
	class ChatConversationAdapter extends CursorAdapter {
		private LayoutInflater layoutInflater = null;

		public ChatConversationAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// Must stay in step with getItemViewType, which has to return 0 to 5.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {

			Cursor cursor = (Cursor) getItem(position);

			// ListView needs the view type to lie in 0 to getViewTypeCount() - 1, so readCount
			// must return 1 to 6 for every row.
			int count = ChatConversationManager.getInstance()
					.readCount(cursor);

			return count - 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row is selectable as a list item.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ChatConversation conversation = SessionStore.getInstance()
					.readChatConversation(cursor);

			ChatBubble bubble = createBubble(conversation);
			
			// The cursor position is the list position; it is passed to the bubble and drives the
			// first-row and last-row margin rules.
			int position = cursor.getPosition();
			bubble.bind(view, context, position, sessionActive);

			setItemMargins(position, view, conversation);
		}

		private void setItemMargins(int position, View view, ChatConversation conversation) {
			
			// The tag is set in newView, so every holder created there must be a BubbleViewHolder2
			// for this cast to hold.
			BubbleViewHolder2 holder = (BubbleViewHolder2) view
					.getTag();

			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.conversationLayout
					.getLayoutParams();

			int topMargin = 0;
			int bottomMargin = 0;
			
			// Bubble spacing in between the bubbles
			int bubbleSpacing = (int) getResources().getDimension(R.dimen.chat_bubble_component_distance);
			
			// Add top margin at start
			if (position == 0 && sessionActive) {
				if(UtterApp.isDefaultUserType){
					topMargin = (int) getResources().getDimension(
							R.dimen.chat_list_student_first_item_margin_top);
				}else {
					topMargin = (int) getResources().getDimension(
							R.dimen.chat_list_tutor_first_item_margin_top);
				}
			} else if (position == 0 && !sessionActive) {
				topMargin = (int) getResources().getDimension(
						R.dimen.my_chats_list_first_item_margin_top);
			}
			
			// Leave room for the typing indicator below the last item
			if(position == getCount()-1 && sessionActive && typingVisible){
					bottomMargin = bubbleSpacing + 
							(getResources().getDrawable(R.drawable.chats_typingdot_dark).
							getIntrinsicHeight() + (int) (getActivity()
							.getResources().getDisplayMetrics().density * 24.0F));
			}else{
				bottomMargin = bubbleSpacing;
			}
			
			// Set the margins
			marginParams.setMargins(0, topMargin, 0, bottomMargin);

			// Set the layout params
			holder.conversationLayout.setLayoutParams(marginParams);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			ChatConversation conversation = SessionStore.getInstance()
					.readChatConversation(cursor);
			View view = null;
			int type = conversation.getType();

			// Set different layouts according to
			// the type of view required

			switch (type) {

			case 1:

				view = layoutInflater.inflate(R.layout.chat_bubble_text, parent, false);
				view.setTag(new ChatTextViewHolder(view));
				break;

			case 2:
				view = layoutInflater.inflate(R.layout.chat_bubble_audio, parent, false);
				view.setTag(new AudioMessageViewHolder(view));
				break;

			case 3:
				view = layoutInflater.inflate(R.layout.chat_bubble_image, parent, false);
				view.setTag(new ImageBubbleViewHolder2(view));
				break;

			case 4:
				view = layoutInflater.inflate(R.layout.chat_bubble_video, parent, false);
				view.setTag(new ChatVideoViewHolder(view));
				break;

			case 5:
				view = layoutInflater.inflate(R.layout.chat_bubble_cmd, parent, false);
				view.setTag(new CommandViewHolder(view));
				break;
				
			case 6:
				view = layoutInflater.inflate(R.layout.chat_bubble_feedback, parent, false);
				view.setTag(new FeedbackViewHolder(view));
				break;
				
			default:
				view = layoutInflater.inflate(R.layout.chat_bubble_text, parent, false);
				view.setTag(new ChatTextViewHolder(view));
				break;
				
			}

			return view;
		}
	}
	
	
	/**
	 * Created once with the fragment and reused by start and cancel; each tick writes the
	 * remaining time both to timerText and to the extension text.
	 */
	private CountDownTimer sessionExtensionCountdown = new CountDownTimer(extensionCountdownMillis, 1000) {
		
		@Override
		public void onTick(final long millisUntilFinished) {
			
			// Ticks can still arrive after the fragment detaches, so each tick checks that an
			// activity is present.
			final Activity activity = getActivity();
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timerText = DateUtils.formatDuration(millisUntilFinished);
						sessionExtensionText.setText(timerText);
					}
				});
		}
		
		@Override
		public void onFinish() {
			Logger.logWithTag(Log.DEBUG, "FrgChatConversation", "mSessionExtendedCountDownTimer : Timeout for extending the session. THE END");
			final Activity activity = getActivity();
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs only if the 60 s pass with no answer, since either button cancels
						// the countdown first.
						studentMenuBar.setVisibility(View.GONE);
						animateMenuDrawer(false);
					}
				});
		}
	};
	
}

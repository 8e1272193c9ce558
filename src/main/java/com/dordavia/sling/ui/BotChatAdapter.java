/*
 * Renders a bot chat script as a RecyclerView list: each BotChatConversation becomes one bubble
 * kind (bot or user text, image, GIF, audio, video, command or rating), and binding the newest
 * bubble moves the script forward. onBindViewHolder is the hub. It fills the holder and writes
 * score tokens and placeholders into the bubble text. It also picks the translation row and keeps
 * media download state in line with MediaDownloadManager and the files on disk. For a new last
 * bubble it either handles a special end code or entry point, or posts a delayed
 * loadNextConversation or finishTest to the host. The host context must be a
 * ScrBotChatConversation that also implements OnClickListener. The conversations list, the
 * replacements map and the two selection flags are shared by the adapter and all its inner
 * holders, whose long-press popups offer dictionary lookup, speech and translation.
 */
package com.dordavia.sling.ui;

import com.common.framework.logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.config.BotController;
import com.dordavia.sling.config.BotDownloadController;
import com.dordavia.sling.config.BotMediaController;
import com.dordavia.sling.config.BotTranslationController;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.config.TranslationController;
import com.dordavia.sling.config.UserPrefsController;
import com.dordavia.sling.database.BotScriptManager;
import com.dordavia.sling.database.MediaDownloadManager;
import com.dordavia.sling.media.MediaPlayerComponent;
import com.dordavia.sling.model.Answer;
import com.dordavia.sling.model.BotChatConversation;
import com.dordavia.sling.model.BotScriptScores;
import com.dordavia.sling.model.BubbleTranslation;
import com.dordavia.sling.model.Trend;
import com.dordavia.sling.model.UtterStorageConfiguration;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.status.ContentType;
import com.dordavia.sling.status.InteractionType;
import com.dordavia.sling.status.JobStatus;
import com.dordavia.sling.status.RegistrationStatus;
import com.dordavia.sling.ui.utils.FontLoader;
import com.dordavia.sling.ui.utils.RoundedImageView;
import com.dordavia.sling.ui.utils.TextHighlighter;
import com.dordavia.sling.ui.utils.views.Button;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.util.BotPaths;
import com.dordavia.sling.util.DateUtils;
import com.dordavia.sling.util.Preferences;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Most methods cast the context to ScrBotChatConversation, so any other host fails with
 * ClassCastException at the first bind or tap that needs it. The adapter-level onLongClick only
 * consumes the event; each text holder registers its own long-press handling.
 */
public class BotChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {

	/**
	 * Kept as the reference passed to the constructor and indexed directly by adapter position.
	 * Binding changes its items in place (text after token replacement, bubble state, media
	 * download state, audio play state), so those changes persist across rebinds.
	 */
	private ArrayList<BotChatConversation> conversations = null;
	/**
	 * Maps a bracketed token such as "<city>" to its substitute text. addReplacement fills it,
	 * applyBubblePlaceholders and resolvePlaceholders read it, and clearReplacements empties it.
	 */
	private HashMap<String, String> replacements = new HashMap<>();
	private Context context = null;
	/**
	 * Parsed once, when the adapter is built, from the stored preference string, defaulting to
	 * "15". Holders apply it in dip at construction, so a changed preference reaches only holders
	 * of a newly built adapter. A stored value that is not a number makes parseFloat throw
	 * NumberFormatException during construction.
	 */
	protected float fontSize = Float.parseFloat(Preferences.getInstance().getString("CHAT_BUBBLE_FONT_SIZE", "15"));
	/**
	 * Bound to the looper of the thread that creates the adapter. Only scheduleFile uses it, so
	 * that a pending script start can be removed later. Other delayed steps in this class create
	 * their own Handler and cannot be cancelled through this one.
	 */
	private Handler handler = new Handler();

	//Variables for handling bubble long press
	boolean dictionaryLookedUp = false;
	/**
	 * Shared by every holder together with dictionaryLookedUp above. A popup flow sets
	 * bubbleSelected once it shows the menu for a selection, and the dictionary item sets
	 * dictionaryLookedUp. Each onDismiss rebinds the bubble only when the first is true and the
	 * second false, then clears both through resetSelectionState.
	 */
	boolean bubbleSelected = false;
	/**
	 * Read once at construction and checked by playBubbleSound, so toggling the preference has no
	 * effect on an adapter that already exists.
	 */
	boolean shouldPlayChatSound = Preferences.getInstance().getBoolean("SHOULD_PLAY_CHAT_SOUND", false);

	/**
	 * The cast makes the constructor fail at once with ClassCastException when the host does not
	 * implement OnClickListener.
	 */
	private OnClickListener itemClickListener;
	/**
	 * Used only for the topic_id value that logBubbleEvent attaches to each analytics event.
	 */
	private Trend trend;
	/**
	 * The script start last posted by scheduleFile. It is kept so that a newer call can remove it
	 * from the handler before it runs, which leaves at most one start pending.
	 */
	private Runnable pendingAction;

	/**
	 * Stores the list, topic and host as given. Besides implementing OnClickListener, the host
	 * must be a ScrBotChatConversation for scores, input blocking, speech and loading the next
	 * step.
	 */
	public BotChatAdapter(Context appContext, Trend topic, ArrayList<BotChatConversation> conversations) {
		context = appContext;
		trend = topic;
		this.conversations = conversations;
		itemClickListener = (OnClickListener) context;
	}

	/**
	 * Fetched from the host on each call, not cached, so counts read during binding and inside
	 * delayed runnables reflect the host's current scores. A null result makes onBindViewHolder
	 * skip the item entirely.
	 */
	private BotScriptScores getBotScores() {
		return ((ScrBotChatConversation) context).getScores();
	}

	@Override
	public int getItemCount() {
		return conversations.size();
	}

	/**
	 * Maps the ordinal of the bubble's response type to a layout code, which onCreateViewHolder
	 * turns into a holder class. Because ordinals are used, reordering the InteractionType
	 * constants changes which holder a bubble gets. onBindViewHolder casts holders by response
	 * type, so this table and those casts must stay in step or binding throws ClassCastException.
	 */
	@Override
	public int getItemViewType(int position) {
		// Ordinals without a case (1, 4 and anything above 8) keep this default and get the bot
		// text layout.
		int viewType = 7;

		BotChatConversation conversation = conversations.get(position);

		//View type is chosen by the ordinal of the response type
		switch (conversation.getResponseType().ordinal()) {
			// Ordinal 0 is the only one split by sender: bot bubbles get 7 (bot text layout) and
			// user bubbles get 1 (user text layout).
			case 0:
				viewType = conversation.isOfBot() ? 7 : 1;
				break;
			// Traced through onCreateViewHolder: ordinal 2 yields 3 and an ImageViewHolder,
			// ordinal 3 yields 2 and an AudioViewHolder, and ordinal 5 keeps 5 for a
			// CommandViewHolder.
			case 2:
				viewType = 3;
				break;
			case 3:
				viewType = 2;
				break;
			case 5:
				viewType = 5;
				break;
			// Ordinal 6 yields 8 and a RatingViewHolder, ordinal 7 yields 9 and a GifViewHolder,
			// and ordinal 8 yields 4 and a VideoViewHolder. The codes carry no meaning beyond this
			// pairing with onCreateViewHolder.
			case 6:
				viewType = 8;
				break;
			case 7:
				viewType = 9;
				break;
			case 8:
				viewType = 4;
				break;
			default:
				break;
		}

		return viewType;
	}

	/**
	 * Creates the view holder for the given view type.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Each layout is inflated against the parent without attaching it, because RecyclerView
		// adds the item view itself. The holder constructor then finds its child views and applies
		// fontSize, fonts and listeners once per holder, not per bind.
		RecyclerView.ViewHolder viewHolder = null;

		View view;

		switch (viewType) {
			case 1:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_bubble, viewGroup, false);
				viewHolder = new UserMessageViewHolder(view);
				break;

			case 2:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bot_chat_bubble_audio, viewGroup, false);
				viewHolder = new AudioViewHolder(view);
				break;

			case 3:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_bubble_image, viewGroup, false);
				viewHolder = new ImageViewHolder(view);
				break;

			case 4:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bot_chat_bubble_video, viewGroup, false);
				viewHolder = new VideoViewHolder(view);
				break;

			case 5:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_bubble_cmd, viewGroup, false);
				viewHolder = new CommandViewHolder(view);
				break;

			case 8:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_bubble_rating, viewGroup, false);
				viewHolder = new RatingViewHolder(view);
				break;

			case 9:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_gif_bubble, viewGroup, false);
				viewHolder = new GifViewHolder(view);
				break;

			// Code 7 and any unknown code share the bot text layout, so the default of
			// getItemViewType and this default lead to the same BotMessageViewHolder.
			case 7:
			default:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bot_bubble, viewGroup, false);
				viewHolder = new BotMessageViewHolder(view);
				break;
		}

		return viewHolder;
	}

	/**
	 * Plays a sound only for a user bubble that is still new, and only when the preference is on.
	 * For a ScoreText answer, score 3 plays the right-answer sound and score 0 the wrong-answer
	 * sound; any other answer type plays the neutral sound. Callers invoke it only for the last
	 * item.
	 */
	private void playBubbleSound(BotChatConversation conversation) {
		if (!conversation.isOfBot() && shouldPlayChatSound) {
			if (conversation.isNewBubble()) {
				if (conversation.getAnswerType() == ContentType.ScoreText) {
					if (conversation.getScore() > 0) {
						UiUtils.playShortSound(UtterApp.appContext, R.raw.right_bubble);
					} else {
						UiUtils.playShortSound(UtterApp.appContext, R.raw.wrong_bubble);
					}
				} else {
					UiUtils.playShortSound(UtterApp.appContext, R.raw.neutral_bubble);
				}
			}
		}
	}

	/**
	 * Binds the bubble at the given position to its view holder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		// No bubble is bound while the host has no scores, so a recycled holder keeps what it
		// showed for its previous item until a later bind.
		if (getBotScores() == null) {
			return;
		}

		BotChatConversation conversation = conversations.get(position);

		// A found translation is cached on the conversation, so later binds skip this lookup. A
		// null result leaves the field empty, so the lookup repeats on the next bind while
		// bindTranslation shows the failed row.
		if (conversation.getBubbleTranslation() == null && BotController.isAutoTranslateOn()) {
			BubbleTranslation bubbleTranslation = BotTranslationController.getInstance().findTranslation(conversation.getId(), conversation.getText(), UserPrefsController.getInstance().getTranslationLanguageCode(), conversation.getFileName());

			conversation.setBubbleTranslation(bubbleTranslation);
		}

		// Only the newest bubble moves the script: each branch below advances the conversation
		// only when the item is both last and new.
		boolean atLastItem = position == conversations.size() - 1;


		// Read before any branch sets the bubble state to registered, so all checks below use the
		// value the bubble had when binding began.
		boolean newBubble = conversation.isNewBubble();

		// Rating holders are recycled, so each bind resets the stars and hides the send button.
		// The tag carries the position that RatingViewHolder.onClick reads. The listener is
		// attached again because sending removes it. Hiding the button comes after setRating, so
		// it overrides the VISIBLE that onRatingChanged sets if the reset triggers it.
		if (conversation.getResponseType() != null && conversation.getResponseType() == InteractionType.Rating) {
			((RatingViewHolder) viewHolder).sendButton.setTag(position);
			((RatingViewHolder) viewHolder).ratingBar.setRating(0f);
			((RatingViewHolder) viewHolder).sendButton.setVisibility(View.GONE);
			((RatingViewHolder) viewHolder).ratingBar.setOnRatingBarChangeListener((RatingViewHolder) viewHolder);
		} else if (conversations.get(position).isOfBot()) {
			// Bot bubbles are split by response type. Each media and command branch repeats the
			// same advance block at its end, and any other type falls to the text branch.
			if (conversation.getResponseType() == InteractionType.Command) {
				// Runs before the text is set, so the command shows its score tokens and
				// placeholders already replaced.
				bindBubble(conversation, viewHolder, position);
				((CommandViewHolder) viewHolder).commandText.setText(conversation.getText());

				// For a new last command bubble both handlers are always called, so an end code
				// and an entry point on the same bubble are both acted on. The next step loads
				// only when neither applies and the answer list exists but is empty. It waits
				// getDelay() seconds: a delay of 1.5 waits 1500 ms.
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean processedToEnd = handleEndOfConversation(position, conversation);
					boolean processedToTrendEntry = handleEntryPoint(position, conversation);
					if (!processedToEnd && !processedToTrendEntry) {
						if (conversation.getAnswers() != null && conversation.getAnswers().isEmpty()) {
							// A Handler created without a looper uses the current thread's looper,
							// here the main thread doing the binding. The runnable is not stored,
							// so no later step can remove it.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
								}
							}, (long) (conversation.getDelay() * 1000.0));
						}
					}
				}
			} else if (conversation.getResponseType() == InteractionType.Image) {
				((ImageViewHolder) viewHolder).bubbleText.setTag(position);

				//Check if the message is the first item of data set or not and set top margin accordingly
				int topMargin = position == 0 ? (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top) : 0;
				// Holders are recycled, so the margin is set on every bind: position 0 gets the
				// first-item top margin and every other position gets 0.
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((ImageViewHolder) viewHolder).conversationLayout.getLayoutParams();
				layoutParams.setMargins(0, topMargin, 0, 0);

				// mediaUrl is the folder shared by the remote key and the local copy; mediaPath is
				// the local file. For a media name of "cat.png", the remote key becomes
				// bots/images/cat.png and the file becomes <app dir>/bots/images/cat.png.
				final String mediaUrl = "bots" + File.separator + "images";
				final String mediaPath = AppStorage.getAppDir() + File.separator + mediaUrl + File.separator + conversation.getMediaUrl();

				// decodeFile returns null when the file is missing or cannot be decoded. The
				// bitmap is shown only in the COMPLETED case below, which the disk check reaches
				// only when the file exists.
				Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);

				// bindBubble resolves tokens and picks the translation row before the loading
				// check below, which can then replace that row.
				bindBubble(conversation, viewHolder, position);

				// When BotController reports a bubble at this position, the translation row
				// switches to its loading text, overriding what bindBubble just showed.
				if (BotController.getInstance().hasBubbleAtPosition(position)) {
					((ImageViewHolder) viewHolder).showTranslationLoading();
				}

				final File imageFile = new File(mediaPath);

				((ImageViewHolder) viewHolder).bubbleText.setText(Html.fromHtml(conversation.getText()));

				// The download state is derived once per bubble from the stored record: 0 maps to
				// NOT_STARTED, 1 to IN_PROGRESS, 2 to COMPLETED, 3 to ERROR, and any other value
				// to NOT_STARTED. Later binds use the value kept on the conversation.
				if (conversation.getMediaDownloadState() == null) {
					switch (MediaDownloadManager.getInstance().getMediaState(conversation.getMediaUrl())) {
						case 0:
							conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
							break;
						case 1:
							conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
							break;
						case 2:
							conversation.setMediaDownloadState(JobStatus.COMPLETED);
							break;
						case 3:
							conversation.setMediaDownloadState(JobStatus.ERROR);
							break;
						default:
							conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
							break;
					}
				}

				//Check media status
				if (conversation.getMediaDownloadState() == JobStatus.COMPLETED && !imageFile.exists()) {
					// The state is checked against the disk on every bind. A completed record
					// whose file is gone is removed, and the bubble drops to NOT_STARTED so the
					// download starts again below. A file already on disk promotes a bubble in any
					// other state to COMPLETED, but only when setMediaState reports a positive
					// count; otherwise the old state stands.
					MediaDownloadManager.getInstance().removeMedia(conversation.getMediaUrl());
					conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
				} else if (conversation.getMediaDownloadState() != JobStatus.COMPLETED && imageFile.exists()) {
					if (MediaDownloadManager.getInstance().setMediaState(conversation.getMediaUrl(), JobStatus.COMPLETED) > 0) {
						conversation.setMediaDownloadState(JobStatus.COMPLETED);
					}
				}

				final String finalImagePath = mediaPath;

				// Tapping a finished image first marks media as kept alive. It then pauses any
				// playing bubble audio and records PAUSED on the active bubble, so that bubble's
				// holder shows the play icon when rebound. Last, it opens the preview with the
				// local path and the bubble text as caption.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						BotMediaController.getInstance().setKeepAlive(true);

						if (MediaPlayerComponent.getInstance().isPlaying()) {
							MediaPlayerComponent.getInstance().pause();
							conversations.get(BotMediaController.getInstance().getActiveBotId()).setAudioPlayState(BotMediaController.PlaybackState.PAUSED);
						}

						Intent previewIntent = new Intent(context, ScrMediaPreview.class);
						previewIntent.putExtra("EXTRA_IMAGE_PATH", finalImagePath);
						previewIntent.putExtra("EXTRA_CAPTION", conversation.getText());
						context.startActivity(previewIntent);
					}
				};

				//Update UI
				switch (conversation.getMediaDownloadState()) {
					case NOT_STARTED:
						((ImageViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((ImageViewHolder) viewHolder).loadingText.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_1)));
						((ImageViewHolder) viewHolder).thumbnailView.setOnClickListener(null);

						startDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.IMAGE, position);
						break;
					case IN_PROGRESS:
						((ImageViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((ImageViewHolder) viewHolder).loadingText.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_1)));
						((ImageViewHolder) viewHolder).thumbnailView.setOnClickListener(null);

						// resumeOrStartDownload reattaches to the recorded transfer through its
						// stored id and ties it to this position, or starts a new download when
						// resuming fails.
						resumeOrStartDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.IMAGE, position);
						break;
					// Only a completed image is clickable; the decoded bitmap becomes the
					// thumbnail and may be null if decoding failed.
					case COMPLETED:
						((ImageViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((ImageViewHolder) viewHolder).loadingText.setVisibility(View.INVISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setOnClickListener(listener);
						((ImageViewHolder) viewHolder).thumbnailView.setImageBitmap(bitmap);
						break;
					// Retry starts a fresh download, marks the bubble IN_PROGRESS and rebinds it.
					// That rebind lands in the IN_PROGRESS case above, which calls
					// resumeOrStartDownload for the same media.
					case ERROR:
						((ImageViewHolder) viewHolder).loadingText.setVisibility(View.INVISIBLE);
						((ImageViewHolder) viewHolder).retryButton.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setVisibility(View.VISIBLE);
						((ImageViewHolder) viewHolder).thumbnailView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_1)));
						((ImageViewHolder) viewHolder).thumbnailView.setOnClickListener(null);

						((ImageViewHolder) viewHolder).retryButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startDownload(conversation.getMediaUrl(), mediaUrl, finalImagePath, AppStorage.MediaType.IMAGE, position);
								conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
								notifyItemChanged(position);
							}
						});
						break;
					default:
						break;
				}

				// The text was set above in every case. Here an empty or null caption only hides
				// its view, so the image bubble shows no blank text row.
				if (StringUtils.isNullOrEmpty(conversation.getText())) {
					((ImageViewHolder) viewHolder).bubbleText.setVisibility(View.GONE);
				} else {
					((ImageViewHolder) viewHolder).bubbleText.setVisibility(View.VISIBLE);
				}

				// Same advance rule as the command bubble: both handlers run, and only an empty
				// answer list loads the next step after getDelay() seconds.
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean processedToEnd = handleEndOfConversation(position, conversation);
					boolean processedToTrendEntry = handleEntryPoint(position, conversation);
					if (!processedToEnd && !processedToTrendEntry) {
						if (conversation.getAnswers() != null && conversation.getAnswers().isEmpty()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
								}
							}, (long) (conversation.getDelay() * 1000.0));
						}
					}
				}
			} else if (conversation.getResponseType() == InteractionType.Gif) {
				((GifViewHolder) viewHolder).bubbleText.setTag(position);

				// Same per-bind margin as images: the first item gets the top margin and every
				// other position gets 0.
				int topMargin = position == 0 ? (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top) : 0;
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((GifViewHolder) viewHolder).conversationLayout.getLayoutParams();
				layoutParams.setMargins(0, topMargin, 0, 0);

				// GIFs use the same bots/images folder and key layout as still images, so
				// "wave.gif" is fetched as bots/images/wave.gif.
				final String mediaUrl = "bots" + File.separator + "images";
				final String mediaPath = AppStorage.getAppDir() + File.separator + mediaUrl + File.separator + conversation.getMediaUrl();

				bindBubble(conversation, viewHolder, position);

				if (BotController.getInstance().hasBubbleAtPosition(position)) {
					((GifViewHolder) viewHolder).showTranslationLoading();
				}

				final File imageFile = new File(mediaPath);

				// Whitespace-only text counts as empty here, and text is set only when shown. The
				// image branch instead sets the text first and checks only for null or empty.
				if (conversation.getText() == null || conversation.getText().trim().length() < 1) {
					((GifViewHolder) viewHolder).bubbleText.setVisibility(View.GONE);
				} else {
					((GifViewHolder) viewHolder).bubbleText.setVisibility(View.VISIBLE);
					((GifViewHolder) viewHolder).bubbleText.setText(Html.fromHtml(conversation.getText()));
				}

				// Same lazy mapping of the stored record (0 to 3) onto JobStatus as for images.
				if (conversation.getMediaDownloadState() == null) {
					switch (MediaDownloadManager.getInstance().getMediaState(conversation.getMediaUrl())) {
						case 0:
							conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
							break;
						case 1:
							conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
							break;
						case 2:
							conversation.setMediaDownloadState(JobStatus.COMPLETED);
							break;
						case 3:
							conversation.setMediaDownloadState(JobStatus.ERROR);
							break;
						default:
							conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
							break;
					}
				}

				//Check media status
				if (conversation.getMediaDownloadState() == JobStatus.COMPLETED && !imageFile.exists()) {
					// Same disk check as for images: a completed record without its file is
					// dropped, and a file already present promotes the bubble when the store
					// accepts the update.
					MediaDownloadManager.getInstance().removeMedia(conversation.getMediaUrl());
					conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
				} else if (conversation.getMediaDownloadState() != JobStatus.COMPLETED && imageFile.exists()) {
					if (MediaDownloadManager.getInstance().setMediaState(conversation.getMediaUrl(), JobStatus.COMPLETED) > 0) {
						conversation.setMediaDownloadState(JobStatus.COMPLETED);
					}
				}

				final String finalImagePath = mediaPath;
				// Builds the same preview intent as the image listener, with EXTRA_IS_GIF added
				// and set to true.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						BotMediaController.getInstance().setKeepAlive(true);

						if (MediaPlayerComponent.getInstance().isPlaying()) {
							MediaPlayerComponent.getInstance().pause();
							conversations.get(BotMediaController.getInstance().getActiveBotId()).setAudioPlayState(BotMediaController.PlaybackState.PAUSED);
						}

						Intent previewIntent = new Intent(context, ScrMediaPreview.class);
						previewIntent.putExtra("EXTRA_IMAGE_PATH", finalImagePath);
						previewIntent.putExtra("EXTRA_CAPTION", conversation.getText());
						previewIntent.putExtra("EXTRA_IS_GIF", true);
						context.startActivity(previewIntent);
					}
				};

				// The play button stays hidden until the file is complete. During IN_PROGRESS the
				// GIF view is hidden as well, while NOT_STARTED and ERROR show it with a grey
				// fill.
				switch (conversation.getMediaDownloadState()) {
					case NOT_STARTED:
						((GifViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).loadingText.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).gifView.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).gifView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_1)));
						((GifViewHolder) viewHolder).gifView.setOnClickListener(null);

						startDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.IMAGE, position);
						break;
					case IN_PROGRESS:
						((GifViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).loadingText.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).gifView.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).gifView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_1)));
						((GifViewHolder) viewHolder).gifView.setOnClickListener(null);

						resumeOrStartDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.IMAGE, position);
						break;
					// loadGif decodes the local file and starts it at once. Both the GIF and the
					// play button open the full preview; neither restarts the animation in place.
					case COMPLETED:
						((GifViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).loadingText.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).gifView.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).loadGif(mediaPath);
						((GifViewHolder) viewHolder).gifView.setOnClickListener(listener);
						((GifViewHolder) viewHolder).playButton.setOnClickListener(listener);
						break;
					// Retry works as for images: a fresh download, IN_PROGRESS, then a rebind that
					// reaches resumeOrStartDownload.
					case ERROR:
						((GifViewHolder) viewHolder).loadingText.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).retryButton.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).gifView.setVisibility(View.VISIBLE);
						((GifViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((GifViewHolder) viewHolder).gifView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.grey_1)));
						((GifViewHolder) viewHolder).gifView.setOnClickListener(null);

						((GifViewHolder) viewHolder).retryButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startDownload(conversation.getMediaUrl(), mediaUrl, finalImagePath, AppStorage.MediaType.IMAGE, position);
								conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
								notifyItemChanged(position);
							}
						});
						break;
					default:
						break;
				}

				// Same advance rule as the image bubble, waiting getDelay() seconds before the
				// next step.
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean processedToEnd = handleEndOfConversation(position, conversation);
					boolean processedToTrendEntry = handleEntryPoint(position, conversation);
					if (!processedToEnd && !processedToTrendEntry) {
						if (conversation.getAnswers() != null && conversation.getAnswers().isEmpty()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
								}
							}, (long) (conversation.getDelay() * 1000.0));
						}
					}
				}
			} else if (conversation.getResponseType() == InteractionType.Audio) {
				((AudioViewHolder) viewHolder).audioText.setTag(position);
				((AudioViewHolder) viewHolder).playButton.setTag(position);

				// Audio bubbles use the same first-item margin but, unlike the image and GIF
				// branches, also write the params back to the layout.
				int topMargin = 0;

				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((AudioViewHolder) viewHolder).conversationLayout.getLayoutParams();

				if (position == 0) {
					topMargin = (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top);
				}

				if (BotController.getInstance().hasBubbleAtPosition(position)) {
					((AudioViewHolder) viewHolder).showTranslationLoading();
				}

				layoutParams.setMargins(0, topMargin, 0, 0);
				((AudioViewHolder) viewHolder).conversationLayout.setLayoutParams(layoutParams);
				((AudioViewHolder) viewHolder).elapsedText.setText(UtterApp.appContext.getResources().getString(R.string.lbl_audio_progress_start));

				// Bot audio is kept under bots/audio: "hi.mp3" maps to the key bots/audio/hi.mp3
				// and the file <app dir>/bots/audio/hi.mp3.
				final String mediaUrl = "bots" + File.separator + "audio";
				final String mediaPath = AppStorage.getAppDir() + File.separator + mediaUrl + File.separator + conversation.getMediaUrl();

				// Kept for the disk check and for the retry handler, which deletes the file before
				// downloading again.
				final File file = new File(mediaPath);

				((AudioViewHolder) viewHolder).setAudioPath(mediaPath);
				((AudioViewHolder) viewHolder).setup(true, position);

				String text = conversation.getText();

				// Audio captions go through bindTranslation only, not bindBubble, so score tokens
				// and placeholders in them stay as written.
				bindTranslation(conversation, viewHolder);

				// Empty text hides both the caption and its divider; otherwise the caption is
				// rendered from HTML.
				if (StringUtils.isNullOrEmpty(text)) {
					((AudioViewHolder) viewHolder).audioText.setVisibility(View.GONE);
					((AudioViewHolder) viewHolder).divider.setVisibility(View.GONE);
				} else {
					((AudioViewHolder) viewHolder).divider.setVisibility(View.VISIBLE);
					((AudioViewHolder) viewHolder).audioText.setVisibility(View.VISIBLE);
					((AudioViewHolder) viewHolder).audioText.setText(Html.fromHtml(text));
				}

				// Same mapping from the stored record onto JobStatus as for images and GIFs.
				if (conversation.getMediaDownloadState() == null) {
					switch (MediaDownloadManager.getInstance().getMediaState(conversation.getMediaUrl())) {
						case 0:
							conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
							break;
						case 1:
							conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
							break;
						case 2:
							conversation.setMediaDownloadState(JobStatus.COMPLETED);
							break;
						case 3:
							conversation.setMediaDownloadState(JobStatus.ERROR);
							break;
						default:
							conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
							break;
					}
				}

				//Check media status
				if (conversation.getMediaDownloadState() == JobStatus.COMPLETED && !file.exists()) {
					MediaDownloadManager.getInstance().removeMedia(conversation.getMediaUrl());
					conversation.setMediaDownloadState(JobStatus.NOT_STARTED);
				} else if (conversation.getMediaDownloadState() != JobStatus.COMPLETED && file.exists()) {
					if (MediaDownloadManager.getInstance().setMediaState(conversation.getMediaUrl(), JobStatus.COMPLETED) > 0) {
						conversation.setMediaDownloadState(JobStatus.COMPLETED);
					}
				}

				// Only COMPLETED shows the play button. The loader shows while a download is
				// pending or running, and the elapsed text stays visible in every state.
				switch (conversation.getMediaDownloadState()) {
					case NOT_STARTED:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);

						startDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.AUDIO, position);
						break;
					case IN_PROGRESS:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);

						resumeOrStartDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.AUDIO, position);
						break;
					case COMPLETED:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);
						break;
					case ERROR:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);

						((AudioViewHolder) viewHolder).retryButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The file is deleted first so that the rebind's disk check cannot
								// promote a leftover file to COMPLETED before the new download
								// ends.
								file.delete();

								startDownload(conversation.getMediaUrl(), mediaUrl, mediaPath, AppStorage.MediaType.AUDIO, position);
								conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
								notifyItemChanged(position);
							}
						});
						break;
					default:
						break;
				}


				// Bot audio waits half as long as the other bot media, getDelay() * 500 ms, so a
				// delay of 2 loads the next step after 1000 ms.
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean processedToEnd = handleEndOfConversation(position, conversation);
					boolean processedToTrendEntry = handleEntryPoint(position, conversation);
					if (!processedToEnd && !processedToTrendEntry) {
						if (conversation.getAnswers() != null && conversation.getAnswers().isEmpty()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
								}
							}, (long) (conversation.getDelay() * 500.0));
						}
					}
				}
			} else if (conversation.getResponseType() == InteractionType.Video) {
				((VideoViewHolder) viewHolder).bubbleText.setTag(position);

				// Same per-bind first-item margin as the other bot media.
				int topMargin = position == 0 ? (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top) : 0;
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((VideoViewHolder) viewHolder).conversationLayout.getLayoutParams();

				layoutParams.setMargins(0, topMargin, 0, 0);

				// Tokens are resolved and the translation row chosen before the loading check and
				// the caption below.
				bindBubble(conversation, viewHolder, position);

				if (BotController.getInstance().hasBubbleAtPosition(position)) {
					((VideoViewHolder) viewHolder).showTranslationLoading();
				}

				// Whitespace-only captions hide the text view, as in the GIF branch.
				if (conversation.getText() == null || conversation.getText().trim().length() < 1) {
					((VideoViewHolder) viewHolder).bubbleText.setVisibility(View.GONE);
				} else {
					((VideoViewHolder) viewHolder).bubbleText.setVisibility(View.VISIBLE);
					((VideoViewHolder) viewHolder).bubbleText.setText(Html.fromHtml(conversation.getText()));
				}

				// The thumbnail source is chosen in order: a YouTube id, then an explicit
				// thumbnail path, then a name derived from the media file. The first non-blank one
				// wins.
				final String url = conversation.getThumbnail();

				if (StringUtils.isNotBlank(conversation.getYoutubeID())) {
					String youtubeThumbnailUrl;

					// The id is formatted into the youtube_thumbnail_url string resource after
					// passing through BotController.stripTimestampOrNull. If that call throws, the
					// raw id is used instead, so a thumbnail is still requested.
					try {
						youtubeThumbnailUrl = String.format(context.getString(R.string.youtube_thumbnail_url), BotController.stripTimestampOrNull(conversation.getYoutubeID()));
					} catch (Exception ex) {
						ex.printStackTrace();
						youtubeThumbnailUrl = String.format(context.getString(R.string.youtube_thumbnail_url), conversation.getYoutubeID());
					}

					((VideoViewHolder) viewHolder).loadThumbnail(youtubeThumbnailUrl, true);
				} else if (StringUtils.isNotBlank(url)) {
					((VideoViewHolder) viewHolder).loadThumbnail(conversation.getThumbnail(), false);
				} else if (StringUtils.isNotBlank(conversation.getMediaUrl())) {
					// Without a thumbnail, the part of the media name before its first dot gets
					// BotMediaController.imageExtension. "intro.mp4" becomes "intro" plus the
					// extension, and "a.b.mp4" becomes "a" plus it. A name without a dot loads
					// nothing, so the view keeps whatever the recycled holder last showed.
					String[] mediaParts = conversation.getMediaUrl().split("\\.");

					if (mediaParts.length > 1) {
						((VideoViewHolder) viewHolder).loadThumbnail(mediaParts[0] + BotMediaController.imageExtension, false);
					}
				} else {
					((VideoViewHolder) viewHolder).loadThumbnail(url, false);
				}

				// The play button and the thumbnail share one listener. A YouTube id takes
				// precedence over a media file, matching the thumbnail choice above.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (StringUtils.isNotBlank(conversation.getYoutubeID())) {
							((VideoViewHolder) viewHolder).playYoutubeVideo(conversation.getYoutubeID());
						} else {
							((VideoViewHolder) viewHolder).playVideo(conversation.getMediaUrl(), conversation.getText());
						}
					}
				};

				((VideoViewHolder) viewHolder).playButton.setOnClickListener(listener);
				((VideoViewHolder) viewHolder).thumbnailView.setOnClickListener(listener);

				// Same advance rule as the other bot media, waiting getDelay() seconds.
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean processedToEnd = handleEndOfConversation(position, conversation);
					boolean processedToTrendEntry = handleEntryPoint(position, conversation);
					if (!processedToEnd && !processedToTrendEntry) {
						if (conversation.getAnswers() != null && conversation.getAnswers().isEmpty()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
								}
							}, (long) (conversation.getDelay() * 1000.0));
						}
					}
				}
			} else {
				// Only an exact BotMessageViewHolder is filled. Any other holder reaching this
				// branch stays unbound but still goes through the advance logic below.
				if (viewHolder.getClass() == BotMessageViewHolder.class) {
					((BotMessageViewHolder) viewHolder).messageText.setTag(position);

					//Check if the message is the first item of data set or not and set top margin accordingly
					int topMargin = position == 0 ? (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top) : 0;
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((BotMessageViewHolder) viewHolder).conversationLayout.getLayoutParams();
					layoutParams.setMargins(0, topMargin, 0, 0);

					((BotMessageViewHolder) viewHolder).conversationLayout.setLayoutParams(layoutParams);

					// An empty bot text bubble collapses its layout and returns, so it never
					// reaches the advance logic below, even when it is the new last item.
					if (StringUtils.isNullOrEmpty(conversation.getText())) {
						((BotMessageViewHolder) viewHolder).conversationLayout.setVisibility(View.GONE);
						return;
					} else {
						((BotMessageViewHolder) viewHolder).conversationLayout.setVisibility(View.VISIBLE);
					}

					// Tokens are replaced before the text is set, so the HTML rendered below
					// already contains scores and substitutions.
					bindBubble(conversation, viewHolder, position);

					((BotMessageViewHolder) viewHolder).messageText.setText(Html.fromHtml(conversation.getText()));

					bindTranslation(conversation, viewHolder);

					// Comes last, so the loading text of a pending request overrides the
					// translation row chosen just above.
					if (BotController.getInstance().hasBubbleAtPosition(position)) {
						((BotMessageViewHolder) viewHolder).showTranslationLoading();
					}
				}

				// Input bubbles never advance the conversation from this branch.
				if (conversation.getResponseType() != InteractionType.Input) {
					if (newBubble && atLastItem) {
						conversation.setBubbleState(RegistrationStatus.registered);

						boolean processedToEnd = handleEndOfConversation(position, conversation);
						boolean processedToTrendEntry = handleEntryPoint(position, conversation);

						// When neither handler applied, a finished test (count equal to the
						// maximum, such as 5 of 5) calls finishTest at once. Otherwise a bubble
						// with no options loads the next step after getDelay() * 500 ms. A bubble
						// with options schedules nothing here.
						if (!processedToTrendEntry && !processedToEnd) {
							//If there are no more questions and the test is ended, send a request to finish it.
							if (getBotScores().getTestCount() == getBotScores().getMaxTestCount()) {
								((ScrBotChatConversation) context).finishTest(getBotScores().getTestSpecificScore(), BotController.getInstance().getConversations());
							} else {
								if (conversation.getOptionsCount() == 0) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
										}
									}, (long) (conversation.getDelay() * 500.0));
								}
							}
						}
					}
				}
			}
		} else {
			// User audio uses its media URL directly as the local file path, with no folder prefix
			// and no download.
			if (conversation.getResponseType() == InteractionType.Audio) {
				((AudioViewHolder) viewHolder).audioText.setTag(position);
				((AudioViewHolder) viewHolder).playButton.setTag(position);

				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((AudioViewHolder) viewHolder).conversationLayout.getLayoutParams();

				int topMargin = position == 0 ? (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top) : 0;

				layoutParams.setMargins(0, topMargin, 0, 0);
				((AudioViewHolder) viewHolder).conversationLayout.setLayoutParams(layoutParams);
				((AudioViewHolder) viewHolder).elapsedText.setText(UtterApp.appContext.getResources().getString(R.string.lbl_audio_progress_start));

				//Play bubble sound when the bubble is from user, only for the last item
				if (atLastItem) {
					playBubbleSound(conversation);
				}

				// The path is set before setup, which may read it for the duration. setup(false)
				// right-aligns the bubble and hides the translation row, so user audio shows no
				// translation.
				String mediaPath = conversation.getMediaUrl();

				final File file = new File(mediaPath);
				((AudioViewHolder) viewHolder).setAudioPath(mediaPath);
				((AudioViewHolder) viewHolder).setup(false, position);

				String text = conversation.getText();

				// User audio text is set as plain text, not parsed as HTML as bot captions are.
				if (StringUtils.isNullOrEmpty(text)) {
					((AudioViewHolder) viewHolder).audioText.setVisibility(View.GONE);
					((AudioViewHolder) viewHolder).divider.setVisibility(View.GONE);
				} else {
					((AudioViewHolder) viewHolder).divider.setVisibility(View.VISIBLE);
					((AudioViewHolder) viewHolder).audioText.setVisibility(View.VISIBLE);
					((AudioViewHolder) viewHolder).audioText.setText(text);
				}

				// A first bind starts user audio as IN_PROGRESS. The file check below turns
				// IN_PROGRESS or COMPLETED into ERROR when the file is absent.
				if (conversation.getMediaDownloadState() == null) {
					conversation.setMediaDownloadState(JobStatus.IN_PROGRESS);
				}

				//Check media status
				if (conversation.getMediaDownloadState() == JobStatus.COMPLETED || conversation.getMediaDownloadState() == JobStatus.IN_PROGRESS) {
					if (!file.exists()) {
						conversation.setMediaDownloadState(JobStatus.ERROR);
					}
				}

				switch (conversation.getMediaDownloadState()) {
					case IN_PROGRESS:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);
						// The loader shows for a fixed second. The bubble is then marked COMPLETED
						// and rebound, and the rebind repeats the file check, so a file still
						// missing at that point shows ERROR.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								conversation.setMediaDownloadState(JobStatus.COMPLETED);
								notifyItemChanged(position);
							}
						}, 1000);
						break;
					case COMPLETED:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);
						break;
					case ERROR:
						((AudioViewHolder) viewHolder).loaderBar.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).playButton.setVisibility(View.INVISIBLE);
						((AudioViewHolder) viewHolder).retryButton.setVisibility(View.VISIBLE);
						((AudioViewHolder) viewHolder).elapsedText.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}


				// A new last user audio bubble advances after a fixed 500 ms unless a handler
				// applied; options and answers are not checked.
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean processedToEnd = handleEndOfConversation(position, conversation);
					boolean processedToTrendEntry = handleEntryPoint(position, conversation);

					if (!processedToEnd && !processedToTrendEntry) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
							}
						}, (long) (500));
					}
				}
			} else if (viewHolder.getClass() == UserMessageViewHolder.class) {
				((UserMessageViewHolder) viewHolder).messageText.setTag(position);

				// Tokens are resolved and the sound played only for non-empty text. Empty text
				// collapses the bubble, but the praise, scoring and advance logic below still run.
				if (!StringUtils.isNullOrEmpty(conversation.getText())) {
					((UserMessageViewHolder) viewHolder).conversationLayout.setVisibility(View.VISIBLE);

					bindBubble(conversation, viewHolder, position);

					((UserMessageViewHolder) viewHolder).messageText.setText(Html.fromHtml(conversation.getText()));

					if (atLastItem) {
						playBubbleSound(conversation);
					}
				} else {
					((UserMessageViewHolder) viewHolder).conversationLayout.setVisibility(View.GONE);
				}

				((UserMessageViewHolder) viewHolder).hidePraise();

				if (BotController.getInstance().hasBubbleAtPosition(position)) {
					((UserMessageViewHolder) viewHolder).showTranslationLoading();
				}

				//Check if the message is the first item of data set or not and set top margin accordingly
				int topMargin = position == 0 ? (int) context.getResources().getDimension(R.dimen.my_chats_list_first_item_margin_top) : 0;
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((UserMessageViewHolder) viewHolder).conversationLayout.getLayoutParams();

				layoutParams.setMargins(0, topMargin, 0, 0);

				((UserMessageViewHolder) viewHolder).conversationLayout.setLayoutParams(layoutParams);

				// For ScoreText answers the colours follow the score: 0 is wrong,
				// Answer.THUMBS_UP_SCORE shows praise, and any other value is correct; unscored
				// answers use the neutral colours. Every branch sets the background because
				// holders are recycled.
				if (conversation.getAnswerType() == ContentType.ScoreText) {
					int score = conversation.getScore();

					if (score == 0) {//wrong answer
						((UserMessageViewHolder) viewHolder).conversationLayout.setBackgroundResource(R.drawable.chat_bubble_wrong_right);
						((UserMessageViewHolder) viewHolder).divider.setBackgroundColor(context.getResources().getColor(R.color.wrong_bubble_divider_color));
						((UserMessageViewHolder) viewHolder).translatedToText.setTextColor(context.getResources().getColor(R.color.wrong_bubble_translated_to_string_color));
						((UserMessageViewHolder) viewHolder).translationRetryButton.setImageResource(R.drawable.translation_retry_v);
					} else if (score == Answer.THUMBS_UP_SCORE) {//thumbs up answer
						((UserMessageViewHolder) viewHolder).conversationLayout.setBackgroundResource(R.drawable.chat_bubble_correct_right);
						((UserMessageViewHolder) viewHolder).showPraise();
					} else {//correct answer
						((UserMessageViewHolder) viewHolder).conversationLayout.setBackgroundResource(R.drawable.chat_bubble_correct_right);
						((UserMessageViewHolder) viewHolder).divider.setBackgroundColor(context.getResources().getColor(R.color.correct_bubble_divider_color));
						((UserMessageViewHolder) viewHolder).translatedToText.setTextColor(context.getResources().getColor(R.color.correct_bubble_translated_to_string_color));
						((UserMessageViewHolder) viewHolder).translationRetryButton.setImageResource(R.drawable.translation_retry_green_v);
					}
				} else {
					//Normal Answer
					((UserMessageViewHolder) viewHolder).divider.setBackgroundColor(context.getResources().getColor(R.color.default_list_divider));
					((UserMessageViewHolder) viewHolder).conversationLayout.setBackgroundResource(R.drawable.chat_bubble_normal_right);
					((UserMessageViewHolder) viewHolder).translatedToText.setTextColor(context.getResources().getColor(R.color.normal_bubble_translated_to_string_color));
					((UserMessageViewHolder) viewHolder).translationRetryButton.setImageResource(R.drawable.translation_retry_v);
				}
				((UserMessageViewHolder) viewHolder).messageText.setTextColor(Color.BLACK); //textColor is always black

				//Only if the test is ongoing and it is the last item, add a test count.
				if (newBubble && atLastItem && getBotScores().isTestOnGoing()) {
					// The count goes up before the finish check below. In a 3-question test,
					// answering the last question moves the count from 2 to 3, which triggers
					// finishTest.
					getBotScores().setTestCount(getBotScores().getTestCount() + 1);
				}
				if (newBubble && atLastItem) {
					conversation.setBubbleState(RegistrationStatus.registered);
					boolean fromEndOfConversation = handleEndOfConversation(position, conversation);
					boolean fromTrendEntryPoint = handleEntryPoint(position, conversation);

					if (!fromTrendEntryPoint && !fromEndOfConversation) {
						// Unlike the bot text branch, both finishing and loading the next step
						// wait a fixed 1000 ms, and no options check is made.
						if (getBotScores().getTestCount() == getBotScores().getMaxTestCount()) {//	If there are no more questions and the test has ended, send a request to finish it.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).finishTest(getBotScores().getTestSpecificScore(), BotController.getInstance().getConversations());
								}
							}, 1000);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrBotChatConversation) context).loadNextConversation(conversation.getNextBotChatConversationId(), conversation.getFileId());
								}
							}, 1000);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the special next-conversation ids of the last bubble.
	 *
	 * @param position     Position of this View
	 * @param conversation Current conversation
	 * @return Returns true if it went through handling, otherwise false.
	 */
	private boolean handleEndOfConversation(int position, BotChatConversation conversation) {
		// Only the last position is considered; any other position returns false at once.
		if (position == conversations.size() - 1) {
			// OFFLINE, TIMEOUT, ABORTED and CANCELLED each dispatch their own event through
			// ChatEventDispatcher and report the bubble as handled, so the caller schedules no
			// further step.
			if (conversation.getNextBotChatConversationId() == BotController.ResultCodes.OFFLINE) {
				ChatEventDispatcher.dispatchEvent(16, 159, null);
				return true;
			} else if (conversation.getNextBotChatConversationId() == BotController.ResultCodes.TIMEOUT) {
				ChatEventDispatcher.dispatchEvent(16, 161, null);
				return true;
			} else if (conversation.getNextBotChatConversationId() == BotController.ResultCodes.ABORTED) {
				ChatEventDispatcher.dispatchEvent(16, 160, null);
				return true;
			} else if (conversation.getNextBotChatConversationId() == BotController.ResultCodes.CANCELLED) {
				ChatEventDispatcher.dispatchEvent(16, 224, null);
				return true;
			} else if (conversation.getOptionsCount() == 0 && conversation.getNextBotChatConversationId() == BotController.ResultCodes.INVALID) {
				if (!BotController.getInstance().isBotCompleted()) {
					ChatEventDispatcher.dispatchEvent(16, 142, null);
				}
				return true;
			} else if (conversation.getOptionsCount() == 0 && conversation.getNextBotChatConversationId() == BotController.ResultCodes.UNKNOWN) {
				if (!BotController.getInstance().getConversations().isEmpty()) {
					((ScrBotChatConversation) context).endConversation(BotController.getInstance().getConversations());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles a last bubble that is the entry point of a new test or a new bot.
	 *
	 * @param position     Position of this View
	 * @param conversation Current conversation
	 * @return Returns true if it went through processing, otherwise false.
	 */
	private boolean handleEntryPoint(int position, BotChatConversation conversation) {

		// Reports true only when it started a test or a new bot. Callers combine this with
		// handleEndOfConversation to decide whether to schedule the next step themselves.
		boolean processed = false;

		if (position == conversations.size() - 1) {
			// A test entry point starts a test only when the count is -1, meaning none has
			// started. Otherwise processed stays false and the caller goes on as for an ordinary
			// bubble.
			if (conversation.isEntryPointForNewTest()) {
				if (getBotScores().getTestCount() == -1) {//If there's no current test ongoing, enter this
					// The count restarts at 0 and the maximum comes from the bubble's question
					// count. The user text branch adds one per new answer and compares the result
					// with this maximum.
					getBotScores().setTestCount(0);
					getBotScores().setTestOnGoing(true);
					getBotScores().setMaxTestCount(conversation.getQuestionsCount());

					// Since position is the last index, this is the same conversation that was
					// passed in. A new conversation built from its next id and file id is appended
					// to the controller's list.
					BotChatConversation duplicatePlaceholder = conversations.get(conversations.size() - 1);

					BotController.getInstance().getConversations().add(new BotChatConversation(duplicatePlaceholder.getNextBotChatConversationId(), duplicatePlaceholder.getFileId()));

					// A bot bubble starts the next file at index 0, a user bubble at its test
					// start bubble id.
					int startId = conversation.isOfBot() ? 0 : conversation.getTestStartBubbleId();
					BotController.getInstance().setStartIndex(startId);

					// The next file starts after scheduleFile's delay, with input blocked until
					// then.
					scheduleFile(conversation.getNextFileName());
					blockInput();

					processed = true;
				}
			} else if (conversation.isEntryPointForNewBot()) {
				// A new-bot entry point writes its own score tokens and placeholders into its text
				// first, without touching any view, then queues the next file from index 0.
				prepareBubbleText(conversation, position);

				BotChatConversation duplicatePlaceholder = conversations.get(conversations.size() - 1);

				BotController.getInstance().getConversations().add(new BotChatConversation(duplicatePlaceholder.getNextBotChatConversationId(), duplicatePlaceholder.getFileId()));
				BotController.getInstance().setStartIndex(0);

				scheduleFile(conversation.getNextFileName());
				blockInput();

				processed = true;
			}
		}

		return processed;
	}

	/**
	 * Starts the given script file after a short delay, replacing any pending start.
	 *
	 * @param fileName
	 */
	private void scheduleFile(final String fileName) {
		//Block the UI and set pending action
		blockInput();

		//Cancel existing runnable
		if (pendingAction != null) {
			// Removing the earlier runnable means that when two entry points are bound in quick
			// succession, only the later file starts.
			handler.removeCallbacks(pendingAction);
			pendingAction = null;
		}

		pendingAction = new Runnable() {
			@Override
			public void run() {
				// Runs on the adapter handler's looper, 500 ms after scheduling.
				BotController.getInstance().start(fileName);
			}
		};

		//Post runnable
		handler.postDelayed(pendingAction, 500);
	}

	/**
	 * Replaces the <fb> token and any registered replacements in the bubble text.
	 *
	 * @param conversation
	 */
	public void applyBubblePlaceholders(BotChatConversation conversation, int position) {
		// The text must be non-null; contains and split throw NullPointerException otherwise.
		String message = conversation.getText();
		if (message.contains("\"<fb>\"") || message.contains("<fb>")) {
			//<fb> is replaced by the text of the latest user bubble
			for (int i = position; i >= 0; i--) {
				// Walks back from the bubble itself toward the first item and takes the nearest
				// user bubble, so a user bubble uses its own text. Every <fb> is replaced with
				// that text; with no user bubble at or before the position, the token stays.
				BotChatConversation associatedConversation = conversations.get(i);

				if (!associatedConversation.isOfBot()) {
					message = message.replace("<fb>", associatedConversation.getText());
					break;
				}
			}
		}

		// Each space-separated word is stripped to letters, digits and angle brackets, so
		// "<city>," is looked up as "<city>". A match replaces every occurrence of that key in the
		// whole message.
		String tokens[] = message.split(" ");
		String expression;
		for (String token : tokens) {
			expression = token.replaceAll("[^a-zA-Z0-9<>]", "");
			if (replacements.containsKey(expression)) {
				message = message.replace(expression, replacements.get(expression));
			}
		}

		// Writing the result back means resolved tokens are gone on later binds. Tokens without a
		// registered value stay and can still be resolved once a replacement is added.
		conversation.setText(message);
	}

	/**
	 * Runs the same two passes as applyBubblePlaceholders on a translated caption and returns the
	 * result without changing the conversation, so it runs again on each showTranslation. Holders
	 * pass getAdapterPosition, which is -1 for a holder not bound to an item; the backward loop
	 * then never runs and <fb> stays.
	 */
	public String resolvePlaceholders(final String caption, int position) {
		String message = caption;
		if (caption.contains("\"<fb>\"") || caption.contains("<fb>")) {
			//<fb> is replaced by the text of the latest user bubble
			for (int i = position; i >= 0; i--) {
				BotChatConversation associatedConversation = conversations.get(i);

				if (!associatedConversation.isOfBot()) {
					message = message.replace("<fb>", associatedConversation.getText());
					break;
				}
			}
		}

		String tokens[] = message.split(" ");
		String expression;
		for (String token : tokens) {
			expression = token.replaceAll("[^a-zA-Z0-9<>]", "");
			if (replacements.containsKey(expression)) {
				message = message.replace(expression, replacements.get(expression));
			}
		}

		return message;
	}

	/**
	 * Picks one of three translation rows and dispatches on the exact holder class, so command and
	 * rating holders match no case and are left untouched.
	 */
	private void bindTranslation(BotChatConversation conversation, RecyclerView.ViewHolder viewHolder) {

		// A cached translation wins. Failing that, a failure row with a retry button appears when
		// auto-translate is on, the text is not blank and the bubble allows translation. In every
		// other case the row is hidden.
		if (conversation.getBubbleTranslation() != null) {
			if (viewHolder.getClass() == BotMessageViewHolder.class) {
				((BotMessageViewHolder) viewHolder).showTranslation(conversation.getBubbleTranslation());
			} else if (viewHolder.getClass() == UserMessageViewHolder.class) {
				((UserMessageViewHolder) viewHolder).showTranslation(conversation.getBubbleTranslation());
			} else if (viewHolder.getClass() == ImageViewHolder.class) {
				((ImageViewHolder) viewHolder).showTranslation(conversation.getBubbleTranslation());
			} else if (viewHolder.getClass() == GifViewHolder.class) {
				((GifViewHolder) viewHolder).showTranslation(conversation.getBubbleTranslation());
			} else if (viewHolder.getClass() == AudioViewHolder.class) {
				((AudioViewHolder) viewHolder).showTranslation(conversation.getBubbleTranslation());
			} else if (viewHolder.getClass() == VideoViewHolder.class) {
				((VideoViewHolder) viewHolder).showTranslation(conversation.getBubbleTranslation());
			}
		} else if (BotController.getInstance().isAutoTranslateOn() && StringUtils.isNotBlank(conversation.getText()) && !conversation.isTranslationDisabled()) {
			if (viewHolder.getClass() == BotMessageViewHolder.class) {
				((BotMessageViewHolder) viewHolder).showTranslationFailed();
			} else if (viewHolder.getClass() == UserMessageViewHolder.class) {
				((UserMessageViewHolder) viewHolder).showTranslationFailed();
			} else if (viewHolder.getClass() == ImageViewHolder.class) {
				((ImageViewHolder) viewHolder).showTranslationFailed();
			} else if (viewHolder.getClass() == GifViewHolder.class) {
				((GifViewHolder) viewHolder).showTranslationFailed();
			} else if (viewHolder.getClass() == AudioViewHolder.class) {
				((AudioViewHolder) viewHolder).showTranslationFailed();
			} else if (viewHolder.getClass() == VideoViewHolder.class) {
				((VideoViewHolder) viewHolder).showTranslationFailed();
			}
		} else {
			if (viewHolder.getClass() == BotMessageViewHolder.class) {
				((BotMessageViewHolder) viewHolder).hideTranslation();
			} else if (viewHolder.getClass() == UserMessageViewHolder.class) {
				((UserMessageViewHolder) viewHolder).hideTranslation();
			} else if (viewHolder.getClass() == ImageViewHolder.class) {
				((ImageViewHolder) viewHolder).hideTranslation();
			} else if (viewHolder.getClass() == GifViewHolder.class) {
				((GifViewHolder) viewHolder).hideTranslation();
			} else if (viewHolder.getClass() == AudioViewHolder.class) {
				((AudioViewHolder) viewHolder).hideTranslation();
			} else if (viewHolder.getClass() == VideoViewHolder.class) {
				((VideoViewHolder) viewHolder).hideTranslation();
			}
		}
	}

	/**
	 * Fills score tokens from the host's current counts: with 3 correct and 2 wrong answers,
	 * "<total>" becomes "5", "<correct>" "3" and "<incorrect>" "2". The result is written back, so
	 * the numbers stay as they were at the bubble's first bind. Needs non-null text and scores;
	 * onBindViewHolder returns early when scores are null.
	 */
	private void replaceScoreTokens(BotChatConversation conversation) {
		String text = conversation.getText();

		if (text.contains("<total>")) {
			text = text.replace("<total>", String.valueOf(getBotScores().getWrongAnswersCount() + getBotScores().getCorrectAnswersCount()));
		}

		if (text.contains("<correct>")) {
			text = text.replace("<correct>", getBotScores().getCorrectAnswersCount() + "");
		}

		if (text.contains("<incorrect>")) {
			text = text.replace("<incorrect>", getBotScores().getWrongAnswersCount() + "");
		}

		conversation.setText(text);
	}

	/**
	 * Disables UI and blocks interactions
	 */
	private void blockInput() {
		((ScrBotChatConversation) context).setInputBlocked(true);
	}

	/**
	 * Starts the download of a media item and tracks it by bubble position.
	 *
	 * @param mediaUrl       name of the media file
	 * @param childPath      directory of the media file
	 * @param destination    filepath for where to store the file after download completion.
	 * @param mediaType      AUDIO or IMAGE
	 * @param bubblePosition
	 */
	private void startDownload(final String mediaUrl, final String childPath, String destination, AppStorage.MediaType mediaType, int bubblePosition) {
		// The remote key joins the folder and the media name, and BotMediaController is handed to
		// the transfer with the key and destination. An id of -1 means the transfer could not
		// start, and an event carrying the bubble position is dispatched. Otherwise the id is tied
		// to the bubble position and the media is recorded as in progress, which getMediaState and
		// getMediaDownloadId read later.
		int id = S3FileTransferHelper.getInstance().downloadFile(childPath + File.separator + mediaUrl, destination, BotMediaController.getInstance());

		if (id == -1) {
			ChatEventDispatcher.dispatchEvent(2, 135, bubblePosition);
		} else {
			BotMediaController.getInstance().register(id, bubblePosition);
			MediaDownloadManager.getInstance().addInProgressMedia(id, mediaUrl, destination, mediaType);
		}
	}

	/**
	 * Resumes a download, or starts it again if it cannot be resumed.
	 *
	 * @param mediaUrl       used to retrieve internal id for the Media
	 * @param childPath      directory of the media file
	 * @param destination    filepath for where to store the file after download completion.
	 * @param mediaType      AUDIO or IMAGE
	 * @param bubblePosition
	 */
	private void resumeOrStartDownload(String mediaUrl, String childPath, String destination, AppStorage.MediaType mediaType, int bubblePosition) {
		// Looks up the transfer id stored by startDownload for this media name. A resume result of
		// -1 falls back to a fresh download. A successful resume only ties the new job id to the
		// bubble position and leaves the stored record as it is.
		int mediaDownloadId = MediaDownloadManager.getInstance().getMediaDownloadId(mediaUrl);

		int jobId = S3FileTransferHelper.getInstance().resumeDownload(mediaDownloadId, BotMediaController.getInstance());

		if (jobId == -1) {
			startDownload(mediaUrl, childPath, destination, mediaType, bubblePosition);
		} else {
			BotMediaController.getInstance().register(jobId, bubblePosition);
		}
	}

	/**
	 * Given a string array containing the target token and the text to be replaced
	 *
	 * @param tokens
	 */
	public void addReplacement(String tokens[]) {
		// Stores tokens[1] under tokens[0] wrapped in angle brackets, so {"city", "Paris"} makes
		// every "<city>" resolve to "Paris". A repeated name overwrites the earlier value, and an
		// array with fewer than two elements throws ArrayIndexOutOfBoundsException.
		this.replacements.put("<" + tokens[0] + ">", tokens[1]);
	}


	@Override
	public boolean onLongClick(View v) {
		// Consumes the long press without doing anything.
		return true;
	}

	/**
	 * Called before each popup opens and after each one is dismissed, so a popup never starts with
	 * flags left by an earlier one.
	 */
	public void resetSelectionState() {
		dictionaryLookedUp = false;
		bubbleSelected = false;
	}

	private void playConversation(BotChatConversation conversation, int position) {
		// Asks BotController for a translation of this bubble at its position; the result is not
		// handled here.
		BotController.getInstance().requestTranslation(conversation, position);
	}

	private void retryTranslation(final BotChatConversation conversation, final int position) {
		boolean doesExist = false;
		boolean shouldRedownload;

		// The translation script is keyed by the bubble's file name joined with the user's
		// translation language, and its local path is derived from the same pair.
		String scriptKey = BotPaths.joinWithDelimiter(conversation.getFileName(), UserPrefsController.getInstance().getTranslationLanguageCode());
		String fullFilePath = BotPaths.getScriptFilePath(conversation.getFileName(), UserPrefsController.getInstance().getTranslationLanguageCode());

		File scriptFile = new File(fullFilePath);
		if (scriptFile.exists()) {
			doesExist = true;
		}

		shouldRedownload = BotScriptManager.getInstance().needsRedownload(scriptKey);
		final String key = scriptKey;

		// The script is downloaded again when its file is absent or marked for redownload. Success
		// evicts cached scripts for that key and rebinds the whole list, so bubbles without a
		// translation repeat the lookup when auto-translate is on. Failure rebinds only this
		// bubble, so its failed row returns. With a current script the translation is requested
		// directly.
		if (!doesExist || shouldRedownload) {
			BotDownloadController.getInstance().startDownload(scriptKey, new BotDownloadController.DownloadCallback() {
				@Override
				public void onSuccess() {
					BotTranslationController.getInstance().evictScripts(key);
					BotChatAdapter.this.notifyDataSetChanged();
				}

				@Override
				public void onFailure() {
					BotChatAdapter.this.notifyItemChanged(position);
				}
			});
		} else {
			playConversation(conversation, position);
		}
	}

	/**
	 * Applies tokens to the bubble text and binds its translation.
	 *
	 * @param conversation
	 * @param viewHolder
	 * @param position
	 */
	public void bindBubble(BotChatConversation conversation, RecyclerView.ViewHolder viewHolder, int position) {
		// Order matters: score tokens and placeholders are written into the text before the
		// translation row is chosen. Callers set the view text after this call, so the view shows
		// the resolved form.
		replaceScoreTokens(conversation);
		applyBubblePlaceholders(conversation, position);
		bindTranslation(conversation, viewHolder);
	}

	/**
	 * Prepares bubble text by applying tokens.
	 *
	 * @param conversation
	 */
	public void prepareBubbleText(BotChatConversation conversation, int position) {
		// Resolves tokens without touching any view; handleEntryPoint uses it for a bubble that
		// opens a new bot.
		replaceScoreTokens(conversation);
		applyBubblePlaceholders(conversation, position);
	}

	/**
	 * Forgets every registered token, so later binds leave unresolved tokens in place.
	 */
	public void clearReplacements() {
		replacements.clear();
	}

	private boolean openLinkIfUrl(String url) {
		boolean isLink = false;

		// Any text containing "http" counts as a link and is opened with ACTION_VIEW. The caller
		// then skips the popup, which is why bubbleSelected is cleared. Callers pass a selection
		// that was already cut at its first space and stripped of whitespace.
		if (url != null && url.contains("http")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			bubbleSelected = false;

			isLink = true;
		}
		return isLink;
	}

	public void logBubbleEvent(String eventName, String storylineKey, String text) {
		Bundle analyticsBundle = new Bundle();
		// The text is trimmed first. Blank text adds no text field, and text of 100 characters or
		// more is cut to its first 99, so a 150-character bubble logs 99 characters.
		String tappedText = text.trim();
		if (!tappedText.isEmpty()) {
			if (tappedText.length() >= 100) {
				tappedText = tappedText.substring(0, 99);
			}
			analyticsBundle.putString("bot_bubble_tapped_text", tappedText);
		}

		// Every event carries the topic id; the translation language is added only when one is
		// set. The same action is then logged as a storyline event under storylineKey, with no
		// extra parameters.
		analyticsBundle.putInt("topic_id", trend.getTrendId());

		String languageCode = UserPrefsController.getInstance().getTranslationLanguageCode();

		if (StringUtils.isNotBlank(languageCode)) {
			analyticsBundle.putString("translation_language_code", languageCode);
		}

		AnalyticsManager.logEvent(context, eventName, analyticsBundle);
		FirebaseEventLogger.getInstance().logStoryline(storylineKey, (HashMap) null);
	}

	public void stopAudio() {
		// A negative active id means no bubble is playing, so nothing happens. Otherwise the
		// bubble is marked STOPPED before playback stops and its item is rebound, so setup finds
		// it stopped and resets its icon, progress and duration.
		int botId = BotMediaController.getInstance().getActiveBotId();
		if (botId >= 0) {
			conversations.get(botId).setAudioPlayState(BotMediaController.PlaybackState.STOPPED);
			BotMediaController.getInstance().stopPlayback();
			notifyItemChanged(botId);
		}
	}

	/**
	 * User text bubble with a selectable message, a translation row and a praise row; its
	 * long-press popup offers dictionary lookup, speech and translation for the selected word.
	 */
	private class UserMessageViewHolder extends RecyclerView.ViewHolder implements OnLongClickListener {

		TextView messageText, captionText, translatedToText;
		LinearLayout conversationLayout, praiseLayout, translatedContainer;
		View divider;
		String selectedText;
		PopupMenu popupMenu;
		ImageView translationRetryButton;

		private UserMessageViewHolder(View itemView) {
			super(itemView);

			messageText = (TextView) itemView.findViewById(R.id.tvUserMessage);
			praiseLayout = (LinearLayout) itemView.findViewById(R.id.llPraise);
			conversationLayout = (LinearLayout) itemView.findViewById(R.id.llConversation);
			// Width cap, long press, selectability and font size are set once per holder, not per
			// bind.
			messageText.setMaxWidth((int) context.getResources().getDimension(R.dimen.bot_conv_bubble_text_max_width));
			messageText.setOnLongClickListener(this);
			messageText.setTextIsSelectable(true);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			captionText = (TextView) itemView.findViewById(R.id.tvCaption);
			captionText.setMaxWidth((int) context.getResources().getDimension(R.dimen.bot_conv_bubble_text_max_width));
			translatedToText = (TextView) itemView.findViewById(R.id.tvTranslatedTo);
			divider = itemView.findViewById(R.id.vBotBubbleDivider);
			translatedContainer = (LinearLayout) itemView.findViewById(R.id.llTranslatedToContainer);
			translationRetryButton = (ImageView) itemView.findViewById(R.id.ivTranslationRetry);

			// This local context shadows the adapter's field only for the font lookup; the rest of
			// the holder uses the adapter's context.
			Context context = itemView.getContext();

			Typeface customFont = BotController.getInstance().getFontTypeface(context);

			if (customFont != null) {
				messageText.setTypeface(customFont);
				captionText.setTypeface(customFont);
				translatedToText.setTypeface(customFont);
			}

			// A plain tap becomes a long click, so one tap starts the same selection and popup
			// flow as a long press.
			messageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					messageText.performLongClick();
				}
			});

			// Gaining focus becomes a click, which in turn becomes a long click.
			messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						messageText.performClick();
					}
				}
			});

			// Retry shows the loading row at once, then downloads the script again or requests the
			// translation for the holder's current adapter position.
			translationRetryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTranslationLoading();
					int position = getAdapterPosition();
					BotChatConversation conversation = conversations.get(position);
					retryTranslation(conversation, position);
				}
			});
		}

		@Override
		public boolean onLongClick(View v) {
			// The position comes from the tag set during binding, and the host decides through
			// canShowBubbleMenu whether a menu may appear for this text.
			int position = (Integer) v.getTag();

			if (((ScrBotChatConversation) context).canShowBubbleMenu(messageText.getText().toString())) {
				resetSelectionState();
				// The holder passes itself as the listener that setupSelection restores once the
				// selection has been read.
				showPopupMenu(this, position);
			}
			return true;
		}

		/**
		 * Switches the divider, translation label and retry icon to the correct-answer colours,
		 * matching the plain correct branch in onBindViewHolder.
		 */
		public void showPraise() {

			praiseLayout.setVisibility(View.VISIBLE);
			divider.setBackgroundColor(context.getResources().getColor(R.color.correct_bubble_divider_color));
			translatedToText.setTextColor(context.getResources().getColor(R.color.correct_bubble_translated_to_string_color));
			translationRetryButton.setImageResource(R.drawable.translation_retry_green_v);
		}

		/**
		 * Also resets the divider to the default colour. onBindViewHolder calls this before
		 * choosing the score colours, and the wrong and correct branches then override the
		 * divider.
		 */
		public void hidePraise() {
			praiseLayout.setVisibility(View.GONE);
			divider.setBackgroundColor(context.getResources().getColor(R.color.default_list_divider));
		}

		private void showPopupMenu(OnLongClickListener onLongClickListener, final int position) {
			// A fresh PopupMenu is built on every long press and kept in popupMenu, so the posted
			// selection code can adjust and show it later; nothing in this method shows it.
			popupMenu = new PopupMenu(context, messageText);
			popupMenu.getMenuInflater().inflate(R.menu.popup_bubble_menu, popupMenu.getMenu());

			//Check if the trend is available for translation and remove the translation menu option accordingly
			if (conversations != null && position < conversations.size()) {
				BotChatConversation conversation = conversations.get(position);

				// The translate item is dropped when the bubble already has a translation,
				// BotController has translation off, or the bubble disables it. A position outside
				// the list leaves the menu unconfigured, and it is never shown.
				if ((conversation.getBubbleTranslation() != null || !BotController.getInstance().isTranslationEnabled()) || conversation.isTranslationDisabled()) {
					popupMenu.getMenu().removeItem(R.id.iTranslate);
				}

				// setupSelection posts the selection read instead of running it, so the listeners
				// below are already attached when that code shows the menu.
				setupSelection(onLongClickListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							// Dictionary sends the selected word and the position as a list
							// through ChatEventDispatcher, and sets dictionaryLookedUp so that
							// dismissal does not rebind the bubble.
							case R.id.iDictionary:
								ArrayList<Object> list = new ArrayList<>();
								list.add(selectedText);
								list.add(position);
								ChatEventDispatcher.dispatchEvent(1, 141, list);

								dictionaryLookedUp = true;

								logBubbleEvent("bubble_tapped_for_meaning", FirebaseEventLogger.bubbleTapMeaningEvent, selectedText);
								break;

							// Speech reads the whole message, not just the selection, then rebinds
							// the bubble.
							case R.id.iTTS:
								final String text = messageText.getText().toString();

								((ScrBotChatConversation) context).speak(text);
								BotChatAdapter.this.notifyItemChanged(position);

								logBubbleEvent("bubble_tapped_for_speak", FirebaseEventLogger.bubbleTapSpeakEvent, text);
								break;

							// Translate requests a translation for the whole bubble; the item
							// exists only when the bubble had none.
							case R.id.iTranslate:
								final BotChatConversation botChatConversation = conversations.get(position);
								playConversation(botChatConversation, position);

								logBubbleEvent("bubble_tapped_for_translate", FirebaseEventLogger.bubbleTapTranslateEvent, botChatConversation.getText());

								break;
						}
						return true;
					}
				});

				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {

						// After a selection without a dictionary lookup, rebinding redraws the
						// bubble from its data; both flags are then cleared for the next popup.
						if (bubbleSelected && !dictionaryLookedUp) {
							BotChatAdapter.this.notifyItemChanged(position);
						}

						resetSelectionState();
					}
				});
			}
		}

		private void setupSelection(final OnLongClickListener onLongClickListener) {

			// On API 23 and later the selection mode is created with its menu cleared, so the
			// handles appear without system actions. Earlier versions return false from
			// onCreateActionMode, which keeps the action mode from starting.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL >= 23");
				this.messageText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			} else {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL <= 23");
				this.messageText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}

			// A temporary long-click listener replaces the holder. Returning false lets TextView's
			// own long-press handling run, and the posted runnable reads the selection after that
			// handling has had its turn.
			this.messageText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int selectionStart = messageText.getSelectionStart();
							int selectionEnd = messageText.getSelectionEnd();

							// A zero-length selection ends here without a menu.
							if (selectionEnd - selectionStart > 0) {

								selectedText = messageText.getText().toString().substring(selectionStart, selectionEnd);
								// The selection is cut at its first space. Selecting "hello world"
								// at 0..11 finds the space at 5, moves the end to 11 - (11 - 5) =
								// 5 and keeps "hello". The highlight below uses the shortened end.
								int index = selectedText.indexOf(" ");

								if (index != -1) {
									selectionEnd -= (selectedText.length() - index);

									//Update selectedText
									selectedText = messageText.getText().toString().substring(selectionStart, selectionEnd);
								}

								//Remove Emojis and blank spaces
								selectedText = selectedText.replaceAll("[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]|[\\s]|[\\n]", "");

								// A selection left empty after stripping loses the dictionary item
								// but still opens the menu, and the holder's own listener is
								// restored.
								if (StringUtils.isNullOrEmpty(selectedText.trim())) {
									popupMenu.getMenu().removeItem(R.id.iDictionary);
									messageText.setOnLongClickListener(onLongClickListener);
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								} else if (openLinkIfUrl(selectedText)) {
								} else {
									//Picking up the string at selection
									messageText.setOnLongClickListener(onLongClickListener);

									// A word is highlighted, the first menu item is retitled with
									// it through the menu_dictionary format, and the dictionary
									// item is removed when TranslationController judges the word
									// too short.
									TextHighlighter textHighlighter = new TextHighlighter((ScrBotChatConversation) context);
									textHighlighter.highlight(messageText, selectionStart, selectionEnd);

									String selectedWord = context.getString(R.string.menu_dictionary);
									selectedWord = String.format(selectedWord, selectedText);
									popupMenu.getMenu().getItem(0).setTitle(selectedWord);

									if (!TranslationController.getInstance().isWordLongEnough(selectedText.trim())) {
										popupMenu.getMenu().removeItem(R.id.iDictionary);
									}
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								}
							}
						}
					});
					return false;
				}
			});
			// Fires the temporary listener at once, so the selection read is posted as part of
			// this long press.
			messageText.performLongClick();
		}

		/**
		 * The failure and loading rows share the label and hide the caption; only the failure row
		 * shows the retry button.
		 */
		private void showTranslationFailed() {
			divider.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translatedToText.setText("Failed to translate");
		}

		private void showTranslationLoading() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);
			translatedToText.setText("Loading...");
		}

		private void showTranslation(BubbleTranslation bubbleTranslation) {
			captionText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);

			bubbleTranslation.getTranslationCode();
			String caption = bubbleTranslation.getTranslatedText();

			// Placeholders are resolved against this holder's current position, so <fb> in a
			// translation picks the same nearest user bubble as the original text.
			caption = resolvePlaceholders(caption, getAdapterPosition());

			captionText.setText(Html.fromHtml(caption));

			// A named font is loaded from assets as fonts/<name>.ttf and applied to the caption
			// only.
			if (StringUtils.isNotBlank(bubbleTranslation.getFontType())) {
				Typeface typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + bubbleTranslation.getFontType() + ".ttf");
				captionText.setTypeface(typeface);
			}

			translatedToText.setText(bubbleTranslation.getTranslationDescription());
		}

		private void hideTranslation() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			translatedToText.setVisibility(View.GONE);
		}
	}

	/**
	 * Bot text bubble whose construction, popup and selection flow match UserMessageViewHolder,
	 * without the praise row.
	 */
	private class BotMessageViewHolder extends RecyclerView.ViewHolder implements OnLongClickListener {

		TextView messageText, captionText, translatedToText;
		LinearLayout conversationLayout, translatedContainer;
		View divider;
		String selectedText;
		PopupMenu popupMenu;
		ImageView translationRetryButton;

		private BotMessageViewHolder(View itemView) {
			super(itemView);
			conversationLayout = (LinearLayout) itemView.findViewById(R.id.llConversation);
			messageText = (TextView) itemView.findViewById(R.id.tvMessage);
			captionText = (TextView) itemView.findViewById(R.id.tvCaption);
			translatedToText = (TextView) itemView.findViewById(R.id.tvTranslatedTo);

			divider = itemView.findViewById(R.id.vBotBubbleDivider);

			messageText.setMaxWidth((int) context.getResources().getDimension(R.dimen.bot_conv_bubble_text_max_width));
			captionText.setMaxWidth((int) context.getResources().getDimension(R.dimen.bot_conv_bubble_text_max_width));

			messageText.setOnLongClickListener(this);
			messageText.setTextIsSelectable(true);

			translatedContainer = (LinearLayout) itemView.findViewById(R.id.llTranslatedToContainer);
			translationRetryButton = (ImageView) itemView.findViewById(R.id.ivTranslationRetry);

			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			Context context = itemView.getContext();

			Typeface customFont = BotController.getInstance().getFontTypeface(context);

			if (customFont != null) {
				messageText.setTypeface(customFont);
				captionText.setTypeface(customFont);
				translatedToText.setTypeface(customFont);
			}

			messageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					messageText.performLongClick();
				}
			});

			messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						messageText.performClick();
					}
				}
			});

			// Retry uses the current adapter position, not the bind-time tag, to find the
			// conversation.
			translationRetryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTranslationLoading();
					int position = getAdapterPosition();
					BotChatConversation conversation = conversations.get(position);
					retryTranslation(conversation, position);
				}
			});
		}

		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();

			// Same gate as the user holder: the host's canShowBubbleMenu decides from the visible
			// text.
			if (((ScrBotChatConversation) context).canShowBubbleMenu(messageText.getText().toString())) {
				resetSelectionState();
				showPopupMenu(this, position);
			}

			return true;
		}

		private void showPopupMenu(OnLongClickListener onLongClickListener, final int position) {
			popupMenu = new PopupMenu(context, messageText);
			popupMenu.getMenuInflater().inflate(R.menu.popup_bubble_menu, popupMenu.getMenu());

			//Check if the trend is available for translation and remove the translation menu option accordingly
			if (conversations != null && position < conversations.size()) {
				BotChatConversation conversation = conversations.get(position);

				if ((conversation.getBubbleTranslation() != null || !BotController.getInstance().isTranslationEnabled()) || conversation.isTranslationDisabled()) {
					popupMenu.getMenu().removeItem(R.id.iTranslate);
				}

				setupSelection(onLongClickListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.iDictionary:
								ArrayList<Object> list = new ArrayList<>();
								list.add(selectedText);
								list.add(position);
								ChatEventDispatcher.dispatchEvent(1, 141, list);

								dictionaryLookedUp = true;

								logBubbleEvent("bubble_tapped_for_meaning", FirebaseEventLogger.bubbleTapMeaningEvent, selectedText);
								break;

							case R.id.iTTS:
								String text = messageText.getText().toString();

								((ScrBotChatConversation) context).speak(text);
								BotChatAdapter.this.notifyItemChanged(position);

								logBubbleEvent("bubble_tapped_for_speak", FirebaseEventLogger.bubbleTapSpeakEvent, text);
								break;

							case R.id.iTranslate:
								final BotChatConversation botChatConversation = conversations.get(position);
								playConversation(botChatConversation, position);
								logBubbleEvent("bubble_tapped_for_translate", FirebaseEventLogger.bubbleTapTranslateEvent, botChatConversation.getText());

								break;
						}
						return true;
					}
				});

				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {

						if (bubbleSelected && !dictionaryLookedUp) {
							BotChatAdapter.this.notifyItemChanged(position);
						}
						resetSelectionState();
					}
				});
			}
		}

		private void setupSelection(final OnLongClickListener onLongClickListener) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL >= 23");
				this.messageText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			} else {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL <= 23");
				this.messageText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}

			this.messageText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int selectionStart = messageText.getSelectionStart();
							int selectionEnd = messageText.getSelectionEnd();

							if (selectionEnd - selectionStart > 0) {

								selectedText = messageText.getText().toString().substring(selectionStart, selectionEnd);
								int index = selectedText.indexOf(" ");

								// With "good morning" selected at 0..12, the space at 4 moves the
								// end to 4, so only "good" is looked up and highlighted.
								if (index != -1) {
									selectionEnd -= (selectedText.length() - index);

									//Update selectedText
									selectedText = messageText.getText().toString().substring(selectionStart, selectionEnd);
								}

								//Remove Emojis and blank spaces
								selectedText = selectedText.replaceAll("[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]|[\\s]|[\\n]", "");

								if (StringUtils.isNullOrEmpty(selectedText.trim())) {
									popupMenu.getMenu().removeItem(R.id.iDictionary);
									messageText.setOnLongClickListener(onLongClickListener);
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								} else if (!openLinkIfUrl(selectedText)) {
									//Picking up the string at selection
									messageText.setOnLongClickListener(onLongClickListener);

									// A selection containing "http" has already been opened as a
									// link by the check above and gets no highlight or menu.
									TextHighlighter textHighlighter = new TextHighlighter((ScrBotChatConversation) context);
									textHighlighter.highlight(messageText, selectionStart, selectionEnd);

									String selectedWord = context.getString(R.string.menu_dictionary);
									selectedWord = String.format(selectedWord, selectedText);
									popupMenu.getMenu().getItem(0).setTitle(selectedWord);

									if (!TranslationController.getInstance().isWordLongEnough(selectedText.trim())) {
										popupMenu.getMenu().removeItem(R.id.iDictionary);
									}
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								}
							}
						}
					});
					return false;
				}
			});
			messageText.performLongClick();
		}

		private void showTranslation(BubbleTranslation bubbleTranslation) {
			captionText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);

			String caption = bubbleTranslation.getTranslatedText();

			caption = resolvePlaceholders(caption, getAdapterPosition());
			captionText.setText(Html.fromHtml(caption));

			if (StringUtils.isNotBlank(bubbleTranslation.getFontType())) {
				Typeface typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + bubbleTranslation.getFontType() + ".ttf");
				captionText.setTypeface(typeface);
			}

			translatedToText.setText(bubbleTranslation.getTranslationDescription());
		}

		private void showTranslationFailed() {
			divider.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translatedToText.setText("Failed to translate");
		}

		private void showTranslationLoading() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);
			translatedToText.setText("Loading...");
		}

		/**
		 * Unlike the user holder's version, this also hides the container and the retry button, so
		 * a bot bubble shows no translation row at all.
		 */
		private void hideTranslation() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.GONE);
			translatedToText.setVisibility(View.GONE);
			translationRetryButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Audio bubble for both senders. A play button drives the shared MediaPlayerComponent, and a
	 * progress bar and elapsed label follow playback through a runnable that reposts itself. The
	 * caption supports the same selection popup as the text holders.
	 */
	public class AudioViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {

		ProgressBar progressBar, loaderBar;
		ImageView playButton;
		TextView elapsedText, audioText;
		private Handler handler;
		/**
		 * Reposts itself with no delay while its bubble plays, so progress and elapsed time
		 * refresh on every pass of the main looper. Once the bubble is stopped it zeroes the bar,
		 * shows the full duration and stops reposting. Any exception only prints its stack trace.
		 */
		private Runnable progressUpdater = new Runnable() {
			@Override
			public void run() {
				try {
					// The position that setup stored on the progress bar tells the runnable which
					// bubble's state to follow.
					int position = (Integer) progressBar.getTag();
					if (isPlaying(position)) {
						updateElapsed(position);
						updateProgress();
						if (handler != null) {
							handler.postDelayed(AudioViewHolder.this.progressUpdater, 0L);
						}
					} else if (isStopped(position)) {
						if (progressBar.getProgress() != 0) {
							progressBar.setProgress(0);
						}
						showDuration();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		/**
		 * Set on each bind before setup, which may read it through showDuration.
		 */
		String audioPath;
		View divider;
		LinearLayout conversationLayout, audioLayout;
		String selectedText;
		RelativeLayout bubbleBackground;
		ImageView retryButton;
		TextView captionText, translatedToText;
		/**
		 * Belongs to the translation row; divider above belongs to the caption.
		 */
		View translationDivider;
		LinearLayout translatedContainer;
		ImageView translationRetryButton;
		PopupMenu popupMenu;


		AudioViewHolder(View itemView) {
			super(itemView);
			conversationLayout = (LinearLayout) itemView.findViewById(R.id.llConversation);
			bubbleBackground = (RelativeLayout) itemView.findViewById(R.id.rlBubble);
			audioLayout = (LinearLayout) itemView.findViewById(R.id.llAudioBubble);
			playButton = (ImageView) itemView.findViewById(R.id.ivPlayBtn);
			elapsedText = (TextView) itemView.findViewById(R.id.tvAudioTimeElapsed);
			audioText = (TextView) itemView.findViewById(R.id.tvAudioText);
			progressBar = (ProgressBar) itemView.findViewById(R.id.pbAudioProgress);
			loaderBar = (ProgressBar) itemView.findViewById(R.id.pbAudioLoader);
			retryButton = (ImageView) itemView.findViewById(R.id.ivAudioRetry);
			playButton.setOnClickListener(this);
			divider = itemView.findViewById(R.id.vBotAudioBubbleDivider);
			audioText.setTextIsSelectable(true);
			audioText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			audioText.setOnLongClickListener(this);

			captionText = (TextView) itemView.findViewById(R.id.tvCaption);
			translatedToText = (TextView) itemView.findViewById(R.id.tvTranslatedTo);
			translationDivider = itemView.findViewById(R.id.vBotBubbleDivider);
			translatedContainer = (LinearLayout) itemView.findViewById(R.id.llTranslatedToContainer);
			translationRetryButton = (ImageView) itemView.findViewById(R.id.ivTranslationRetry);

			Context context = itemView.getContext();

			Typeface customFont = BotController.getInstance().getFontTypeface(context);

			if (customFont != null) {
				audioText.setTypeface(customFont);
				captionText.setTypeface(customFont);
				translatedToText.setTypeface(customFont);
			}

			audioText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					audioText.performLongClick();
				}
			});

			audioText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						audioText.performClick();
					}
				}
			});

			translationRetryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTranslationLoading();
					int position = getAdapterPosition();
					BotChatConversation conversation = conversations.get(position);
					retryTranslation(conversation, position);
				}
			});
		}

		/**
		 * Runs on every bind. It tags the progress bar with the position, styles the bubble for
		 * its sender and brings the button and progress in line with the bubble's recorded
		 * playback state.
		 */
		private void setup(boolean isOfBot, final int position) {
			progressBar.setTag(position);

			if (isOfBot) {
				conversationLayout.setGravity(Gravity.LEFT);
				bubbleBackground.setBackgroundResource(R.drawable.chat_imagebubble_normal_left);
			} else {
				conversationLayout.setGravity(Gravity.RIGHT);
				bubbleBackground.setBackgroundResource(R.drawable.chat_imagebubble_normal_right);
				hideTranslation();
			}

			// A playing bubble resumes progress updates on the main looper. A paused one shows the
			// play icon, with progress and elapsed time frozen at the player's position. Any other
			// state resets.
			if (isPlaying(position)) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
				showPlaying();
			} else if (isPaused(position)) {
				playButton.setImageResource(R.drawable.chat_audio_play_normal);
				updateProgress();
				updateElapsed(position);
			} else {
				reset();
			}
		}

		void showPlaying() {
			playButton.setImageResource(R.drawable.chat_audio_pause_normal);
			startProgressUpdates();
		}

		@Override
		public void onClick(View v) {
			// With no active bubble, the tapped one plays. Tapping the active bubble toggles
			// between pause and play. Tapping another bubble stops the active one, marking it
			// STOPPED and rebinding it, before playing the new one.
			final int position = (Integer) v.getTag();

			if (!BotMediaController.getInstance().hasActiveBot()) {
				play(position);
			} else { // A media is playing
				if (BotMediaController.getInstance().getActiveBotId() == position) {//Same bubble, just play / pause...
					if (isPlaying(position)) {// Playing
						pause();
					} else { // Not playing
						play(position);
					}
				} else {
					//Different bubble, we stop whatever is currently playing
					stopAudio();
					play(position);
				}
			}
		}

		/**
		 * While BotMediaController has cleanup pending, playback is refused with a toast and the
		 * active bubble stays as it was. Otherwise the tapped bubble becomes active, its file
		 * plays and its state becomes PLAYING; the icon is not changed here.
		 */
		void play(int position) {
			((ScrBotChatConversation) context).setAudioActive(true);

			if (BotMediaController.getInstance().isCleanupPending()) {
				UiUtils.showToast(R.string.msg_cannot_play_while_recording, Toast.LENGTH_SHORT);
				return;
			} else {
				BotMediaController.getInstance().setActiveBotId(position);
			}

			MediaPlayerComponent.getInstance().play(audioPath);
			conversations.get(position).setAudioPlayState(BotMediaController.PlaybackState.PLAYING);
		}

		/**
		 * Pauses the shared player and records PAUSED on the active bubble, which is this one when
		 * reached from onClick.
		 */
		void pause() {
			MediaPlayerComponent.getInstance().pause();
			playButton.setImageResource(R.drawable.chat_audio_play_normal);
			conversations.get(BotMediaController.getInstance().getActiveBotId()).setAudioPlayState(BotMediaController.PlaybackState.PAUSED);
		}

		/**
		 * Removes pending progress updates before drawing the idle state, so the runnable cannot
		 * overwrite it.
		 */
		void reset() {
			if (handler != null) {
				handler.removeCallbacks(progressUpdater);
			}

			playButton.setImageResource(R.drawable.chat_audio_play_normal);

			progressBar.setProgress(0);
			showDuration();
		}

		public void setAudioPath(String path) {
			this.audioPath = path;
		}

		/**
		 * Playing requires an active bubble and PLAYING recorded on this one; the emptiness check
		 * keeps an empty list from being indexed.
		 */
		private boolean isPlaying(int position) {
			return BotMediaController.getInstance().hasActiveBot() && !conversations.isEmpty() && conversations.get(position).getAudioPlayState() == BotMediaController.PlaybackState.PLAYING;
		}

		private boolean isStopped(int position) {
			// && binds tighter than ||, so position -1 alone counts as stopped. Otherwise the
			// bubble must be marked STOPPED while the player is not playing.
			return position == -1 || !conversations.isEmpty() && conversations.get(position).getAudioPlayState() == BotMediaController.PlaybackState.STOPPED && !MediaPlayerComponent.getInstance().isPlaying();
		}

		/**
		 * Paused means PAUSED is recorded and the shared player is not playing at that moment.
		 */
		private boolean isPaused(int position) {
			return !conversations.isEmpty() && conversations.get(position).getAudioPlayState() == BotMediaController.PlaybackState.PAUSED && !MediaPlayerComponent.getInstance().isPlaying();
		}

		/**
		 * The duration comes from the file's metadata in milliseconds and is formatted with
		 * DateUtils. A missing duration becomes an empty string, which Long.parseLong rejects;
		 * that error, like any other here, is only logged, and the label keeps its old text.
		 */
		private void showDuration() {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

			try {
				mediaMetadataRetriever.setDataSource(audioPath);
				String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				elapsedText.setText(DateUtils.formatDuration(Long.parseLong(time == null ? "" : time)));
			} catch (Exception e) {
				Logger.log(Log.ERROR, "BotChatAdapter", "BUBBLE EXCEPTION : " + e.getMessage());
			}
		}

		private void startProgressUpdates() {
			handler = new Handler(Looper.getMainLooper());
			handler.post(progressUpdater);
		}

		private void updateElapsed(int position) {

			try {
				// Shows the player's current position only while this bubble is playing or paused;
				// otherwise, and on any exception, the holder is reset.
				if (isPlaying(position) || isPaused(position)) {
					String elapsed = DateUtils.formatDuration(MediaPlayerComponent.getInstance().getCurrentPosition());
					elapsedText.setText(elapsed);
				} else {
					reset();
				}
			} catch (Exception e) {
				reset();
			}
		}

		/**
		 * Progress is a whole-number percentage: 20000 ms into an 80000 ms track gives 25. A zero
		 * duration gives 0 instead of dividing by zero. The int product stays in range for
		 * positions below about 21.4 million ms.
		 */
		private void updateProgress() {
			// Duration of media file track in milliseconds.
			int duration = MediaPlayerComponent.getInstance().getDuration();
			// Current position of media file track in milliseconds.
			int currentPosition = MediaPlayerComponent.getInstance().getCurrentPosition();
			// Progress of current track in percentage.
			int progress = duration > 0 ? currentPosition * 100 / duration : 0;

			progressBar.setProgress(progress);
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press on the caption passes through the same host gate as in the text
			// holders.
			int position = (Integer) v.getTag();

			if (((ScrBotChatConversation) context).canShowBubbleMenu(audioText.getText().toString())) {
				resetSelectionState();
				showPopupMenu(this, position);
			}
			return true;
		}


		/**
		 * Same popup as the text holders, anchored to the audio caption.
		 */
		private void showPopupMenu(OnLongClickListener onLongClickListener, final int position) {
			popupMenu = new PopupMenu(context, audioText);
			popupMenu.getMenuInflater().inflate(R.menu.popup_bubble_menu, popupMenu.getMenu());

			//Check if the trend is available for translation and remove the translation menu option accordingly
			if (conversations != null && position < conversations.size()) {
				BotChatConversation conversation = conversations.get(position);
				if ((conversation.getBubbleTranslation() != null || !BotController.getInstance().isTranslationEnabled()) || conversation.isTranslationDisabled()) {
					popupMenu.getMenu().removeItem(R.id.iTranslate);
				}

				setupSelection(onLongClickListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.iTranslate:
								final BotChatConversation botChatConversation = conversations.get(position);
								playConversation(botChatConversation, position);
								logBubbleEvent("bubble_tapped_for_translate", FirebaseEventLogger.bubbleTapTranslateEvent, botChatConversation.getText());
								break;

							case R.id.iDictionary:
								ArrayList<Object> list = new ArrayList<>();
								list.add(selectedText);
								list.add(position);
								ChatEventDispatcher.dispatchEvent(1, 141, list);
								dictionaryLookedUp = true;
								logBubbleEvent("bubble_tapped_for_meaning", FirebaseEventLogger.bubbleTapMeaningEvent, selectedText);

								break;
							case R.id.iTTS:
								String text = audioText.getText().toString();
								((ScrBotChatConversation) context).speak(text);
								BotChatAdapter.this.notifyItemChanged(position);
								logBubbleEvent("bubble_tapped_for_speak", FirebaseEventLogger.bubbleTapSpeakEvent, text);
								break;
						}
						return true;
					}
				});

				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {
						if (bubbleSelected && !dictionaryLookedUp) {
							BotChatAdapter.this.notifyItemChanged(position);
						}
						resetSelectionState();
					}
				});
			}
		}

		private void setupSelection(final OnLongClickListener onLongClickListener) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL >= 23");
				this.audioText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			} else {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL <= 23");
				this.audioText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}

			this.audioText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int selectionStart = audioText.getSelectionStart();
							int selectionEnd = audioText.getSelectionEnd();

							if (selectionEnd - selectionStart > 0) {

								selectedText = audioText.getText().toString().substring(selectionStart, selectionEnd);

								// Cut at the first space as in the text holders, so selecting
								// "play again" keeps "play".
								int index = selectedText.indexOf(" ");

								if (index != -1) {
									selectionEnd -= (selectedText.length() - index);

									//Update selectedText
									selectedText = audioText.getText().toString().substring(selectionStart, selectionEnd);
								}


								//Remove Emojis and blank spaces
								selectedText = selectedText.replaceAll("[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]|[\\s]|[\\n]", "");
								if (StringUtils.isNullOrEmpty(selectedText.trim())) {
									popupMenu.getMenu().removeItem(R.id.iDictionary);
									audioText.setOnLongClickListener(onLongClickListener);
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								} else if (!openLinkIfUrl(selectedText)) {
									//Picking up the string at selection
									audioText.setOnLongClickListener(onLongClickListener);

									TextHighlighter textHighlighter = new TextHighlighter((ScrBotChatConversation) context);
									textHighlighter.highlight(audioText, selectionStart, selectionEnd);

									String selectedWord = context.getString(R.string.menu_dictionary);
									selectedWord = String.format(selectedWord, selectedText);
									popupMenu.getMenu().getItem(0).setTitle(selectedWord);

									if (!TranslationController.getInstance().isWordLongEnough(selectedText.trim()))
										popupMenu.getMenu().removeItem(R.id.iDictionary);

									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								}
							}
						}
					});
					return false;
				}
			});
			audioText.performLongClick();
		}

		private void showTranslationFailed() {
			translationDivider.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translatedToText.setText("Failed to translate");
		}

		private void showTranslationLoading() {
			captionText.setVisibility(View.GONE);
			translationDivider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);
			translatedToText.setText("Loading...");
		}

		private void showTranslation(BubbleTranslation bubbleTranslation) {
			captionText.setVisibility(View.VISIBLE);
			translationDivider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);

			String caption = bubbleTranslation.getTranslatedText();

			caption = resolvePlaceholders(caption, getAdapterPosition());
			captionText.setText(Html.fromHtml(caption));


			if (StringUtils.isNotBlank(bubbleTranslation.getFontType())) {
				Typeface typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + bubbleTranslation.getFontType() + ".ttf");
				captionText.setTypeface(typeface);
			}

			translatedToText.setText(bubbleTranslation.getTranslationDescription());
		}

		/**
		 * Hides the translation divider, not the caption divider, so the caption layout stays as
		 * binding left it.
		 */
		private void hideTranslation() {
			captionText.setVisibility(View.GONE);
			translationDivider.setVisibility(View.GONE);
			translatedToText.setVisibility(View.GONE);
		}
	}

	/*
	 This ViewHolder shows image bubbles with their text.
	*/

	private class ImageViewHolder extends RecyclerView.ViewHolder implements OnLongClickListener {

		/**
		 * Image bubble with a rounded thumbnail, loading text, retry button, selectable caption
		 * and translation row.
		 */
		RoundedImageView thumbnailView;
		TextView loadingText;
		ImageView retryButton;
		TextView bubbleText, captionText, translatedToText;
		LinearLayout conversationLayout, translatedContainer;
		RelativeLayout bubbleLayout;
		View divider;
		String selectedText;
		PopupMenu popupMenu;
		ImageView translationRetryButton;


		private ImageViewHolder(View itemView) {
			super(itemView);
			conversationLayout = (LinearLayout) itemView.findViewById(R.id.llConversation);
			bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.rlBubble);
			// The left-hand background is set once here, not per bind.
			bubbleLayout.setBackgroundResource(R.drawable.chat_imagebubble_normal_left);
			thumbnailView = (RoundedImageView) itemView.findViewById(R.id.ivImageThumbnail);
			retryButton = (ImageView) itemView.findViewById(R.id.ivImageRetry);
			loadingText = (TextView) itemView.findViewById(R.id.tvImageLoading);
			bubbleText = (TextView) itemView.findViewById(R.id.tvImageText);
			bubbleText.setTextIsSelectable(true);
			bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			bubbleText.setOnLongClickListener(this);

			captionText = (TextView) itemView.findViewById(R.id.tvCaption);
			translatedToText = (TextView) itemView.findViewById(R.id.tvTranslatedTo);
			divider = itemView.findViewById(R.id.vBotBubbleDivider);
			translatedContainer = (LinearLayout) itemView.findViewById(R.id.llTranslatedToContainer);
			translationRetryButton = (ImageView) itemView.findViewById(R.id.ivTranslationRetry);

			Context context = itemView.getContext();

			Typeface customFont = BotController.getInstance().getFontTypeface(context);

			if (customFont != null) {
				bubbleText.setTypeface(customFont);
				captionText.setTypeface(customFont);
				translatedToText.setTypeface(customFont);
			}

			bubbleText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bubbleText.performLongClick();
				}
			});

			bubbleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						bubbleText.performClick();
					}
				}
			});

			translationRetryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTranslationLoading();
					int position = getAdapterPosition();
					BotChatConversation conversation = conversations.get(position);
					retryTranslation(conversation, position);
				}
			});
		}

		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();

			if (((ScrBotChatConversation) context).canShowBubbleMenu(bubbleText.getText().toString())) {
				resetSelectionState();
				showPopupMenu(this, position);
			}

			return true;
		}

		private void showPopupMenu(OnLongClickListener onLongClickListener, final int position) {
			// Anchored to the caption, so the menu appears below the text rather than the image.
			popupMenu = new PopupMenu(context, bubbleText);
			popupMenu.getMenuInflater().inflate(R.menu.popup_bubble_menu, popupMenu.getMenu());

			//Check if the trend is available for translation and remove the translation menu option accordingly
			if (conversations != null && position < conversations.size()) {
				BotChatConversation conversation = conversations.get(position);

				if ((conversation.getBubbleTranslation() != null || !BotController.getInstance().isTranslationEnabled()) || conversation.isTranslationDisabled()) {
					popupMenu.getMenu().removeItem(R.id.iTranslate);
				}

				setupSelection(onLongClickListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.iDictionary:
								ArrayList<Object> list = new ArrayList<>();
								list.add(selectedText);
								list.add(position);
								ChatEventDispatcher.dispatchEvent(1, 141, list);

								dictionaryLookedUp = true;

								logBubbleEvent("bubble_tapped_for_meaning", FirebaseEventLogger.bubbleTapMeaningEvent, selectedText);
								break;

							case R.id.iTTS:
								final String text = bubbleText.getText().toString();

								((ScrBotChatConversation) context).speak(text);
								BotChatAdapter.this.notifyItemChanged(position);

								logBubbleEvent("bubble_tapped_for_speak", FirebaseEventLogger.bubbleTapSpeakEvent, text);
								break;

							case R.id.iTranslate:
								final BotChatConversation botChatConversation = conversations.get(position);
								playConversation(botChatConversation, position);

								logBubbleEvent("bubble_tapped_for_translate", FirebaseEventLogger.bubbleTapTranslateEvent, botChatConversation.getText());

								break;
						}
						return true;
					}
				});

				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {

						if (bubbleSelected && !dictionaryLookedUp) {
							BotChatAdapter.this.notifyItemChanged(position);
						}

						resetSelectionState();
					}
				});
			}
		}

		private void setupSelection(final OnLongClickListener onLongClickListener) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL >= 23");
				this.bubbleText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			} else {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL <= 23");
				this.bubbleText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}

			this.bubbleText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int selectionStart = bubbleText.getSelectionStart();
							int selectionEnd = bubbleText.getSelectionEnd();

							if (selectionEnd - selectionStart > 0) {

								// The selection is cut at the first space and stripped the same
								// way as in the text holders.
								selectedText = bubbleText.getText().toString().substring(selectionStart, selectionEnd);
								int index = selectedText.indexOf(" ");

								if (index != -1) {
									selectionEnd -= (selectedText.length() - index);

									//Update selectedText
									selectedText = bubbleText.getText().toString().substring(selectionStart, selectionEnd);
								}

								//Remove Emojis and blank spaces
								selectedText = selectedText.replaceAll("[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]|[\\s]|[\\n]", "");

								if (StringUtils.isNullOrEmpty(selectedText.trim())) {
									popupMenu.getMenu().removeItem(R.id.iDictionary);
									bubbleText.setOnLongClickListener(onLongClickListener);
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								} else if (!openLinkIfUrl(selectedText)) {
									//Picking up the string at selection
									bubbleText.setOnLongClickListener(onLongClickListener);

									TextHighlighter textHighlighter = new TextHighlighter((ScrBotChatConversation) context);
									textHighlighter.highlight(bubbleText, selectionStart, selectionEnd);

									String selectedWord = context.getString(R.string.menu_dictionary);
									selectedWord = String.format(selectedWord, selectedText);
									popupMenu.getMenu().getItem(0).setTitle(selectedWord);

									if (!TranslationController.getInstance().isWordLongEnough(selectedText.trim())) {
										popupMenu.getMenu().removeItem(R.id.iDictionary);
									}
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								}
							}
						}
					});
					return false;
				}
			});
			bubbleText.performLongClick();
		}

		private void showTranslationFailed() {
			divider.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translatedToText.setText("Failed to translate");
		}

		private void showTranslationLoading() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);
			translatedToText.setText("Loading...");
		}

		private void showTranslation(BubbleTranslation bubbleTranslation) {
			captionText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);

			String caption = bubbleTranslation.getTranslatedText();

			caption = resolvePlaceholders(caption, getAdapterPosition());
			captionText.setText(Html.fromHtml(caption));

			if (StringUtils.isNotBlank(bubbleTranslation.getFontType())) {
				Typeface typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + bubbleTranslation.getFontType() + ".ttf");
				captionText.setTypeface(typeface);
			}

			translatedToText.setText(bubbleTranslation.getTranslationDescription());
		}

		private void hideTranslation() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			translatedToText.setVisibility(View.GONE);
		}
	}

	/**
	 * Video bubble: a Glide-loaded thumbnail and a play button both hand off to the media preview
	 * screen. The caption, translation row and selection popup work as in the other holders.
	 */
	private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		RoundedImageView thumbnailView;
		ImageView retryButton;
		ImageView playButton;
		TextView loadingText;
		TextView bubbleText;
		TextView captionText, translatedToText;

		LinearLayout conversationLayout, translatedContainer;
		RelativeLayout bubbleLayout;
		View divider;
		String selectedText;
		PopupMenu popupMenu;
		ImageView translationRetryButton;

		public VideoViewHolder(View itemView) {
			super(itemView);
			conversationLayout = (LinearLayout) itemView.findViewById(R.id.llConversation);
			bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.rlBubble);
			bubbleLayout.setBackgroundResource(R.drawable.chat_imagebubble_normal_left);

			thumbnailView = (RoundedImageView) itemView.findViewById(R.id.ivVideoImage);
			retryButton = (ImageView) itemView.findViewById(R.id.ivVideoRetry);
			playButton = (ImageView) itemView.findViewById(R.id.ivVideoPlay);
			loadingText = (TextView) itemView.findViewById(R.id.tvVideoLoading);
			bubbleText = (TextView) itemView.findViewById(R.id.tvVideoText);
			bubbleText.setTextIsSelectable(true);
			bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			bubbleText.setOnLongClickListener(this);

			captionText = (TextView) itemView.findViewById(R.id.tvCaption);
			translatedToText = (TextView) itemView.findViewById(R.id.tvTranslatedTo);
			divider = itemView.findViewById(R.id.vBotBubbleDivider);
			translatedContainer = (LinearLayout) itemView.findViewById(R.id.llTranslatedToContainer);
			translationRetryButton = (ImageView) itemView.findViewById(R.id.ivTranslationRetry);

			Context context = itemView.getContext();

			Typeface customFont = BotController.getInstance().getFontTypeface(context);

			if (customFont != null) {
				bubbleText.setTypeface(customFont);
				captionText.setTypeface(customFont);
				translatedToText.setTypeface(customFont);
			}

			bubbleText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bubbleText.performLongClick();
				}
			});

			bubbleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						bubbleText.performClick();
					}
				}
			});

			translationRetryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTranslationLoading();
					int position = getAdapterPosition();
					BotChatConversation conversation = conversations.get(position);
					retryTranslation(conversation, position);
				}
			});
		}

		/**
		 * Relative paths get the video stream base URL from AppConfigurationController as a
		 * prefix, so "thumbs/intro.jpg" becomes <base>thumbs/intro.jpg. Without a storage
		 * configuration or base URL, or with an empty path, it returns after only making the view
		 * visible.
		 */
		public void loadThumbnail(String url, boolean isAbsoluteUrl) {
			thumbnailView.setVisibility(View.VISIBLE);
			int imageWidth = (int) context.getResources().getDimension(R.dimen.botThumbnailWidth);
			int imageHeight = (int) context.getResources().getDimension(R.dimen.botThumbnailHeight);

			if (!isAbsoluteUrl) {
				String baseUrl = "";

				UtterStorageConfiguration storageConfiguration = AppConfigurationController.getInstance().getStorageConfig();

				if (storageConfiguration != null) {
					baseUrl = storageConfiguration.getVideoStreamUrl();
				}

				if (StringUtils.isNullOrEmpty(baseUrl) || StringUtils.isNullOrEmpty(url)) {
					return;
				}

				url = baseUrl + url;
			}

			// Glide scales the image to the thumbnail dimensions with centerInside and shows the
			// catalogue placeholder until it arrives. A blank absolute URL gets the placeholder
			// directly.
			if (!StringUtils.isNullOrEmpty(url.trim())) {
				Glide.with(context).load(url)
						.apply(new RequestOptions().override(imageWidth, imageHeight).centerInside()
								.placeholder(R.drawable.catalogue_item_placeholder)

						).into(thumbnailView);

			} else {
				thumbnailView.setImageResource(R.drawable.catalogue_item_placeholder);
			}
		}

		/**
		 * Refused with a toast while cleanup is pending. Otherwise any active bubble audio is
		 * paused and marked PAUSED; with none, ongoing host speech is stopped. The preview then
		 * opens with the media path, the caption and the video flag.
		 */
		private void playVideo(String videopath, String caption) {
			if (BotMediaController.getInstance().isCleanupPending()) {
				UiUtils.showToast(R.string.msg_cannot_play_while_recording, Toast.LENGTH_SHORT);
			} else {
				BotMediaController.getInstance().setKeepAlive(true);

				if (BotMediaController.getInstance().hasActiveBot()) {
					MediaPlayerComponent.getInstance().pause();
					conversations.get(BotMediaController.getInstance().getActiveBotId()).setAudioPlayState(BotMediaController.PlaybackState.PAUSED);

				} else if (((ScrBotChatConversation) context).speechPlayer.isSpeaking()) {
					((ScrBotChatConversation) context).speechPlayer.stop();
				}

				BotMediaController.getInstance().prepareFolders();

				Intent intent = new Intent(context, ScrMediaPreview.class);
				intent.putExtra("EXTRA_VIDEO_PATH", videopath);
				intent.putExtra("EXTRA_CAPTION", caption);
				intent.putExtra("EXTRA_IS_VIDEO", true);
				context.startActivity(intent);
			}
		}

		/**
		 * Same guards as playVideo, but the id goes in the path extra with the YouTube flag and no
		 * caption. The id is passed as stored, not through stripTimestampOrNull.
		 */
		private void playYoutubeVideo(String videopath) {
			if (BotMediaController.getInstance().isCleanupPending()) {
				UiUtils.showToast(R.string.msg_cannot_play_while_recording, Toast.LENGTH_SHORT);
			} else {
				BotMediaController.getInstance().setKeepAlive(true);

				if (BotMediaController.getInstance().hasActiveBot()) {
					MediaPlayerComponent.getInstance().pause();
					conversations.get(BotMediaController.getInstance().getActiveBotId()).setAudioPlayState(BotMediaController.PlaybackState.PAUSED);
				} else if (((ScrBotChatConversation) context).speechPlayer.isSpeaking()) {
					((ScrBotChatConversation) context).speechPlayer.stop();
				}

				BotMediaController.getInstance().prepareFolders();

				Intent intent = new Intent(context, ScrMediaPreview.class);
				intent.putExtra("EXTRA_VIDEO_PATH", videopath);
				intent.putExtra("EXTRA_IS_YOUTUBE_VIDEO", true);
				context.startActivity(intent);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ivVideoPlay:
					break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();

			if (((ScrBotChatConversation) context).canShowBubbleMenu(bubbleText.getText().toString())) {
				resetSelectionState();
				showPopupMenu(this, position);
			}

			return true;
		}

		private void showPopupMenu(OnLongClickListener onLongClickListener, final int position) {
			popupMenu = new PopupMenu(context, bubbleText);
			popupMenu.getMenuInflater().inflate(R.menu.popup_bubble_menu, popupMenu.getMenu());

			//Check if the trend is available for translation and remove the translation menu option accordingly
			if (conversations != null && position < conversations.size()) {
				BotChatConversation conversation = conversations.get(position);

				if ((conversation.getBubbleTranslation() != null || !BotController.getInstance().isTranslationEnabled()) || conversation.isTranslationDisabled()) {
					popupMenu.getMenu().removeItem(R.id.iTranslate);
				}

				setupSelection(onLongClickListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.iDictionary:
								ArrayList<Object> list = new ArrayList<>();
								list.add(selectedText);
								list.add(position);
								ChatEventDispatcher.dispatchEvent(1, 141, list);

								dictionaryLookedUp = true;

								logBubbleEvent("bubble_tapped_for_meaning", FirebaseEventLogger.bubbleTapMeaningEvent, selectedText);
								break;

							case R.id.iTTS:
								final String text = bubbleText.getText().toString();

								((ScrBotChatConversation) context).speak(text);
								BotChatAdapter.this.notifyItemChanged(position);

								logBubbleEvent("bubble_tapped_for_speak", FirebaseEventLogger.bubbleTapSpeakEvent, text);
								break;

							case R.id.iTranslate:
								final BotChatConversation botChatConversation = conversations.get(position);

								playConversation(botChatConversation, position);
								logBubbleEvent("bubble_tapped_for_translate", FirebaseEventLogger.bubbleTapTranslateEvent, botChatConversation.getText());

								break;
						}
						return true;
					}
				});

				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {

						if (bubbleSelected && !dictionaryLookedUp) {
							BotChatAdapter.this.notifyItemChanged(position);
						}

						resetSelectionState();
					}
				});
			}
		}

		private void setupSelection(final OnLongClickListener onLongClickListener) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL >= 23");
				this.bubbleText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			} else {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL <= 23");
				this.bubbleText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}

			this.bubbleText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int selectionStart = bubbleText.getSelectionStart();
							int selectionEnd = bubbleText.getSelectionEnd();

							if (selectionEnd - selectionStart > 0) {

								selectedText = bubbleText.getText().toString().substring(selectionStart, selectionEnd);
								int index = selectedText.indexOf(" ");

								if (index != -1) {
									selectionEnd -= (selectedText.length() - index);

									//Update selectedText
									selectedText = bubbleText.getText().toString().substring(selectionStart, selectionEnd);
								}

								//Remove Emojis and blank spaces
								selectedText = selectedText.replaceAll("[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]|[\\s]|[\\n]", "");

								if (StringUtils.isNullOrEmpty(selectedText.trim())) {
									popupMenu.getMenu().removeItem(R.id.iDictionary);
									bubbleText.setOnLongClickListener(onLongClickListener);
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								} else if (!openLinkIfUrl(selectedText)) {
									//Picking up the string at selection
									bubbleText.setOnLongClickListener(onLongClickListener);

									TextHighlighter textHighlighter = new TextHighlighter((ScrBotChatConversation) context);
									textHighlighter.highlight(bubbleText, selectionStart, selectionEnd);

									String selectedWord = context.getString(R.string.menu_dictionary);
									selectedWord = String.format(selectedWord, selectedText);
									popupMenu.getMenu().getItem(0).setTitle(selectedWord);

									if (!TranslationController.getInstance().isWordLongEnough(selectedText.trim())) {
										popupMenu.getMenu().removeItem(R.id.iDictionary);
									}
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								}

							}
						}
					});
					return false;
				}
			});
			bubbleText.performLongClick();
		}

		private void showTranslation(BubbleTranslation bubbleTranslation) {
			captionText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);

			String caption = bubbleTranslation.getTranslatedText();
			caption = resolvePlaceholders(caption, getAdapterPosition());
			captionText.setText(Html.fromHtml(caption));
			if (StringUtils.isNotBlank(bubbleTranslation.getFontType())) {
				Typeface typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + bubbleTranslation.getFontType() + ".ttf");
				captionText.setTypeface(typeface);
			}

			translatedToText.setText(bubbleTranslation.getTranslationDescription());
		}

		private void hideTranslation() {

			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			translatedToText.setVisibility(View.GONE);
		}

		private void showTranslationFailed() {
			divider.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translatedToText.setText("Failed to translate");
		}

		private void showTranslationLoading() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);
			translatedToText.setText("Loading...");
		}
	}

	/**
	 * Holds just the command text; command bubbles have no popup or translation row.
	 */
	public class CommandViewHolder extends RecyclerView.ViewHolder {

		LinearLayout commandLayout;
		TextView commandText;

		public CommandViewHolder(View itemView) {
			super(itemView);

			commandLayout = (LinearLayout) itemView.findViewById(R.id.llCommand);
			commandText = (TextView) itemView.findViewById(R.id.tvCmdText);
		}
	}

	/**
	 * Star-rating bubble whose send button reports the chosen rating together with the bubble
	 * position.
	 */
	public class RatingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
		Button sendButton;
		RatingBar ratingBar;

		private RatingViewHolder(View itemView) {
			super(itemView);
			sendButton = (Button) itemView.findViewById(R.id.ivBotRatingSend);

			ratingBar = (RatingBar) itemView.findViewById(R.id.rbBotStar);
			// Attached at creation; onBindViewHolder attaches it again on each bind because
			// sending removes it.
			ratingBar.setOnRatingBarChangeListener(this);
			ratingBar.setRating(0f);

			sendButton.setOnClickListener(this);
			sendButton.setAlpha(0.5f);
			sendButton.setVisibility(View.GONE);
			sendButton.setEnabled(false);
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			Logger.log(Log.ERROR, "BotChatAdapter", fromUser + " fromUser");
			// One star is the minimum to send: at 1 or more the button is opaque and enabled,
			// below that half-transparent and disabled. A user rating under 1 is raised to 1, and
			// any change shows the send button.
			if (rating >= 1) {
				sendButton.setAlpha(1f);
				sendButton.setEnabled(true);
			} else {
				sendButton.setAlpha(0.5f);
				sendButton.setEnabled(false);
			}

			if (fromUser) {
				if (rating < 1) {
					ratingBar.setRating(1);
				}
			}
			sendButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			// Reads the position from the tag set during binding and truncates the stars to an
			// int, so 3.5 stars is sent as 3. Detaching the listener first keeps later rating
			// changes from altering the send button after submission; the position and rating go
			// out as a two-item list.
			int position = (int) v.getTag();
			int rating = (int) ratingBar.getRating();
			ratingBar.setOnRatingBarChangeListener(null);

			ChatEventDispatcher.dispatchEvent(16, 162, new ArrayList<>(Arrays.asList(position, rating)));
		}
	}

	/**
	 * GIF bubble that plays an animated file a limited number of times and then shows a play
	 * button; playCount counts completed loops.
	 */
	public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
		GifImageView gifView;
		ImageView retryButton;
		ImageView playButton;
		TextView loadingText;
		TextView bubbleText;
		TextView captionText, translatedToText;
		GifDrawable gifDrawable;
		int playCount = 0;

		LinearLayout conversationLayout, translatedContainer;
		RelativeLayout bubbleLayout;
		View divider;
		String selectedText;
		PopupMenu popupMenu;
		ImageView translationRetryButton;


		private GifViewHolder(View itemView) {
			super(itemView);

			conversationLayout = (LinearLayout) itemView.findViewById(R.id.llConversation);
			bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.rlBubble);
			bubbleLayout.setBackgroundResource(R.drawable.chat_imagebubble_normal_left);

			gifView = (GifImageView) itemView.findViewById(R.id.ivGifThumbnail);
			retryButton = (ImageView) itemView.findViewById(R.id.ivImageRetry);
			playButton = (ImageView) itemView.findViewById(R.id.ivGifPlay);
			playButton.setOnClickListener(null);
			loadingText = (TextView) itemView.findViewById(R.id.tvImageLoading);
			bubbleText = (TextView) itemView.findViewById(R.id.tvImageText);
			bubbleText.setVisibility(View.GONE);
			bubbleText.setTextIsSelectable(true);
			bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			bubbleText.setOnLongClickListener(this);

			captionText = (TextView) itemView.findViewById(R.id.tvCaption);
			translatedToText = (TextView) itemView.findViewById(R.id.tvTranslatedTo);
			divider = itemView.findViewById(R.id.vBotBubbleDivider);
			translatedContainer = (LinearLayout) itemView.findViewById(R.id.llTranslatedToContainer);
			translationRetryButton = (ImageView) itemView.findViewById(R.id.ivTranslationRetry);

			Context context = itemView.getContext();

			Typeface customFont = BotController.getInstance().getFontTypeface(context);

			if (customFont != null) {
				bubbleText.setTypeface(customFont);
				captionText.setTypeface(customFont);
				translatedToText.setTypeface(customFont);
			}

			bubbleText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bubbleText.performLongClick();
				}
			});

			bubbleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						bubbleText.performClick();
					}
				}
			});

			translationRetryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTranslationLoading();
					int position = getAdapterPosition();
					BotChatConversation conversation = conversations.get(position);
					retryTranslation(conversation, position);
				}
			});
		}

		/**
		 * Decodes the GIF from its local path, shows it and starts it at once. Each completed loop
		 * raises playCount; the fourth stops the animation, shows the play button and resets the
		 * count. A missing or unreadable file only logs an error, and the view keeps its previous
		 * drawable.
		 */
		public void loadGif(String url) {
			try {
				gifDrawable = new GifDrawable(url);

				gifView.setImageDrawable(gifDrawable);

				startGif();

				//Stop the animation after four loops
				gifDrawable.addAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationCompleted(int loopNumber) {
						if (++playCount >= 4) stopGif();
					}
				});
			} catch (Exception ex) {
				Logger.log(Log.ERROR, "BotChatAdapter", "GIF ERROR");
			}
		}

		/**
		 * Needs the drawable from a successful loadGif; that drawable's loop listener is the only
		 * caller.
		 */
		private void stopGif() {
			playButton.setVisibility(View.VISIBLE);
			gifDrawable.stop();
			playCount = 0;
		}

		private void startGif() {
			playButton.setVisibility(View.INVISIBLE);
			gifDrawable.start();
		}

		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();

			if (((ScrBotChatConversation) context).canShowBubbleMenu(bubbleText.getText().toString())) {
				resetSelectionState();
				showPopupMenu(this, position);
			}

			return true;
		}

		private void showPopupMenu(OnLongClickListener onLongClickListener, final int position) {
			popupMenu = new PopupMenu(context, bubbleText);
			popupMenu.getMenuInflater().inflate(R.menu.popup_bubble_menu, popupMenu.getMenu());

			//Check if the trend is available for translation and remove the translation menu option accordingly
			if (conversations != null && position < conversations.size()) {
				BotChatConversation conversation = conversations.get(position);

				if ((conversation.getBubbleTranslation() != null || !BotController.getInstance().isTranslationEnabled()) || conversation.isTranslationDisabled()) {
					popupMenu.getMenu().removeItem(R.id.iTranslate);
				}

				setupSelection(onLongClickListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.iDictionary:
								ArrayList<Object> list = new ArrayList<>();
								list.add(selectedText);
								list.add(position);
								ChatEventDispatcher.dispatchEvent(1, 141, list);

								dictionaryLookedUp = true;

								logBubbleEvent("bubble_tapped_for_meaning", FirebaseEventLogger.bubbleTapMeaningEvent, selectedText);
								break;

							case R.id.iTTS:
								final String text = bubbleText.getText().toString();

								((ScrBotChatConversation) context).speak(text);
								BotChatAdapter.this.notifyItemChanged(position);

								logBubbleEvent("bubble_tapped_for_speak", FirebaseEventLogger.bubbleTapSpeakEvent, text);
								break;

							case R.id.iTranslate:
								final BotChatConversation botChatConversation = conversations.get(position);
								playConversation(botChatConversation, position);

								logBubbleEvent("bubble_tapped_for_translate", FirebaseEventLogger.bubbleTapTranslateEvent, botChatConversation.getText());

								break;
						}
						return true;
					}
				});

				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {

						if (bubbleSelected && !dictionaryLookedUp) {
							BotChatAdapter.this.notifyItemChanged(position);
						}

						resetSelectionState();
					}
				});
			}
		}

		private void setupSelection(final OnLongClickListener onLongClickListener) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL >= 23");
				this.bubbleText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						menu.clear();
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			} else {
				Logger.log(Log.DEBUG, "BotChatAdapter", "API LEVEL <= 23");
				this.bubbleText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}
				});
			}

			this.bubbleText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int selectionStart = bubbleText.getSelectionStart();
							int selectionEnd = bubbleText.getSelectionEnd();

							if (selectionEnd - selectionStart > 0) {

								selectedText = bubbleText.getText().toString().substring(selectionStart, selectionEnd);
								int index = selectedText.indexOf(" ");

								if (index != -1) {
									selectionEnd -= (selectedText.length() - index);

									//Update selectedText
									selectedText = bubbleText.getText().toString().substring(selectionStart, selectionEnd);
								}

								//Remove Emojis and blank spaces
								selectedText = selectedText.replaceAll("[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]|[\\s]|[\\n]", "");

								if (StringUtils.isNullOrEmpty(selectedText.trim())) {
									popupMenu.getMenu().removeItem(R.id.iDictionary);
									bubbleText.setOnLongClickListener(onLongClickListener);
									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								} else if (!openLinkIfUrl(selectedText)) {
									//Picking up the string at selection
									bubbleText.setOnLongClickListener(onLongClickListener);

									TextHighlighter textHighlighter = new TextHighlighter((ScrBotChatConversation) context);
									textHighlighter.highlight(bubbleText, selectionStart, selectionEnd);

									String selectedWord = context.getString(R.string.menu_dictionary);
									selectedWord = String.format(selectedWord, selectedText);
									popupMenu.getMenu().getItem(0).setTitle(selectedWord);

									if (!TranslationController.getInstance().isWordLongEnough(selectedText.trim()))
										popupMenu.getMenu().removeItem(R.id.iDictionary);

									popupMenu.show();
									bubbleSelected = true;
									logBubbleEvent("bubble_tapped", FirebaseEventLogger.bubbleTappedEvent, selectedText);
								}

							}
						}
					});
					return false;
				}
			});
			bubbleText.performLongClick();
		}

		private void showTranslationFailed() {
			divider.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.GONE);
			translatedContainer.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translatedToText.setText("Failed to translate");
		}

		private void showTranslationLoading() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);
			translatedToText.setText("Loading...");
		}

		private void showTranslation(BubbleTranslation bubbleTranslation) {
			captionText.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			translatedContainer.setVisibility(View.VISIBLE);
			translatedToText.setVisibility(View.VISIBLE);
			translationRetryButton.setVisibility(View.GONE);

			String caption = bubbleTranslation.getTranslatedText();

			caption = resolvePlaceholders(caption, getAdapterPosition());
			captionText.setText(Html.fromHtml(caption));

			if (StringUtils.isNotBlank(bubbleTranslation.getFontType())) {
				Typeface typeface = FontLoader.loadTypeface(context.getAssets(), "fonts/" + bubbleTranslation.getFontType() + ".ttf");
				captionText.setTypeface(typeface);
			}

			translatedToText.setText(bubbleTranslation.getTranslationDescription());
		}

		private void hideTranslation() {
			captionText.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			translatedToText.setVisibility(View.GONE);
		}
	}
}

/*
 * Binds a video chat message into a reused bubble view and handles taps on it. bind runs the
 * shared ChatBubble binding and takes the holder from the view's tag. bindContent then picks the
 * bubble and play-button drawables from the correct/incorrect status, and computeIsOutgoing shows
 * the retry, loading or play view for the media status. bind then loads a thumbnail and styles the
 * caption. The binder is its own click listener: a thumbnail tap dispatches an event carrying the
 * conversation, and a retry tap asks ChatController to sync the media.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.utter.mm.R;

public class ChatVideoBubbleBinder extends ChatBubble implements View.OnClickListener {

	private static String bubbleTag = "VideoBubble";

	private ChatVideoViewHolder viewHolder2;

	public ChatVideoBubbleBinder(ChatConversation aConversation) {
		super(aConversation);
	}

	@Override
	public void bind(View aView, Context aContext, int aPosition, boolean aIsFirstOfType) {
		super.bind(aView, aContext, aPosition, aIsFirstOfType);

		// The view's tag must be a ChatVideoViewHolder, or this cast throws.
		viewHolder2 = (ChatVideoViewHolder) aView.getTag();

		// bind common view
		bindContent();

		computeIsOutgoing();

		// add all on click listeners
		viewHolder2.thumbnailLayout.setOnClickListener(this);

		// Reset to grey first, so that if both lookups below return null the reused view does not
		// keep another message's thumbnail.
		viewHolder2.thumbnailImage.setImageResource(R.color.grey_1);

		int mediaWidth = (int) UtterApp.appContext.getResources().getDimension(R.dimen.chat_conv_image_video_bubble_width);
		// Tries the media store first and falls back to MediaUtils, asking for a square thumbnail
		// at the bubble width.
		Bitmap videoBitmap = MediaUtils.getVideoThumbnailFromMediaStore(aContext.getContentResolver(), conversation.getMediaPath(), 1);
		if (videoBitmap == null) {
			videoBitmap = MediaUtils.getInstance().getVideoThumbnail(conversation.getMediaPath(), mediaWidth, mediaWidth);
		}

		if (videoBitmap != null) {
			viewHolder2.thumbnailImage.setImageBitmap(videoBitmap);
		}

		viewHolder2.videoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		setupText(viewHolder2.videoText);
	}

	@Override
	protected void bindContent() {
		int bubbleBackground = -1;
		int playButtonBackground;
		// Statuses 3 and 5 are normal, 1 is correct, 2 is wrong, and 4 is correct with praise. Any
		// other value sets both drawables to -1, so neither is changed.
		switch (conversation.getCorrectIncorrectStatus()) {
		case 3:
		case 5:
			bubbleBackground = (isOutgoing ? R.drawable.chat_imagebubble_normal_right : R.drawable.chat_imagebubble_normal_left);
			playButtonBackground = R.drawable.chat_audioplay_normal;
			break;
		case 1:
			bubbleBackground = (isOutgoing ? R.drawable.chat_imagebubble_correct_right : R.drawable.chat_imagebubble_correct_left);
			playButtonBackground = R.drawable.chat_audioplay_correct;
			break;
		case 2:
			bubbleBackground = (isOutgoing ? R.drawable.chat_imagebubble_wrong_right : R.drawable.chat_imagebubble_wrong_left);
			playButtonBackground = R.drawable.chat_audioplay_wrong;
			break;
		case 4:
			// correct bubble with the praise view shown
			bubbleBackground = (isOutgoing ? R.drawable.chat_imagebubble_correct_right : R.drawable.chat_imagebubble_correct_left);
			playButtonBackground = R.drawable.chat_audioplay_correct;
			setViewVisible(viewHolder2.praiseLayout, true);
			break;
		default:
			bubbleBackground = -1;
			playButtonBackground = -1;
			break;
		}

		// change background
		if (bubbleBackground != -1) {
			viewHolder2.bubbleLayout.setBackgroundResource(bubbleBackground);
		}
		if (playButtonBackground != -1) {
			viewHolder2.playButton.setImageDrawable(context.getResources().getDrawable(playButtonBackground));
		}
	}

	/**
	 * Chooses the controls from the media status. Status 0 shows retry and wires its click. Status
	 * 1 shows the loading text. Status 2 shows neither. The play button is visible only when
	 * neither retry nor loading is, which includes unknown statuses. For an unknown status the
	 * retry listener is left as it was.
	 */
	private void computeIsOutgoing() {
		boolean isRetryVisible = false;
		boolean isTextLoadingVisible = false;

		// handle retry and loading views
		switch(conversation.getMediaStatus()) {
		case 0:
			isRetryVisible = true;
			viewHolder2.retryButton.setOnClickListener(this);
			break;
		case 1:
			isTextLoadingVisible = true;
			// Clears any listener the reused retry button may still hold from an earlier binding.
			viewHolder2.retryButton.setOnClickListener(null);
			break;
		case 2:
			viewHolder2.retryButton.setOnClickListener(null);
			break;
		}
		
		setViewVisible(viewHolder2.retryButton, isRetryVisible);
		setViewVisible(viewHolder2.loadingText, isTextLoadingVisible);
		setViewVisible(viewHolder2.playButton, !isRetryVisible && !isTextLoadingVisible);
	}

	@Override
	public void onClick(View aView) {
		// Clicks are told apart by view id. The thumbnail only dispatches when a media path
		// exists. Bus key 1 and event key 6 are passed as they stand.
		switch (aView.getId()) {
		case R.id.rlVideoThumbnail: {
			if (conversation.getMediaPath() != null) {
				ChatEventDispatcher.dispatchEvent(1, 6, conversation);
			}
			break;
		}
		case R.id.ivVideoRetry: {
		    ChatController.getInstance().syncMedia(conversation);
			break;
		}
		}
	}
}

/*
 * Finds each view of a video bubble by id once. The binder sets click listeners on thumbnailLayout
 * and retryButton and switches the visibility of playButton, retryButton and loadingText.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

/**
 * ViewHolder for a screen having Chat Video messages.
 * 
 */
public class ChatVideoViewHolder extends BubbleViewHolder2 {
	// body views
	LinearLayout videoBubbleLayout;

	RelativeLayout thumbnailLayout;
	ImageView thumbnailImage;
	TextView videoText;
	ImageView playButton;
	ImageView retryButton;
	TextView loadingText;

	public ChatVideoViewHolder(View aBaseView) {
		super(aBaseView);

		videoBubbleLayout = (LinearLayout) aBaseView.findViewById(R.id.llVideoBubble);
		// Its id is rlVideoThumbnail, which the binder's onClick matches to dispatch the video
		// event.
		thumbnailLayout = (RelativeLayout) aBaseView.findViewById(R.id.rlVideoThumbnail);
		thumbnailImage = (ImageView) aBaseView.findViewById(R.id.ivVideoImage);
		videoText = (TextView) aBaseView.findViewById(R.id.tvVideoText);
		playButton = (ImageView) aBaseView.findViewById(R.id.ivVideoPlay);
		// Its id is ivVideoRetry, which onClick matches to resync the media.
		retryButton = (ImageView) aBaseView.findViewById(R.id.ivVideoRetry);
		loadingText = (TextView) aBaseView.findViewById(R.id.tvVideoLoading);
	}
}

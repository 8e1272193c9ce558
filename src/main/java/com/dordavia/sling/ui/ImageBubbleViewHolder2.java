/*
 * Caches the image-specific child views of an image chat bubble, on top of the views
 * BubbleViewHolder2 looks up, so ImageBubbleChatItem can rebind them without repeated lookups.
 */
package com.dordavia.sling.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class ImageBubbleViewHolder2 extends BubbleViewHolder2 {
    LinearLayout containerLayout;
    RelativeLayout thumbnailLayout;
    ImageView thumbnailView;
    TextView textView;
    TextView loadingText;
    ImageView retryButton;

    /**
     * Each cast assumes the layout's view type for that id; a mismatch throws ClassCastException.
     */
    public ImageBubbleViewHolder2(View view) {
        super(view);
        containerLayout = (LinearLayout) view.findViewById(R.id.llImageBubble);
        thumbnailLayout = (RelativeLayout) view.findViewById(R.id.rlImageThumbnail);
        thumbnailView = (ImageView) view.findViewById(R.id.ivImageThumbnail);
        textView = (TextView) view.findViewById(R.id.tvImageText);
        retryButton = (ImageView) view.findViewById(R.id.ivImageRetry);
        loadingText = (TextView) view.findViewById(R.id.tvImageLoading);
    }
}

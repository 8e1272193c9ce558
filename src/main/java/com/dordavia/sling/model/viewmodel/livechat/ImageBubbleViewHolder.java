/*
 * Adds the views of an image message to the shared chat row views: the thumbnail and its
 * container, the retry icon and the loading text.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;

public class ImageBubbleViewHolder extends BubbleViewHolder {
    LinearLayout llImageBubble;
    RelativeLayout rlImageThumbnail;
    ImageView ivImageThumbnail;
    ImageView ivImageRetry;
    TextView tvImageLoading;

    public ImageBubbleViewHolder(View v) {
        super(v);
        llImageBubble=(LinearLayout) v.findViewById(R.id.llImageBubble);
        rlImageThumbnail =(RelativeLayout) v.findViewById(R.id.rlImageThumbnail);
        ivImageThumbnail =(ImageView) v.findViewById(R.id.ivImageThumbnail);
        ivImageRetry =(ImageView) v.findViewById(R.id.ivImageRetry);
        tvImageLoading =(TextView) v.findViewById(R.id.tvImageLoading);
    }


}

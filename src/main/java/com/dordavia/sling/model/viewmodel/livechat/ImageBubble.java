/*
 * Binds an image message: the base text, time and alignment first, then a background chosen from
 * the correct/incorrect status, then the thumbnail and its transfer state. The thumbnail comes
 * from the local media file when it exists. Otherwise a grey placeholder is shown, and a download
 * may start. The retry icon and the loading text depend on the media status. The bubble is also
 * the click listener for the thumbnail and the retry icon.
 */
package com.dordavia.sling.model.viewmodel.livechat;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordavia.sling.config.LiveChatController;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.util.AppStorage;
import com.dordavia.sling.model.livechat.LiveChatConversation;
import com.dordavia.sling.ui.ItemActionListener;
import com.dordavia.utter.mm.R;

import java.io.File;

public class ImageBubble extends Bubble implements View.OnClickListener {
    private static String TAG=ImageBubble.class.getSimpleName();
    private ImageBubbleViewHolder imageBubbleViewHolder;

    public ImageBubble(LiveChatConversation conversation) {
        super(conversation);
    }

    public ImageBubble(LiveChatConversation conversation, ItemActionListener fragmentListener) {
        super(conversation, fragmentListener);
        this.fragmentListener=fragmentListener;
    }

    @Override
    public void render(Context context, BubbleViewHolder holder, int position, boolean isActiveChat) {
        // Runs populateViews, and so the overridden setText, before imageBubbleViewHolder is
        // assigned. Code run during super.render must therefore not use that field directly.
        super.render(context, holder, position, isActiveChat);
        this.imageBubbleViewHolder=(ImageBubbleViewHolder) holder;
        setBackground();
        setMediaBackground();
        imageBubbleViewHolder.rlImageThumbnail.setOnClickListener(this);
    }

    @Override
    protected void setText() {
        // The base method has already set the text and posted the separator width update, so the
        // separator exists at this point only when the layout has one.
        super.setText();
        // Remove the separator's right alignment for image bubbles.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams correctedTextSeparatorLayoutParams=(RelativeLayout.LayoutParams) imageBubbleViewHolder.vCorrectedTextSeparator.getLayoutParams();
                correctedTextSeparatorLayoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                imageBubbleViewHolder.vCorrectedTextSeparator.requestLayout();
            }
        });
    }

    @Override
    protected void setBackground() {
        int backgroundDrawableId=-1;
        toggleVisibility(imageBubbleViewHolder.llPraise, false);
        // Statuses outside 1 to 5 leave the row's current background unchanged.
        switch (conversation.getCorrectIncorrectStatus()) {
            case 3:
            case 5:
                backgroundDrawableId=isMine() ? R.drawable.chat_imagebubble_normal_right : R.drawable.chat_imagebubble_normal_left;
                break;
            case 1:
                backgroundDrawableId=R.drawable.chat_imagebubble_correct_right;
                if (!isMine()) backgroundDrawableId=R.drawable.chat_imagebubble_correct_left;
                break;
            case 2:
                backgroundDrawableId=R.drawable.chat_imagebubble_wrong_right;
                if (!isMine()) backgroundDrawableId=R.drawable.chat_imagebubble_wrong_left;
                break;
            case 4:
                backgroundDrawableId=R.drawable.chat_imagebubble_correct_right;
                if (!isMine()) backgroundDrawableId=R.drawable.chat_imagebubble_correct_left;
                // Praise is only ever shown here. It is hidden above for every other status.
                toggleVisibility(imageBubbleViewHolder.llPraise, true);
                break;
        }
        if (backgroundDrawableId != -1)
            imageBubbleViewHolder.rlBubble.setBackgroundResource(backgroundDrawableId);
    }

    private void setMediaBackground() {
        int mediaStatus=conversation.getMediaStatus();
        boolean showRetryIcon=false, showLoadingText=false;
        String imagePath=conversation.getMediaPath();
        String mediaDest=AppStorage.resolveMediaFile(isMine() ? AppStorage.MessageFolder.SENT : AppStorage.MessageFolder.RECEIVED, AppStorage.MediaType.IMAGE, imagePath);
        File file=new File(mediaDest);
        // A file that exists is shown as it is. Status 2 also starts an upload of that file to the
        // media folder path plus the media path.
        if (file.exists()) {
            Glide.with(context).load(file).apply(new RequestOptions().centerCrop().placeholder(R.color.grey_1)).into(imageBubbleViewHolder.ivImageThumbnail);
            imageBubbleViewHolder.ivImageRetry.setOnClickListener(null);
            if (mediaStatus == 2) {
                LiveChatController.getInstance().uploadMedia(conversation.getId(), mediaDest, S3FileTransferHelper.getInstance().getMediaFolder() + conversation.getMediaPath());
            }
        } else {
            // Loading the grey color replaces any image left in a recycled view from an earlier
            // bind.
            Glide.with(context).load(Integer.valueOf(R.color.grey_1)).apply(new RequestOptions().centerCrop().placeholder(R.color.grey_1)).into(imageBubbleViewHolder.ivImageThumbnail);
            // Only status 3 starts a download when the file is missing. The loading text is then
            // shown, and the retry icon stays hidden.
            if (mediaStatus == 3) {
                showLoadingText=true;
                mediaDest=AppStorage.resolveMediaFile(isMine() ? AppStorage.MessageFolder.SENT : AppStorage.MessageFolder.RECEIVED, AppStorage.MediaType.IMAGE, imagePath);
                LiveChatController.getInstance().downloadMedia(conversation.getId(), S3FileTransferHelper.getInstance().getMediaFolder() + imagePath, mediaDest);
                imageBubbleViewHolder.ivImageRetry.setOnClickListener(null);
            }
        }
        // Example: status 1 shows the retry icon and makes it clickable, status 2 shows the
        // loading text, and any other status leaves both flags as set above.
        switch (mediaStatus) {
            case 1:
                showRetryIcon=true;
                imageBubbleViewHolder.ivImageRetry.setOnClickListener(this);
                break;
            case 2:
                imageBubbleViewHolder.ivImageRetry.setOnClickListener(null);
                showLoadingText=true;
                break;
        }
        toggleVisibility(imageBubbleViewHolder.ivImageRetry, showRetryIcon);
        toggleVisibility(imageBubbleViewHolder.tvImageLoading, showLoadingText);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivImageRetry:
                LiveChatController.getInstance().syncMedia(conversation);
                break;
            case R.id.rlImageThumbnail:
                // Sends action 7 to the listener only when the message has a media path. Without
                // one, a tap on the thumbnail does nothing.
                if (conversation.getMediaPath() != null)
                    fragmentListener.onItemAction(7, conversation);
                break;
        }
    }
}

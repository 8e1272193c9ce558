/*
 * Renders a chat message bubble that carries an image. bind fetches the recycled holder from the
 * view's tag and stores it in imageHolder. bindContent, updateMediaControls and onClick all read
 * that field, so bind must run before them. bindContent picks the bubble background from the
 * correctness status and the direction held in the inherited fields. updateMediaControls shows the
 * retry or loading controls from the media status. The thumbnail comes from MediaStore, or else is
 * decoded from the file. Clicks on the thumbnail dispatch an event, and clicks on retry ask
 * ChatController to sync the media again.
 */
package com.dordavia.sling.ui;

import com.common.framework.logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.config.ChatController;
import com.dordavia.sling.media.MediaUtils;
import com.dordavia.sling.model.ChatConversation;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.utter.mm.R;

public class ImageBubbleChatItem extends ChatBubble implements View.OnClickListener {

    private static String TAG = "ImageBubble";

    /**
     * The holder from the most recent bind, shared with bindContent, updateMediaControls and the
     * click handler.
     */
    private ImageBubbleViewHolder2 imageHolder;

    public ImageBubbleChatItem(ChatConversation chatView) {
        super(chatView);
    }

    @Override
    public void bind(View convertView, Context context, int position, boolean hasPrevious) {
        super.bind(convertView, context, position, hasPrevious);

        // The view's tag must already hold an ImageBubbleViewHolder2, or this cast throws
        // ClassCastException.
        imageHolder = (ImageBubbleViewHolder2) convertView.getTag();

        // imageHolder was assigned just above, so these two calls see the holder for this view.
        bindContent();
        updateMediaControls();

        imageHolder.thumbnailLayout.setOnClickListener(this);

        String thumbnailPath = conversation.getMediaPath();
        Logger.log(3, TAG, "render(): Thumbnail path: " + thumbnailPath);

        // A grey placeholder goes in first, so a recycled view does not keep the previous
        // message's image when neither source below yields a bitmap.
        imageHolder.thumbnailView.setImageResource(R.color.grey_1);

        // The bubble width dimension is converted to pixels and truncated to an int, then used as
        // both the width and height bound for decoding.
        int imageBubbleWidth = (int) UtterApp.appContext.getResources().getDimension(R.dimen.chat_conv_image_video_bubble_width);
        Bitmap image = MediaUtils.getImageThumbnailFromMediaStore(context.getContentResolver(), conversation.getMediaPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // A null MediaStore thumbnail makes the code fall back to decoding a sampled bitmap
        // straight from the media path.
        if (image == null) {
            image = ImageUtil.decodeSampledBitmap(conversation.getMediaPath(), imageBubbleWidth, imageBubbleWidth);
        }
        // If both sources return null, the grey placeholder stays.
        if (image != null) {
            imageHolder.thumbnailView.setImageBitmap(image);
        }

        imageHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        setupText(imageHolder.textView);
    }

    @Override
    protected void bindContent() {
        // -1 marks "no match"; for a status outside 1 to 5 the background is left as the recycled
        // view had it.
        int bgResource = -1;
        // Statuses 1 and 4 use the correct drawable, 2 the wrong one, and 3 and 5 the normal one,
        // each in its right or left variant chosen by isOutgoing.
        switch (conversation.getCorrectIncorrectStatus()) {
            case 1:
                bgResource = isOutgoing ? R.drawable.chat_imagebubble_correct_right : R.drawable.chat_imagebubble_correct_left;
                break;

            case 2:
                bgResource = isOutgoing ? R.drawable.chat_imagebubble_wrong_right : R.drawable.chat_imagebubble_wrong_left;
                break;

            case 4:
                bgResource = isOutgoing ? R.drawable.chat_imagebubble_correct_right : R.drawable.chat_imagebubble_correct_left;
                // Status 4 is the only case here that makes praiseLayout visible.
                setViewVisible(imageHolder.praiseLayout, true);
                break;

            case 3:
            case 5:
                bgResource = isOutgoing ? R.drawable.chat_imagebubble_normal_right : R.drawable.chat_imagebubble_normal_left;
                break;
        }

        if (bgResource != -1) {
            imageHolder.bubbleLayout.setBackgroundResource(bgResource);
        }
    }

    private void updateMediaControls() {
        // Both flags start false, so status 2 or any unlisted status hides both retry and loading.
        boolean showRetry = false;
        boolean showLoading = false;
        switch (conversation.getMediaStatus()) {
            case 0:
                showRetry = true;
                // The retry listener is attached only in the case that shows the button; statuses
                // 1 and 2 clear it.
                imageHolder.retryButton.setOnClickListener(this);
                break;
            case 1:
                showLoading = true;
                imageHolder.retryButton.setOnClickListener(null);
                // Outgoing media shows no loading indicator
                if (isOutgoing)
                    showLoading = false;
                break;
            case 2:
                imageHolder.retryButton.setOnClickListener(null);
                break;
        }

        // Visibility is applied after the switch, so each status sets both views in one place.
        setViewVisible(imageHolder.retryButton, showRetry);
        setViewVisible(imageHolder.loadingText, showLoading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlImageThumbnail:
                // The event is dispatched only when the conversation has a media path.
                if (conversation.getMediaPath() != null)
                    ChatEventDispatcher.dispatchEvent(1, 7, conversation);
                break;

            case R.id.ivImageRetry:
                // Retry hands the whole conversation to ChatController.syncMedia.
                ChatController.getInstance().syncMedia(conversation);
                break;
        }
    }
}

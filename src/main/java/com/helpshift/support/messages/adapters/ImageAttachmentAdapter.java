/*
 * Renders an admin image attachment whose preview, dimming, progress indicator and tap handling
 * follow the message's download state. For each state, populate chooses which image path to load,
 * whether to dim it, what the size line says and which of the download button and progress bar are
 * shown. It applies all of this to the holder on every bind. The download button and the image,
 * when tappable, both call the listener's onImageClick with the bound message.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.AdminImageMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.support.views.HSRoundedImageView;
import com.helpshift.util.ThemeUtils;

class ImageAttachmentAdapter extends MessageAdapter {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem message) {
        populate((ImageAttachmentViewHolder) holder, (AdminImageMessage) message);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    ImageAttachmentAdapter(Context context) {
        super(context);
    }

    public ImageAttachmentViewHolder createHolder(ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.hs__msg_attachment_image, parent, false);
        return new ImageAttachmentViewHolder(rowView);
    }

    public void populate(final ImageAttachmentViewHolder vh, final AdminImageMessage message) {
        // The defaults describe an image still in progress: dimmed and tappable, progress
        // container shown, button and bar hidden, formatted size as the second line.
        String imageUrl = null;
        String imageDetails = "";
        String fileSize = message.getFormattedFileSize();
        boolean imageAlpha = true;
        boolean progressContainerVisible = true;
        boolean progressBarVisible = false;
        boolean downloadButtonVisible = false;
        boolean imageClickable = true;

        // For example, THUMBNAIL_DOWNLOADED loads the thumbnail at 0.25 alpha and shows the
        // download button in the progress container with the bar hidden. Both the button and the
        // image then open the image on tap.
        switch (message.state) {
            case DOWNLOAD_NOT_STARTED:
                // This state and THUMBNAIL_DOWNLOADING set the same values: no image path, the
                // not-downloaded description and a visible download button.
                imageUrl = null;
                imageDetails = context.getString(R.string.hs__image_not_downloaded_voice_over, message.getFormattedFileSize());
                downloadButtonVisible = true;
                break;
            case THUMBNAIL_DOWNLOADING:
                imageDetails = context.getString(R.string.hs__image_not_downloaded_voice_over, message.getFormattedFileSize());
                downloadButtonVisible = true;
                imageUrl = null;
                break;
            case THUMBNAIL_DOWNLOADED:
                imageUrl = message.getThumbnailPath();
                imageDetails = context.getString(R.string.hs__image_not_downloaded_voice_over, message.getFormattedFileSize());
                downloadButtonVisible = true;
                break;
            // While the full image downloads, the thumbnail stays dimmed, the size line shows
            // progress and the image is not tappable. The download button is also hidden, so the
            // row takes no taps.
            case IMAGE_DOWNLOADING:
                imageUrl = message.getThumbnailPath();
                fileSize = message.getProgressText();
                imageDetails = context.getString(R.string.hs__image_downloading_voice_over, message.getDownloadProgress(), message.getFormattedFileSize());
                imageAlpha = true;
                progressBarVisible = true;
                imageClickable = false;
                break;
            // Only a finished image is shown at full opacity, with the whole progress overlay
            // hidden.
            case IMAGE_DOWNLOADED:
                imageUrl = message.getImagePath();
                imageDetails = context.getString(R.string.hs__image_downloaded_voice_over);
                imageAlpha = false;
                progressContainerVisible = false;
                progressBarVisible = false;
                break;
            // Any other state shows the progress bar over the dimmed image and loads no path.
            default:
                progressBarVisible = true;
                break;
        }

        MessageOptions messageOptions = message.getMessageOptions();

        setVisible(vh.progressContainer, progressContainerVisible);
        setVisible(vh.progressBar, progressBarVisible);
        setVisible(vh.downloadButton, downloadButtonVisible);

        // Every state except IMAGE_DOWNLOADED keeps imageAlpha true, so the preview is drawn at a
        // quarter opacity under the overlay.
        if (imageAlpha) {
            vh.image.setAlpha(0.25f);
        } else {
            vh.image.setAlpha(1f);
        }

        // Always visible; only its text changes with the state.
        setVisible(vh.fileSize, true);

        // Called on every bind, with null in the states that set no path, so each bind passes the
        // image for the current message instead of leaving the recycled one.
        vh.image.loadImage(imageUrl);

        if (messageOptions.isDateVisible()) {
            vh.date.setText(message.getFormattedDate());
        }
        setVisible(vh.date, messageOptions.isDateVisible());

        vh.fileSize.setText(fileSize);

        // One listener serves both the button and the image, so tapping either gives the same
        // onImageClick.
        View.OnClickListener showFullImageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(message);
                }
            }
        };

        // Listeners are cleared when not wanted, because a recycled holder would otherwise keep
        // those of its previous message.
        if (downloadButtonVisible) {
            vh.downloadButton.setOnClickListener(showFullImageListener);
        } else {
            vh.downloadButton.setOnClickListener(null);
        }

        if (imageClickable) {
            vh.image.setOnClickListener(showFullImageListener);
        } else {
            vh.image.setOnClickListener(null);
        }

        vh.image.setContentDescription(imageDetails);
        vh.layout.setContentDescription(buildVoiceOverText(message));
    }

    /**
     * Non-static, so its constructor can use the adapter's context to tint the arrow and progress
     * bar.
     */
    protected final class ImageAttachmentViewHolder extends RecyclerView.ViewHolder {
        final View layout;
        final HSRoundedImageView image;
        final View downloadButton;
        final View progressContainer;
        final ProgressBar progressBar;
        final TextView fileSize;
        final TextView date;

        ImageAttachmentViewHolder(View rowView) {
            super(rowView);
            layout = rowView.findViewById(R.id.admin_image_message_layout);
            image = (HSRoundedImageView) rowView.findViewById(R.id.admin_attachment_imageview);
            downloadButton = rowView.findViewById(R.id.download_button);
            progressContainer = rowView.findViewById(R.id.download_progressbar_container);
            progressBar = (ProgressBar) rowView.findViewById(R.id.download_attachment_progressbar);
            fileSize = (TextView) rowView.findViewById(R.id.attachment_file_size);
            date = (TextView) rowView.findViewById(R.id.date);

            // The arrow is looked up only for a one-time tint; no field keeps it.
            ImageView downArrow = (ImageView) rowView.findViewById(R.id.hs_download_foreground_view);
            ThemeUtils.applyColor(context, downArrow.getDrawable(), R.attr.hs__chatBubbleMediaBackgroundColor);

            DeviceUtils.setAccentColor(context, progressBar.getIndeterminateDrawable());
        }
    }
}

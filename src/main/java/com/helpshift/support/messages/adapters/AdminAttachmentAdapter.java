/*
 * Renders an admin-sent file attachment as a conversation row whose look follows the message's
 * download state. createViewHolder inflates the generic attachment layout, and the holder tints
 * its drawables once. On every bind, populate chooses from the state which indicator is shown, the
 * size text, the name color and the accessibility text. Taps on the bubble go to the shared
 * listener with the bound message.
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
import com.helpshift.conversation.domain.message.AdminAttachmentMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.util.ThemeUtils;

class AdminAttachmentAdapter extends MessageAdapter {

    /**
     * The casts assume this adapter only receives holders it created and AdminAttachmentMessage
     * items; any other pairing throws ClassCastException.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem message) {
        populate((AdminAttachmentViewHolder) holder, (AdminAttachmentMessage) message);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    AdminAttachmentAdapter(Context context) {
        super(context);
    }

    /**
     * Inflates with the adapter's own context, and passes the parent only for layout parameters
     * without attaching to it.
     */
    public AdminAttachmentViewHolder createHolder(ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.hs__msg_attachment_generic, parent, false);
        return new AdminAttachmentViewHolder(rowView);
    }

    /**
     * Every view is written on each call, because a recycled holder still shows what its previous
     * message left. For example, textColor starts from the primary text color, so a row that was
     * DOWNLOADED does not keep its accent color.
     */
    public void populate(final AdminAttachmentViewHolder vh, final AdminAttachmentMessage message) {
        boolean fileIconVisible = false;
        boolean downloadButtonVisible = false;
        boolean progressBarVisible = false;
        String attachmentSize = "";
        String attachmentDetails ="";
        int textColor = ThemeUtils.getColor(context, android.R.attr.textColorPrimary);

        // The formatted file size is the default second line; only DOWNLOADING replaces it with
        // the progress text.
        attachmentSize = message.getFormattedFileSize();
        // A state not listed here leaves the download button, progress bar and file icon all
        // hidden, the primary text color and no state-specific description.
        switch(message.state) {
            case DOWNLOAD_NOT_STARTED:
                attachmentDetails = context.getString(R.string.hs__attachment_not_downloaded_voice_over, message.fileName, message.getFormattedFileSize());
                downloadButtonVisible = true;
                break;
            case DOWNLOADING:
                attachmentSize = message.getProgressText();
                attachmentDetails = context.getString(R.string.hs__attachment_downloading_voice_over, message.fileName, message.getDownloadProgress(), message.getFormattedFileSize());
                progressBarVisible = true;
                break;
            case DOWNLOADED:
                fileIconVisible = true;
                // Only a finished download shows the file icon and switches the file name to the
                // accent color.
                textColor = ThemeUtils.getColor(context, R.attr.colorAccent);
                attachmentDetails = context.getString(R.string.hs__attachment_downloaded__voice_over, message.fileName);
                break;
        }

        MessageOptions messageOptions = message.getMessageOptions();

        setVisible(vh.downloadButton, downloadButtonVisible);
        setVisible(vh.icon, fileIconVisible);
        setVisible(vh.progressBar, progressBarVisible);
        // The text is written only when the date is shown; a hidden date may keep stale text, but
        // it is never seen.
        if (messageOptions.isDateVisible()) {
            vh.date.setText(message.getFormattedDate());
        }
        setVisible(vh.date, messageOptions.isDateVisible());

        vh.fileName.setText(message.fileName);
        vh.fileSize.setText(attachmentSize);
        vh.fileName.setTextColor(textColor);

        // A new listener is set on each bind so a click reports the message bound now, not one
        // from an earlier use of this holder. The listener field is read at click time, so it can
        // be set or cleared after binding.
        vh.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdminAttachmentClick(message);
                }
            }
        });
        // The bubble announces the state-specific description, while the outer layout gets the
        // voice-over text built from the whole message.
        vh.messageContainer.setContentDescription(attachmentDetails);
        vh.messageLayout.setContentDescription(buildVoiceOverText(message));
    }

    /**
     * Non-static, so its constructor can use the adapter's context for tinting.
     */
    protected final class AdminAttachmentViewHolder extends RecyclerView.ViewHolder {
        final View messageLayout;
        final TextView fileName;
        final TextView fileSize;
        final View messageContainer;
        final View downloadButton;
        final ProgressBar progressBar;
        final ImageView icon;
        final TextView date;

        AdminAttachmentViewHolder(View rowView) {
            super(rowView);
            messageLayout = rowView.findViewById(R.id.admin_attachment_message_layout);
            fileName = (TextView) rowView.findViewById(R.id.attachment_file_name);
            fileSize = (TextView) rowView.findViewById(R.id.attachment_file_size);
            messageContainer = rowView.findViewById(R.id.admin_message);
            downloadButton = rowView.findViewById(R.id.download_button);
            progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
            icon = (ImageView) rowView.findViewById(R.id.attachment_icon);
            date = (TextView) rowView.findViewById(R.id.attachment_date);
            // The download arrow is looked up only to tint it; no field keeps it.
            ImageView downArrow = (ImageView) rowView.findViewById(R.id.hs_download_foreground_view);

            // Tinting happens once per holder rather than on each bind, because it does not depend
            // on the message.
            ThemeUtils.applyColor(context, downArrow.getDrawable(), R.attr.hs__chatBubbleMediaBackgroundColor);
            ThemeUtils.applyColor(context, messageContainer.getBackground(), R.attr.hs__chatBubbleMediaBackgroundColor);

            DeviceUtils.setAccentColor(context, progressBar.getIndeterminateDrawable());
            DeviceUtils.setAccentColor(context, icon.getDrawable());
        }
    }
}

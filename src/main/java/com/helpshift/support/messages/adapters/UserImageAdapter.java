/*
 * Binds a user's screenshot message, whose look follows its send state: image, dimming, status
 * line, upload spinner, retry button and accessibility text. bindViewHolder first derives these
 * values from message.state and from whether an image path exists, then applies them to the holder
 * in one pass. A tap on the retry button, wired only for retryable failures, reports the holder's
 * adapter position through ChatItemListener.onRetryUnsentClick.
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
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.conversation.domain.message.ScreenshotStatusMessage;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.support.views.HSRoundedImageView;
import com.helpshift.common.StringUtils;
import com.helpshift.util.ThemeUtils;

public class UserImageAdapter extends MessageAdapter<UserImageAdapter.UserImageViewHolder, ScreenshotStatusMessage> {

    public UserImageAdapter(Context context) {
        super(context);
    }

    @Override
    public UserImageViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hs__msg_screenshot_status, parent, false);
        return new UserImageViewHolder(view);
    }

    @Override
    public void bindViewHolder(UserImageViewHolder vh, ScreenshotStatusMessage message) {
        // Defaults for states that don't override them: full opacity, no status text, no spinner
        // or retry button, the theme's secondary text colour and an empty accessibility text.
        int mediumGray = ThemeUtils.getColor(context, android.R.attr.textColorSecondary);
        float alpha = 1.0f;
        String date = null;
        boolean showRetry = false;
        boolean showUploadProgress = false;
        int textColor = mediumGray;
        String contentDescription = "";

        String imagePath = message.getImagePath();
        // An empty path hides the image view and, in the SENT state, keeps the upload spinner
        // showing.
        boolean showImageView = !StringUtils.isEmpty(imagePath);
        // A null state throws NullPointerException in the switch.
        switch(message.state) {
            // Failed but retryable: dimmed image, failure text in the error colour, and the only
            // state that shows the retry button.
            case UNSENT_RETRYABLE:
                alpha = 0.5f;
                showRetry = true;
                date = context.getResources().getString(R.string.hs__sending_fail_msg);
                textColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                contentDescription = context.getString(R.string.hs__user_failed_message_voice_over);
                break;
            case SENDING:
                alpha = 0.5f;
                showUploadProgress = true;
                date = context.getResources().getString(R.string.hs__sending_msg);
                contentDescription = context.getString(R.string.hs__user_sending_message_voice_over);
                break;
            case SENT:
                // progress stays while there is no image path yet
                showUploadProgress = !showImageView;
                date = message.getFormattedDate();
                contentDescription = context.getString(R.string.hs__user_sent_message_voice_over, message.getVoiceOverText());
                break;
            // Failed and not retryable: same look as UNSENT_RETRYABLE but without the retry
            // button.
            case UNSENT_NOT_RETRYABLE:
                alpha = 0.5f;
                date = context.getResources().getString(R.string.hs__sending_fail_msg);
                textColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                contentDescription = context.getString(R.string.hs__user_failed_message_voice_over);
                break;
            // Any other state only dims the image; the date stays null and the accessibility text
            // empty.
            default:
                alpha = 0.5f;
                break;
        }
        MessageOptions messageOptions = message.getMessageOptions();
        // loadImage is called on every bind, and setVisible then hides the view when the path is
        // empty.
        vh.imageView.loadImage(imagePath);
        vh.imageView.setAlpha(alpha);
        setVisible(vh.imageView, showImageView);
        // setVisible below decides the final visibility from isDateVisible, so this VISIBLE only
        // stands while dates are shown.
        vh.dateView.setVisibility(View.VISIBLE);
        // Text and colour are applied only when dates are visible. Example: a SENDING item with
        // dates shown displays the sending string in the secondary colour, with the image at 0.5
        // alpha and the spinner on.
        if(messageOptions.isDateVisible()) {
            vh.dateView.setText(date);
            vh.dateView.setTextColor(textColor);
        }
        setVisible(vh.dateView, messageOptions.isDateVisible());
        setVisible(vh.uploadProgressBar, showUploadProgress);
        setVisible(vh.retryButton, showRetry);
        // Cleared otherwise so a recycled holder never reports a retry for a message that cannot
        // be retried; the holder itself is the click listener.
        if (showRetry) {
            vh.retryButton.setOnClickListener(vh);
        } else {
            vh.retryButton.setOnClickListener(null);
        }
        vh.messageLayout.setContentDescription(contentDescription);
    }

    protected final class UserImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ProgressBar uploadProgressBar;
        final HSRoundedImageView imageView;
        final TextView dateView;
        final ImageView retryButton;
        final View messageLayout;

        UserImageViewHolder(View view) {
            super(view);
            messageLayout = view.findViewById(R.id.user_image_message_layout);
            uploadProgressBar = (ProgressBar)view.findViewById(R.id.upload_attachment_progressbar);
            imageView = (HSRoundedImageView) view.findViewById(R.id.user_attachment_imageview);
            dateView = (TextView) view.findViewById(R.id.date);
            retryButton = (ImageView)view.findViewById(R.id.user_message_retry_button);
            // The spinner drawable is tinted once per holder, at creation.
            DeviceUtils.tintProgressDrawable(context, uploadProgressBar.getIndeterminateDrawable());
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Passes getAdapterPosition, the holder's position at click time, rather than the
                // message; RecyclerView reports NO_POSITION (-1) while the holder's item is being
                // removed.
                listener.onRetryUnsentClick(getAdapterPosition());
            }
        }
    }

}

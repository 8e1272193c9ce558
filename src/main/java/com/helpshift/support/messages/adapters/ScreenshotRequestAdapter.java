/*
 * Binds ScreenshotRequestMessage rows: the request body as plain text with detected links, an
 * attach button shown until the request is answered, a themed bubble and an optional date. Taps on
 * the attach button reach ChatItemListener.onScreenshotRequestClick and link taps reach
 * onMessageTextAction; both need a listener at tap time.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.conversation.domain.message.ScreenshotRequestMessage;
import com.helpshift.support.util.DeviceUtils;
import com.helpshift.util.LinkifyUtils;

public class ScreenshotRequestAdapter extends MessageAdapter<ScreenshotRequestAdapter.ScreenshotRequestViewHolder, ScreenshotRequestMessage> {

    public ScreenshotRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public ScreenshotRequestViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_request_screenshot, parent, false);
        return new ScreenshotRequestViewHolder(view);
    }

    @Override
    public void bindViewHolder(ScreenshotRequestViewHolder vh, final ScreenshotRequestMessage message) {
        // formatHtml turns the body into plain text, so markup is dropped before links are
        // detected below.
        vh.requestText.setText(formatHtml(message.body));
        // Set on every bind so a recycled holder shows the button only for unanswered requests.
        setVisible(vh.attachButton, !message.isAnswered);

        MessageOptions messageOptions = message.getMessageOptions();
        int drawable = messageOptions.isRoundedBubble() ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin;
        applyStyle(vh.bubbleLayout, drawable, R.attr.hs__chatBubbleAdminBackgroundColor);

        if(messageOptions.isDateVisible()) {
            vh.dateView.setText(message.getFormattedDate());
        }
        setVisible(vh.dateView, messageOptions.isDateVisible());

        // A new click listener is installed on every bind, and clickability is checked inside it
        // at tap time, so a message that stops being clickable after binding no longer reports
        // taps.
        vh.attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isAttachmentButtonClickable() && listener != null) {
                    listener.onScreenshotRequestClick(message);
                }
            }
        });
        vh.messageLayout.setContentDescription(buildVoiceOverText(message));
        // Runs after setText because link detection works on the text already in the view; it
        // reports clicks the same way as MessageAdapter's linkifyText(message, textView) overload.
        linkifyText(vh.requestText, new LinkifyUtils.LinkClickListener() {
            @Override
            public void onLinkClicked(String txt) {
                if(listener != null) {
                    listener.onMessageTextAction(txt, message);
                }
            }
        });
    }

    protected final class ScreenshotRequestViewHolder extends RecyclerView.ViewHolder {
        final TextView requestText;
        final Button attachButton;
        private final LinearLayout bubbleLayout;
        final TextView dateView;
        final View messageLayout;

        ScreenshotRequestViewHolder(View view) {
            super(view);
            messageLayout = view.findViewById(R.id.agent_screenshot_request_message_layout);
            requestText = (TextView) view.findViewById(R.id.admin_attachment_request_text);
            attachButton = (Button) view.findViewById(R.id.admin_attach_screenshot_button);
            bubbleLayout = (LinearLayout) view.findViewById(R.id.admin_message);
            dateView = (TextView) view.findViewById(R.id.admin_date_text);
            // Tints the bubble's background once at creation; applyStyle in bindViewHolder sets
            // the background again for each item.
            DeviceUtils.tintBackground(context, bubbleLayout.getBackground());
        }
    }
}

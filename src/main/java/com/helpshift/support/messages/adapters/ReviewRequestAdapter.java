/*
 * Binds ReviewRequestMessage rows: a fixed request text, a request button hidden once the request
 * is answered, a themed bubble and an optional date. A tap on the button calls
 * ChatItemListener.onReviewRequestClick only if the message was clickable at bind time and a
 * listener is set at tap time.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.conversation.domain.message.ReviewRequestMessage;

public class ReviewRequestAdapter extends MessageAdapter<ReviewRequestAdapter.ReviewRequestViewHolder, ReviewRequestMessage> {

    public ReviewRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public ReviewRequestViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_review_request, parent, false);
        return new ReviewRequestViewHolder(view);
    }

    @Override
    public void bindViewHolder(ReviewRequestViewHolder vh, final ReviewRequestMessage message) {
        // The text comes from a fixed string resource; the message's own content is not shown
        // here.
        vh.messageView.setText(R.string.hs__review_request_message);

        // Both branches set visibility because holders are recycled between answered and
        // unanswered messages.
        if(message.isAnswered) {
            vh.requestButton.setVisibility(View.GONE);
        } else {
            vh.requestButton.setVisibility(View.VISIBLE);
        }

        MessageOptions messageOptions = message.getMessageOptions();

        // MessageOptions choose between the rounded bubble and the standard admin bubble; both are
        // tinted with the admin bubble colour attribute.
        int drawable = messageOptions.isRoundedBubble() ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin;
        applyStyle(vh.messageContainer, drawable, R.attr.hs__chatBubbleAdminBackgroundColor);

        // Text is set only when the date will be shown; setVisible below hides the view otherwise.
        if(messageOptions.isDateVisible()) {
            vh.dateView.setText(message.getFormattedDate());
        }
        setVisible(vh.dateView, messageOptions.isDateVisible());

        // The click listener is set or cleared on every bind, so a recycled button never keeps a
        // callback for an earlier message or fires for a non-clickable one.
        if (message.isClickable) {
            vh.requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReviewRequestClick(message);
                    }
                }
            });
        } else {
            vh.requestButton.setOnClickListener(null);
        }
        // The accessibility text goes on the outer layout and is built from the author name and
        // the voice-over text.
        vh.reviewMessageLayout.setContentDescription(buildVoiceOverText(message));
    }

    protected final class ReviewRequestViewHolder extends RecyclerView.ViewHolder {
        final TextView messageView;
        final Button requestButton;
        final TextView dateView;
        final View messageContainer;
        final View reviewMessageLayout;

        ReviewRequestViewHolder(View view) {
            super(view);
            reviewMessageLayout = view.findViewById(R.id.admin_review_message_layout);
            messageView = (TextView) view.findViewById(R.id.review_request_message);
            requestButton = (Button)view.findViewById(R.id.review_request_button);
            dateView = (TextView) view.findViewById(R.id.review_request_date);
            messageContainer = view.findViewById(R.id.review_request_message_container);
        }
    }

}

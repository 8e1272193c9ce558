/*
 * Draws a feedback message as a chat bubble. bind takes the FeedbackViewHolder stored as the
 * view's tag and sets the left or right background from isOutgoing. It then applies textSize and
 * the text and caps the text width; thumbs are not updated for this bubble.
 */
package com.dordavia.sling.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.dordavia.sling.model.ChatConversation;
import com.dordavia.utter.mm.R;

public class FeedbackBubble extends ChatBubble {
    private FeedbackViewHolder holder;

    public FeedbackBubble(ChatConversation conversation) {
        super(conversation);
    }

    @Override
    protected void bind(View view, Context context, int position, boolean needFirstMessageIcon) {
        super.bind(view, context, position, needFirstMessageIcon);
        // holder must be set first, since bindContent and computeIsOutgoing both read it.
        holder = (FeedbackViewHolder) view.getTag();
        bindContent();
        computeIsOutgoing();

        holder.textView.setMaxWidth((int) context.getResources().getDimension(R.dimen.chat_conv_bubble_text_with_thumbs_max_width));
    }

    protected void computeIsOutgoing() {
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        setupText(holder.textView);
    }

    @Override
    protected void updateThumbs() {
    }

    @Override
    protected void bindContent() {
        int resId = isOutgoing ? R.drawable.feedback_bubble_normal_right : R.drawable.feedback_bubble_normal_left;
        holder.bubbleLayout.setBackgroundResource(resId);
    }
}

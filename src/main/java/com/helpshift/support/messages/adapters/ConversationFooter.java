/*
 * Builds and binds the footer row at the end of a conversation list. bind maps a FooterState to
 * flags that choose which of the end message, the new-conversation prompt, the reason text and the
 * rating view are shown, then applies them to the holder. The holder forwards new-conversation
 * clicks and ratings to a FooterListener set through setListener. The listener is read when each
 * event arrives, so it can be set after binding.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.FooterState;
import com.helpshift.support.widget.CSATView;
import com.helpshift.util.ThemeUtils;

public class ConversationFooter {

    /**
     * Null until setListener is called; clicks and ratings that arrive before then are dropped.
     */
    FooterListener listener;
    private Context context;

    public ConversationFooter(Context context) {
        this.context = context;
    }

    public FooterViewHolder createHolder(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__messages_list_footer, parent, false);
        return new FooterViewHolder(rowView);
    }

    /**
     * The defaults show the footer with the conversation-ended text and nothing else, and each
     * case changes only the flags it needs. CSAT_RATING turns on the rating view and the prompt,
     * then falls through to use the confirmation text. AUTHOR_MISMATCH sets the generic reason,
     * then falls through to REDACTED_STATE, which hides the message and shows the prompt.
     */
    public void bind(FooterViewHolder vh, FooterState footerState) {
        int messageResource = R.string.hs__conversation_end_msg;
        boolean shouldShowFooter = true;
        boolean shouldShowCsat = false;
        boolean shouldShowFooterMessage = true;
        boolean shouldShowNewConversation = false;
        boolean shouldShowArchivalMessage = false;
        boolean shouldShowGenericReason = false;

        // A state missing from this switch keeps the defaults: the footer and end message are
        // visible and everything else is hidden.
        switch (footerState) {
            case NONE:
                shouldShowFooterMessage = false;
                shouldShowFooter = false;
                break;
            case START_NEW_CONVERSATION:
                shouldShowNewConversation = true;
                break;
            case ARCHIVAL_MESSAGE:
                shouldShowArchivalMessage = true;
                shouldShowFooterMessage = false;
                shouldShowNewConversation = true;
                break;
            case AUTHOR_MISMATCH:
                shouldShowGenericReason = true;
                // falls through
            case REDACTED_STATE:
                shouldShowFooterMessage = false;
                shouldShowNewConversation = true;
                break;
            case CSAT_RATING:
                shouldShowCsat = true;
                shouldShowNewConversation = true;
                // falls through
            case CONVERSATION_ENDED_MESSAGE:
                messageResource = R.string.hs__confirmation_footer_msg;
                break;
            case REJECTED_MESSAGE:
                shouldShowNewConversation = true;
                messageResource = R.string.hs__conversation_rejected_status;
                break;
        }

        // Resolved even when the message stays hidden; only the chosen resource depends on the
        // state.
        String text = context.getResources().getString(messageResource);

        // Each part is set to VISIBLE or GONE explicitly, because a recycled footer holder may
        // still show parts from a previous state.
        if (shouldShowFooter) {
            vh.view.setVisibility(View.VISIBLE);

            if (shouldShowFooterMessage) {
                vh.message.setText(text);
                vh.message.setVisibility(View.VISIBLE);
             } else {
                vh.message.setVisibility(View.GONE);
            }

            if (shouldShowNewConversation) {
                vh.newConversation.setVisibility(View.VISIBLE);
                vh.newConversationButton.setOnClickListener(vh);
            } else {
                vh.newConversation.setVisibility(View.GONE);
                vh.newConversation.setOnClickListener(null);
            }

            if (shouldShowCsat) {
                vh.csatView.setVisibility(View.VISIBLE);
                // The holder itself is the rating listener, so ratings pass through its onRating
                // to the footer listener.
                vh.csatView.setCSATListener(vh);
            } else {
                vh.csatView.setVisibility(View.GONE);
                vh.csatView.setCSATListener(null);
            }

            // The archival text takes priority over the generic reason; the switch sets at most
            // one of the two flags.
            if (shouldShowArchivalMessage) {
                vh.newConversationReason.setVisibility(View.VISIBLE);
                vh.newConversationReason.setText(R.string.hs__issue_archival_message);
            } else if (shouldShowGenericReason) {
                vh.newConversationReason.setVisibility(View.VISIBLE);
                vh.newConversationReason.setText(R.string.hs__new_conversation_footer_generic_reason);
            } else {
                vh.newConversationReason.setVisibility(View.GONE);
            }

        } else {
            vh.view.setVisibility(View.GONE);
        }

    }

    public void setListener(FooterListener listener) {
        this.listener = listener;
    }

    /**
     * Non-static, so it can read the footer's listener and context.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CSATView.CSATListener {
        final View view;
        final TextView message;
        final LinearLayout newConversation;
        final Button newConversationButton;
        final CSATView csatView;
        final TextView newConversationReason;

        public FooterViewHolder(View rowView) {
            super(rowView);
            view = rowView;
            message = (TextView) rowView.findViewById(R.id.footer_message);
            newConversation = (LinearLayout) rowView.findViewById(R.id.hs__new_conversation);
            newConversationButton = (Button) rowView.findViewById(R.id.hs__new_conversation_btn);
            csatView = (CSATView) rowView.findViewById(R.id.csat_view_layout);
            newConversationReason = (TextView) rowView.findViewById(R.id.hs__new_conversation_footer_reason);
            // The button background is built once per holder, because it depends only on theme
            // attributes.
            setupButton();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNewConversationClicked();
            }
        }

        @Override
        public void onRating(int rating, String feedback) {
            if (listener != null) {
                listener.onRating(rating, feedback);
            }
        }

        private void setupButton() {
            // Construct button with border
            GradientDrawable border = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.hs__button_with_border);
            // The stroke is 1dp converted to pixels and truncated to int, in the accent color. The
            // cast above requires the hs__button_with_border resource to inflate as a
            // GradientDrawable.
            border.setStroke((int) ThemeUtils.dpToPx(context, 1.0F), ThemeUtils.getColor(context, R.attr.colorAccent));
            border.setColor(ThemeUtils.getColor(context, R.attr.hs__footerPromptBackground));

            int paddingLeftRight = (int) ThemeUtils.dpToPx(context, 4.0F);
            int paddingTopBottom = (int) ThemeUtils.dpToPx(context, 6.0F);

            // Adds 4dp of space on the left and right and 6dp on the top and bottom around the
            // bordered shape, inside the button's bounds.
            InsetDrawable insetDrawable = new InsetDrawable(border, paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

            // setBackground exists only from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newConversationButton.setBackground(insetDrawable);
            } else {
                newConversationButton.setBackgroundDrawable(insetDrawable);
            }

        }
    }

    public interface FooterListener {
        void onRating(int rating, String feedback);

        void onNewConversationClicked();
    }
}

/*
 * Renders the fixed admin reply shown for a confirmation-rejected message, reusing the admin text
 * bubble layout. populate ignores any body and always shows the hs__cr_msg string, styled and
 * dated like an admin text message.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.ConfirmationRejectedMessage;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.MessageOptions;

class ResolvedMessageAdapter extends MessageAdapter {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem message) {
        populate((ResolvedMessageViewHolder) holder, (ConfirmationRejectedMessage) message);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    ResolvedMessageAdapter(Context context) {
        super(context);
    }

    public ResolvedMessageViewHolder createHolder(ViewGroup parent) {
        // Uses the same layout and view ids as AdminTextAdapter, but registers no context menu on
        // the text.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        return new ResolvedMessageViewHolder(rowView);
    }

    public void populate(final ResolvedMessageViewHolder vh, final ConfirmationRejectedMessage message) {
        // The text comes from a string resource, not from the message body, so every such message
        // reads the same.
        vh.text.setText(R.string.hs__cr_msg);
        MessageOptions messageOptions = message.getMessageOptions();
        // Rounded or admin bubble according to the message options, tinted with the admin
        // background color.
        int style = messageOptions.isRoundedBubble() ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin;
        applyStyle(vh.container, style, R.attr.hs__chatBubbleAdminBackgroundColor);

        // The date text is written only when shown. Setting visibility after the content
        // description is harmless, because the two calls touch different views.
        if (messageOptions.isDateVisible()) {
            vh.date.setText(message.getFormattedDate());
        }

        vh.layout.setContentDescription(buildVoiceOverText(message));
        setVisible(vh.date, messageOptions.isDateVisible());
    }

    protected final class ResolvedMessageViewHolder extends RecyclerView.ViewHolder {
        final View layout;
        final TextView text;
        final TextView date;
        final View container;

        ResolvedMessageViewHolder(View rowView) {
            super(rowView);
            layout = rowView.findViewById(R.id.admin_text_message_layout);
            text = (TextView) rowView.findViewById(R.id.admin_message_text);
            date = (TextView) rowView.findViewById(R.id.admin_date_text);
            container = rowView.findViewById(R.id.admin_message_container);
        }
    }

}

/*
 * Renders a plain admin text message as a chat bubble. createHolder inflates the row and registers
 * the text for a long-press context menu once per holder. On each bind, populate fills the text,
 * bubble style, date and accessibility text, and hides the whole row when the body is empty. Link
 * taps and context-menu requests go to the shared listener.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.common.StringUtils;
import com.helpshift.conversation.domain.message.ConversationItem;
import com.helpshift.conversation.domain.message.MessageOptions;
import com.helpshift.util.LinkifyUtils.LinkClickListener;

class AdminTextAdapter extends MessageAdapter {

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ConversationItem message) {
        // Unlike the other adapters, the message is not cast, so any ConversationItem can be shown
        // through its body.
        populate((AdminTextViewHolder) holder, message);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    AdminTextAdapter(Context context) {
        super(context);
    }

    public AdminTextViewHolder createHolder(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        AdminTextViewHolder vh = new AdminTextViewHolder(rowView);
        // Registration happens here rather than in populate, because the menu listener is the
        // holder itself and does not depend on the bound message.
        vh.registerContextMenu();
        return vh;
    }

    public void populate(final AdminTextViewHolder vh, final ConversationItem message) {
        // An empty body collapses the row with GONE so it takes no space in the list. The other
        // views keep their previous values until a message with a body is bound.
        if (StringUtils.isEmpty(message.body)) {
            vh.layout.setVisibility(View.GONE);
        } else {
            vh.layout.setVisibility(View.VISIBLE);
            vh.text.setText(formatHtml(message.body));
            applyDimmedStyle(message, vh.text);

            MessageOptions messageOptions = message.getMessageOptions();

            // Rounded bubbles get hs__chat_bubble_rounded and others the admin bubble; both are
            // tinted with the admin bubble background color.
            int style = messageOptions.isRoundedBubble() ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin;
            applyStyle(vh.container, style, R.attr.hs__chatBubbleAdminBackgroundColor);
            setVisible(vh.date, messageOptions.isDateVisible());

            if (messageOptions.isDateVisible()) {
                vh.date.setText(message.getFormattedDate());
            }

            vh.layout.setContentDescription(buildVoiceOverText(message));
            // Link taps carry the URL and this message; nothing happens if no listener is set when
            // the tap occurs.
            linkifyText(vh.text, new LinkClickListener() {
                @Override
                public void onLinkClicked(String url) {
                    if (listener != null) {
                        listener.onMessageTextAction(url, message);
                    }
                }
            });

        }
    }

    protected final class AdminTextViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        final View layout;
        final TextView text;
        final TextView date;
        final View container;

        AdminTextViewHolder(View rowView) {
            super(rowView);
            layout = rowView.findViewById(R.id.admin_text_message_layout);
            text = (TextView) rowView.findViewById(R.id.admin_message_text);
            date = (TextView) rowView.findViewById(R.id.admin_date_text);
            container = rowView.findViewById(R.id.admin_message_container);
        }

        void registerContextMenu() {
            text.setOnCreateContextMenuListener(this);
        }

        /**
         * Passes the TextView's full text, not a selected substring, and adds nothing to the menu
         * when no listener is set.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null) {
                String selectedText = ((TextView) v).getText().toString();
                listener.onContextMenuAction(menu, selectedText);
            }
        }

    }

}

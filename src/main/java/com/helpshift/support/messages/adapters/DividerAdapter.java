/*
 * Renders DividerMessage items as a divider row that also shows the conversation_closed_view text
 * when the conversation is closed. The view holder looks up its two views once at creation, and
 * bindViewHolder only toggles that text's visibility and sets the divider's accessibility
 * description for each item.
 */
package com.helpshift.support.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.utter.mm.R;
import com.helpshift.conversation.domain.message.DividerMessage;

public class DividerAdapter extends MessageAdapter<DividerAdapter.DividerViewHolder, DividerMessage> {

    public DividerAdapter(Context context) {
        super(context);
    }

    @Override
    public DividerViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_system_divider_layout, parent, false);
        return new DividerViewHolder(view);
    }

    @Override
    public void bindViewHolder(DividerViewHolder vh, DividerMessage message) {
        String contentDescription;
        // Both branches set visibility because holders are recycled, so a row bound as closed must
        // hide the text again when reused for an open divider. When closed, the divider gets an
        // empty content description, so only an open divider is announced with the voice-over
        // string.
        if (message.isConversationClosed) {
            vh.closedTextView.setVisibility(View.VISIBLE);
            contentDescription = "";
        } else {
            vh.closedTextView.setVisibility(View.GONE);
            contentDescription = context.getString(R.string.hs__conversations_divider_voice_over);
        }
        vh.dividerView.setContentDescription(contentDescription);
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        private View dividerView;
        private TextView closedTextView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.conversations_divider);
            closedTextView = (TextView) itemView.findViewById(R.id.conversation_closed_view);
        }

    }
}
